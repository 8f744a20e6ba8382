/*
 * Field read from the wire: row, col and its width in cols. type, group and sig follow only when
 * readFldWidgets was set at construction. Document uses these values for hit tests and token
 * lookups.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MFld {

    public static final int TEXT = 0;
    public static final int TOKEN = 1;
    public static final int DATE = 2;
    public static final int YESNO = 3;

    public int row, col, cols, type, group;
    /** "ap.ver.cacheId.sig" */
    public String sig;
    private boolean readFldWidgets;

    public MFld(boolean readFldWidgets) {
        this.readFldWidgets = readFldWidgets;
    }

    public int getCols() {
        return cols;
    }

    public void read(DataInputStream in)
            throws IOException {
        row = in.readShort();
        col = in.readShort();
        cols = in.readShort();
        // Without widget data, type stays 0 (TEXT) and sig stays null.
        if (readFldWidgets) {
            type = in.readByte();
            group = in.readInt();
            sig = MDataBlock.readString(in);
        }
    }

}
