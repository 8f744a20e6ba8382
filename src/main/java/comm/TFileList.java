/*
 * Sends a request or reads a reply, depending on ap. With ap set, start writes it as a 3-byte
 * field. With ap null, start reads MFile blocks into fileBlocks until one whose first name byte is
 * zero, which is read but not kept.
 */
package comm;

import comm.msg.MFile;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TFileList extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFileList.java,v 1.4 1999/08/23 13:50:28 jdoe Exp $";

    public static final byte type = 29;

    public Vector    fileBlocks;
    public String    ap;

    public TFileList() {
        // The no-argument form leaves ap null, so its start reads the list.
        this(null);
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TFileList Created");
    }

    public TFileList(String ap) {
        this.ap = ap;
    }

    public Vector getList() {
        return fileBlocks;
    }

    public void start()
            throws IOException {
        if (ap == null) {
            fileBlocks = new Vector();
            MFile msgFile = new MFile();
            msgFile.read(in);
            while (msgFile.fname[0] != 0) {
                fileBlocks.addElement(msgFile);
                msgFile = new MFile();
                msgFile.read(in);
            }
        } else {
            byte b[] = new byte[3];

            // A shorter ap is padded with blanks. Any bytes after the third are dropped.
            System.arraycopy(String.format("%-3s", ap).getBytes(), 0, b, 0, 3);
            // For example, ap "GL" goes out as G, L and one blank.
            out.write(b);
        }
    }

}
