/*
 * One typed argument value exchanged with the server: a tag byte (1 string, 2 int, 3 boolean),
 * then the value. read sets data from the tag it finds. write picks the tag from the runtime type
 * of data, so a value round-trips as String, Integer or Boolean.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MArgBlock {

    private static final byte STRING = 1;
    private static final byte INTEGER = 2;
    private static final byte BOOLEAN = 3;

    public Object data;

    public Object getDataObject() {
        return data;
    }

    public void setDataObject(Object data) {
        this.data = data;
    }

    public void read(DataInputStream in)
            throws IOException {
        switch (in.readByte()) {
        case STRING:
            data = MDataBlock.readString(in);
            break;
        case INTEGER:
            data = Integer.valueOf(in.readInt());
            break;
        case BOOLEAN:
            // Any nonzero byte reads as true.
            data = Boolean.valueOf(in.readByte() != 0);
            break;
        // An unknown tag reads no further bytes and leaves data null.
        default:
            data = null;
            break;
        }
    }

    /**
     * Integers and Booleans go as such, anything else as its String.valueOf.
     */
    public void write(DataOutputStream out)
            throws IOException {
        if (data instanceof Integer) {
            out.writeByte(INTEGER);
            out.writeInt(((Integer) data).intValue());
        } else if (data instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeByte(((Boolean) data).booleanValue() ? 1 : 0);
        } else {
            out.writeByte(STRING);
            MDataBlock.writeString(out, String.valueOf(data));
        }
    }

}
