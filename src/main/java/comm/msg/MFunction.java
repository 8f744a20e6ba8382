/*
 * Function message: an int value and a command byte. read and write use the same five-byte layout.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MFunction {

    public int value;
    public byte command;

    public MFunction() {
    }

    public MFunction(int value, byte command) {
        this.value = value;
        this.command = command;
    }

    public void read(DataInputStream in)
            throws IOException {
        value = in.readInt();
        command = in.readByte();
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(value);
        out.writeByte(command);
    }

}
