/*
 * Sends one move-item message built from a target, a position pair and a pos value, and reads no
 * reply.
 */
package comm;

import comm.msg.MMoveItem;

import debug.AppxDebug;

import java.io.IOException;

public class TMoveItem extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TMoveItem.java,v 1.1 1999/10/07 18:55:51 devuser Exp $";

    private MMoveItem moveItem;
    public boolean success = true;
    public static final byte type = 76;

    public TMoveItem() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TMoveItem Created");
    }

    public TMoveItem( int which, int x, int y, int pos) {
	this();
	moveItem = new MMoveItem( which, x, y, pos);
    }

    /**
     * An instance made with the no-argument constructor has no message, so start writes nothing to
     * the stream.
     */
    public void start() throws IOException {
	if( moveItem != null)
	    moveItem.write( out);
    }
}
