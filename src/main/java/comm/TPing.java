/*
 * Answers a ping by writing one status message built from a zero code and false, reading nothing
 * from the input, so every call sends the same reply.
 */
package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import java.io.IOException;

public class TPing extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TPing.java,v 1.5 1999/08/24 12:08:17 devuser Exp $";

    public static final byte type = 25;

    public TPing() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TPing Created");
    }

    public void start() throws IOException {
	MStatus status = new MStatus( (byte)0, false);
	status.write( out);
    }
}
