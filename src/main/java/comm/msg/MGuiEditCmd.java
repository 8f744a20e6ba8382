/*
 * Outgoing edit command: a window id, a line cursor row and column, a cell range from r1/c1 to
 * r2/c2 and a cmd code. write sends these eight values as big-endian ints, then str1 and str2 as
 * length-prefixed strings, with a null string sent as empty.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MGuiEditCmd {

    public int window_id, line_cursor_rn, line_cursor_cn, cell_r1, cell_c1, cell_r2, cell_c2, cmd;
    public String str1, str2;

    public MGuiEditCmd(int window_id, int line_cursor_rn, int line_cursor_cn,
                       int cell_r1, int cell_c1, int cell_r2, int cell_c2,
                       int cmd, String str1, String str2) {
        this.window_id = window_id;
        this.line_cursor_rn = line_cursor_rn;
        this.line_cursor_cn = line_cursor_cn;
        this.cell_r1 = cell_r1;
        this.cell_c1 = cell_c1;
        this.cell_r2 = cell_r2;
        this.cell_c2 = cell_c2;
        this.cmd = cmd;
        this.str1 = str1;
        this.str2 = str2;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(window_id);
        out.writeInt(line_cursor_rn);
        out.writeInt(line_cursor_cn);
        out.writeInt(cell_r1);
        out.writeInt(cell_c1);
        out.writeInt(cell_r2);
        out.writeInt(cell_c2);
        out.writeInt(cmd);
        MDataBlock.writeString(out, str1);
        MDataBlock.writeString(out, str2);
    }

}
