/*
 * One token value, read as a length-prefixed string.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MTokenItem {

    public String val;

    public String getVal() {
        return val;
    }

    public void read(DataInputStream in)
            throws IOException {
        val = MDataBlock.readString(in);
    }

}
