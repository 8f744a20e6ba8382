/*
 * Outgoing item move: which, x, y and pos, each a big-endian int, in that order.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MMoveItem {

    public int which, x, y, pos;

    public MMoveItem(int which, int x, int y, int pos) {
        this.which = which;
        this.x = x;
        this.y = y;
        this.pos = pos;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(which);
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(pos);
    }

}
