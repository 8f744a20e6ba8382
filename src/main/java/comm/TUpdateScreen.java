/*
 * Carries one block of screen bytes in either direction: an instance built with a buffer writes
 * it, and an empty one reads a block in start.
 */
package comm;

import comm.msg.MDataBlock;

import debug.AppxDebug;

import java.io.IOException;

public class TUpdateScreen extends Transaction {
    public static final String what_str = 
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateScreen.java,v 1.5 1999/08/24 12:50:20 devuser Exp $";

    public byte[] data;
    public static final byte type = 21;

    public TUpdateScreen() {
	super();
	AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TUpdateScreen Created");
    }

    public TUpdateScreen( byte[] buf) {
	this();
	data = buf;
    }

    public void start() throws IOException {
	// After a read data is no longer null, so a second start on the same instance writes the bytes
	// back instead of reading.
	if ( data == null) {
	    MDataBlock dataBlock = new MDataBlock();
	    data = dataBlock.readBytes( in);
	} 
	else {
	    MDataBlock dataBlock = new MDataBlock( data);
	    dataBlock.write( out);
	}
    }
}
