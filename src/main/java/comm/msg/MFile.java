/*
 * File list entry read from the wire: exactly 8 raw bytes into fname, then a length-prefixed desc.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MFile {

    public byte[] fname = new byte[8];
    public String desc;

    public void read(DataInputStream in)
            throws IOException {
        in.readFully(fname);
        desc = MDataBlock.readString(in);
    }

}
