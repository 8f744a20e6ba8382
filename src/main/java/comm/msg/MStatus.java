/*
 * Three-byte status message: type, a success flag byte and version, read and written in that
 * order; length returns that fixed size.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MStatus {

    public byte type;
    public boolean success;
    public byte version;

    public MStatus() {
    }

    public MStatus(byte type, byte version) {
        this.type = type;
        // The version constructor always marks success.
        this.success = true;
        this.version = version;
    }

    public MStatus(byte type, boolean success) {
        this.type = type;
        // version stays 0 with this constructor.
        this.success = success;
    }

    public int length() {
        return 3;
    }

    public void read(InputStream is)
            throws IOException {
        // A stream that is already a DataInputStream is used directly; any other stream is
        // wrapped.
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream) is : new DataInputStream(is);
        type = in.readByte();
        // Any nonzero byte means success.
        success = in.readByte() != 0;
        version = in.readByte();
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeByte(type);
        out.writeByte(success ? 1 : 0);
        out.writeByte(version);
    }

}
