/*
 * Outgoing message made of desc and pos as length-prefixed strings, then win and fld as big-endian
 * ints, written in that order.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MAddItem {

    public String desc, pos;
    public int win, fld;

    public MAddItem(String desc, String pos, int win, int fld) {
        this.desc = desc;
        this.pos = pos;
        this.win = win;
        this.fld = fld;
    }

    public void write(DataOutputStream out)
            throws IOException {
        MDataBlock.writeString(out, desc);
        MDataBlock.writeString(out, pos);
        out.writeInt(win);
        out.writeInt(fld);
    }

}
