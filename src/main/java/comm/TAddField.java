/*
 * Reads field blocks from the transaction input into fldBlocks until a block whose column count is
 * zero arrives. That end marker is read but not kept. The flag given to the constructor is passed
 * to every MFld, so all blocks are read the same way.
 */
package comm;

import comm.msg.MFld;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TAddField extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAddField.java,v 1.3 2000/05/18 21:27:58 jdoe Exp $";
    public static final byte    type = 72;
    private boolean             readFldWidgets = false;
    public Vector               fldBlocks;

    public TAddField(boolean read_fld_widgets) {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TAddField Created");
        readFldWidgets = read_fld_widgets;
    }

    public Vector getList() {
        return fldBlocks;
    }

    public void start()
            throws IOException {

        fldBlocks = new Vector();
        MFld msgFld = new MFld(readFldWidgets);
        // A stream that opens with the zero-column block gives an empty list, not null.
        msgFld.read(in);
        while (msgFld.getCols() != 0) {
            fldBlocks.addElement(msgFld);
            msgFld = new MFld(readFldWidgets);
            msgFld.read(in);
        }

    }

}
