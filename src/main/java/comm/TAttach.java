/*
 * Sends three height and width pairs, for the current, minimum and maximum size, as six ints in
 * that order. Any size left null, as with the no-argument constructor, falls back to a default
 * before sending.
 */
package comm;

import debug.AppxDebug;

import java.awt.Dimension;
import java.io.IOException;

public class TAttach extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAttach.java,v 1.5 1999/08/23 23:25:10 jdoe Exp $";

    public static final byte type = 17;

    private Dimension   size;
    private Dimension   minSize;
    private Dimension   maxSize;

    /**
     * The minimum and maximum share this same Dimension object, so all three pairs sent are equal.
     */
    public TAttach(Dimension size) {
        this.size = size;
        this.minSize = this.size;
        this.maxSize = this.size;
    }

    public TAttach(Dimension size, Dimension minSize, Dimension maxSize) {
        this.size = size;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    public TAttach() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TAttach Created");
    }

    public void start()
            throws IOException {

        // Dimension takes width first, so this default has width 24 and height 80, and it goes out
        // as 80 then 24.
        if (size == null)
            size = new Dimension(24, 80);

        if (minSize == null)
            minSize = new Dimension(24, 80);

        if (maxSize == null)
            maxSize = new Dimension(24, 80);

        out.writeInt(size.height);
        out.writeInt(size.width);

        out.writeInt(minSize.height);
        out.writeInt(minSize.width);

        out.writeInt(maxSize.height);
        out.writeInt(maxSize.width);
    }

}
