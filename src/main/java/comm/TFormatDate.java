/*
 * Writes a screen position and a raw date: one byte each for row and column, then every byte of
 * the date array as given.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;

public class TFormatDate extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFormatDate.java,v 1.1 2000/06/28 13:53:03 jdoe Exp $";

    public static final byte type = 84;

    private byte row;
    private byte col;
    private byte rawDate[];

    public TFormatDate(int row, int col, byte date[]) {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TFormatDate Created");
        // Only the low 8 bits of row and col are kept, so a row of 300 is sent as 44.
        this.row = (byte)row;
        this.col = (byte)col;
        rawDate = date;
    }

    public void start()
            throws IOException {
        out.write(row);
        out.write(col);
        out.write(rawDate);
    }

}
