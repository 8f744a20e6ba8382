package comm;

import debug.AppxDebug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import view.CharView;

/*-------------------------------------------------------------------------
 * NAME
 *   Transaction.java - base class for every transaction.
 *
 * DESCRIPTION
 *   This is the base class for every transaction.  If input or output
 *   is required, and no custom setup is needed, call setStreams().
 *
 * PUBLIC METHODS
 *   void start() 
 * 
 * PROTECTED METHODS
 *   void setStreams( DataInputStream, DataOutputStream) 
 *   void setStreams( InputStream, OutputStream) 
 * 
 *-----------------------------------------------------------------------*/

public abstract class Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/Transaction.java,v 1.7 2000/06/06 13:22:22 devuser Exp $";

    protected DataInputStream in;
    protected DataOutputStream out;
    protected static CharView view = null;

    public Transaction() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "Transaction Created");
    }

    protected void setStreams( DataInputStream din, DataOutputStream dout) {
	in = din;
	out = dout;
    }
    
    protected void setStreams( InputStream is, OutputStream os) {
	in = new DataInputStream( is);
	out = new DataOutputStream( os);
    }

    protected static void setView( CharView cv) {
	view = cv;
    }

    protected void showMessage( String msg) {
	if( view != null) {
	    view.setStatusText( msg);
	    view.repaint();
	}
    }

    public abstract void start() throws IOException;
}
