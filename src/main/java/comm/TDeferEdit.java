/*
 * Sends one MDeferEdit built from a window id, a line cursor row and column, and a cell row and
 * column. An instance made with no arguments holds no message, so its start writes nothing.
 */
package comm;

import comm.msg.MDeferEdit;

import debug.AppxDebug;

import java.io.IOException;

public class TDeferEdit extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TDeferEdit.java,v 1.1 1999/10/13 20:28:03 rroe Exp $";

    public static final byte type = 78;

    public boolean success = true;
    private MDeferEdit deferEdit;

    public TDeferEdit() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TAddItem Created");
    }

    public TDeferEdit(int window_id, int line_cursor_row, int line_cursor_col,
                      int cell_row, int cell_col) {
        this();
        // The five ints reach MDeferEdit in the same order they arrive here.
        deferEdit = new MDeferEdit(window_id, line_cursor_row, line_cursor_col, cell_row, cell_col);
    }

    public void start()
            throws IOException {
        if (deferEdit != null) {
            deferEdit.write(out);
        }
    }


}
