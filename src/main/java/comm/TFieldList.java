/*
 * Works as a request or as a reply, depending on whether both ap and file are set. With both,
 * start writes them as fixed-width fields of 3 and 8 bytes. With either one missing, it reads
 * MField blocks into fieldBlocks until one whose first name byte is zero, which is read but not
 * kept.
 */
package comm;

import comm.msg.MField;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TFieldList extends Transaction {

    public static final String what_str =
            "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFieldList.java,v 1.3 1999/08/23 13:50:27 jdoe Exp $";

    public static final byte type = 49;

    public Vector fieldBlocks;
    /* Optional app and file specification
       for this request */
    public String ap;
    public String file;

    public TFieldList() {
        // Passing two nulls makes start take the read branch.
        this(null, null);
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TFieldList Created");
    }

    public TFieldList(String ap, String file) {
        this.ap = ap;
        this.file = file;
    }

    public Vector getList() {
        return fieldBlocks;
    }

    public void start()
            throws IOException {

        if (ap == null || file == null) {
            fieldBlocks = new Vector();
            MField msgField = new MField();
            msgField.read(in);
            while (msgField.fname[0] != 0) {
                fieldBlocks.addElement(msgField);
                msgField = new MField();
                msgField.read(in);
            }
        } else {
            byte b[] = new byte[3];
            byte f[] = new byte[8];

            // Shorter input is padded with blanks; longer input is cut to those lengths.
            System.arraycopy(String.format("%-3s", ap).getBytes(), 0, b, 0, 3);

            // For example, file "CUSTOMERS" is sent as CUSTOMER, and "ORD" is sent as ORD plus
            // five blanks.
            System.arraycopy(String.format("%-8s", file).getBytes(), 0, f, 0, 8);
            out.write(b);
            out.write(f);
        }

    }

}
