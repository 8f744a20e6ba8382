/*
 * Writes one reply block whose error and handle are set through the two setters before start runs.
 */
package comm;

import comm.msg.MObjectEvent;

import debug.AppxDebug;

import java.io.IOException;

public class TObjectEvent extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TObjectEvent.java,v 1.2 1999/08/24 12:08:16 devuser Exp $";

    private MObjectEvent retBlock;
    public static final byte type = 67;

    public TObjectEvent() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TObjectEvent Created");
    }

    /**
     * Either setter creates the block on first use, so they may be called in any order and both
     * act on the same block.
     */
    public void setReturnError(int error) {
	if (retBlock == null) 
	    retBlock = new MObjectEvent();
	retBlock.setError(error);
    }

    public void setReturnHandle(int handle) {
	if (retBlock == null) 
	    retBlock = new MObjectEvent();
	retBlock.setHandle(handle);
    }

    /**
     * At least one setter must run first; otherwise retBlock is still null and this write throws
     * NullPointerException.
     */
    public void start() throws IOException {
	retBlock.write( out);
    }
}
