/*
 * Outgoing item resize: which, x, y, w, h and align, written as six big-endian ints in that order.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MResizeItem {

    public int which, x, y, w, h, align;

    public MResizeItem(int which, int x, int y, int w, int h, int align) {
        this.which = which;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.align = align;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(which);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(w);
        out.writeInt(h);
        out.writeInt(align);
    }

}
