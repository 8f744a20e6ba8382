/*
 * Reads a process id sent as a two-byte length followed by that many bytes, and keeps it as a
 * string for pid().
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;

public class TProcId extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TProcId.java,v 1.4 1999/08/24 12:08:18 devuser Exp $";

    private String pid;
    public static final byte type = 69;

    public TProcId() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TLoadUrl Created");
    }

    /**
     * Returns null until start has run.
     */
    public String pid() {
	return pid;
    }

    public void start() throws IOException {
	short procIdLength = in.readShort();
	byte[] pidBytes = new byte[procIdLength];
	in.readFully( pidBytes);
	// The bytes are decoded with the platform's default charset.
	pid = new String( pidBytes);
    }
}
