/*
 * Outgoing message with a window id, a line cursor row and column, and a cell row and column, sent
 * as five big-endian ints in constructor order.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MDeferEdit {

    public int window_id, line_cursor_row, line_cursor_col, cell_row, cell_col;

    public MDeferEdit(int window_id, int line_cursor_row, int line_cursor_col,
                      int cell_row, int cell_col) {
        this.window_id = window_id;
        this.line_cursor_row = line_cursor_row;
        this.line_cursor_col = line_cursor_col;
        this.cell_row = cell_row;
        this.cell_col = cell_col;
    }

    public void write(DataOutputStream out)
            throws IOException {
        // The order of these writes is the wire layout.
        out.writeInt(window_id);
        out.writeInt(line_cursor_row);
        out.writeInt(line_cursor_col);
        out.writeInt(cell_row);
        out.writeInt(cell_col);
    }

}
