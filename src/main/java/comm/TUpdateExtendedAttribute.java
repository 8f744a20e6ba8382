/*
 * Reads one block of extended attribute values as ints, whatever the protocol version.
 */
package comm;

import comm.msg.MDataBlock;

import debug.AppxDebug;

import java.io.IOException;

public class TUpdateExtendedAttribute extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateExtendedAttribute.java,v 1.4 1999/08/24 12:50:18 devuser Exp $";

    public int[] data;
    public static final byte type = 27;

    public TUpdateExtendedAttribute() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TUpdateExtendedAttribute Created");
    }

    public void start() throws IOException {
	MDataBlock datablock = new MDataBlock();
	// data is replaced on each start and stays null until the first one.
	data = datablock.readInts( in);
    }
}
