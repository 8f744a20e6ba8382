/*
 * Application list entry read from the wire: exactly three raw bytes into ap, then a
 * length-prefixed name.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MApp {

    public byte[] ap = new byte[3];
    public String name;

    public void read(DataInputStream in)
            throws IOException {
        in.readFully(ap);
        name = MDataBlock.readString(in);
    }

}
