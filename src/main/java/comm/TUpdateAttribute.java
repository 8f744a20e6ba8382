/*
 * Reads one block of attribute values into an int array, with the element width chosen by the
 * protocol version.
 */
package comm;

import comm.msg.MDataBlock;

import debug.AppxDebug;

import java.io.IOException;

public class TUpdateAttribute extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateAttribute.java,v 1.6 1999/08/24 12:50:18 devuser Exp $";

    public int[] data;
    public static final byte type = 22;


    public TUpdateAttribute() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TUpdateAttribute Created");
    }

    public void start() throws IOException {
	MDataBlock dataBlock = new MDataBlock();

	// Versions above 2 send ints; at 2 or below shorts are read and widened, so version 3 takes
	// the first branch.
	if ( IOHandler.vers > 2)
	    data = dataBlock.readInts( in);
	else
	    data = dataBlock.readShortsToInts( in);
    }
}
