/*
 * Reads a token when none has been set and writes the held one otherwise, so the same class serves
 * both directions.
 */
package comm;

import comm.msg.MToken;

import debug.AppxDebug;

import java.io.IOException;

public class TToken extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TToken.java,v 1.1 2000/01/10 13:26:37 devuser Exp $";

    private MToken token;
    public static final byte type = 79;

    public TToken() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TToken Created");
    }

    public TToken( int docId, int elementId, int accessId) {
	this();
	// The document id is narrowed to a short, so 70000 is sent as 4464.
	token = new MToken( (short)docId, elementId, accessId);
    }

    /**
     * After start on an empty instance this returns the token just read.
     */
    public MToken getToken() {
	return token;
    }

    public void setToken( MToken t) {
	token = t;
    }

    public void start() throws IOException {
	if( token == null) {
	    token = new MToken();
	    token.read( in);
	}
	else
	    token.write( out);
    }
}
