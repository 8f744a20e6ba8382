/*
 * Sends one MGuiEditCmd. It is either built here from a window id, a line cursor position, a cell
 * range given by two row and column corners, a command code and two strings, or supplied ready
 * made. The no-argument form leaves it null, so start writes nothing.
 */
package comm;

import comm.msg.MGuiEditCmd;

import debug.AppxDebug;

import java.io.IOException;

public class TGuiEditCmd extends Transaction {

    public static final String what_str =
            "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TGuiEditCmd.java,v 1.1 2000/06/01 18:37:48 jdoe Exp $";

    public static final byte type = 82;

    public boolean success = true;
    private MGuiEditCmd editCmd;

    public TGuiEditCmd() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TGuiEditCmd Created");
    }

    public TGuiEditCmd(int window_id, int line_cursor_rn, int line_cursor_cn,
                       int cell_r1, int cell_c1, int cell_r2, int cell_c2,
                       int cmd, String str1, String str2) {
        this();
        editCmd = new MGuiEditCmd(window_id, line_cursor_rn, line_cursor_cn, cell_r1, cell_c1, cell_r2, cell_c2, cmd, str1, str2);
    }

    public TGuiEditCmd(MGuiEditCmd cmd) {
        this();
        // The given message is kept by reference, so later changes to it show up in what start
        // writes.
        editCmd = cmd;
    }

    public void start()
            throws IOException {
        if (editCmd != null) {
            editCmd.write(out);
        }
    }


}
