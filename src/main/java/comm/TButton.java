/*
 * Reads one MButton from the input when start runs and leaves it in the public button field for
 * the caller.
 */
package comm;

import comm.msg.MButton;

import debug.AppxDebug;

import java.io.IOException;

public class TButton extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TButton.java,v 1.1 1999/10/07 18:53:46 jdoe Exp $";

    public static final byte type = 75;

    public MButton    button;

    public TButton() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TButton Created");
    }

    public void start()
            throws IOException {

        // An existing button skips the read, so a second start consumes no input.
        if (button == null) {
            button = new MButton();
            button.read(in);
        }

    }

}
