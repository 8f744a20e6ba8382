/*
 * Sends one resize-item message carrying a target, position, size and alignment, and reads no
 * reply.
 */
package comm;

import comm.msg.MResizeItem;

import debug.AppxDebug;

import java.io.IOException;

public class TResizeItem extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TResizeItem.java,v 1.2 1999/10/07 23:51:33 devuser Exp $";

    private MResizeItem resizeItem;
    public boolean success = true;
    public static final byte type = 77;

    public TResizeItem() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TResizeItem Created");
    }

    /**
     * The six values go to MResizeItem unchanged.
     */
    public TResizeItem( int which, int x, int y, int w, int h, int align ) {
	this();
	resizeItem = new MResizeItem( which, x, y, w, h, align);
    }

    /**
     * With the no-argument constructor no message exists, so start writes nothing.
     */
    public void start() throws IOException {
	if( resizeItem != null)
	    resizeItem.write( out);
    }
}
