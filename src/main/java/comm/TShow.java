/*
 * Works in one of two directions chosen by the constructor: given a display, start writes that
 * display and a success byte; otherwise start reads a new display from the input using the
 * box-widget flag and button.
 */
package comm;

import comm.msg.MButton;
import comm.msg.MDisplay;

import debug.AppxDebug;

import java.io.IOException;

public class TShow extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TShow.java,v 1.8 2000/07/11 22:59:12 devuser Exp $";

    private boolean readBoxWidgets = false;
    public boolean success = true;
    public MButton button;
    public MDisplay display;
    public static final byte type = 12;

    /**
     * Each M_ value is a single bit, so they can be combined with OR and tested with AND; the
     * highest, 0x40, still fits a signed byte.
     */
    public static final byte M_CHECK = 0x0001;
    public static final byte M_SHOW  = 0x0002;
    public static final byte M_ALARM = 0x0004;
    public static final byte M_WAIT  = 0x0008;
    public static final byte M_PAINT = 0x0010;
    public static final byte M_COMPARE = 0x0020;
    public static final byte M_SAVE = 0x0040;

    public TShow( MDisplay d, boolean b) {
	this( false, null);
	display = d;
	success = b;
    }

    public TShow( boolean rbw, MButton b) {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TShow Created");
	readBoxWidgets = rbw;
	button = b;
    }

    public void start() throws IOException {
	if( display == null) {
	    display = new MDisplay( readBoxWidgets, button);
	    display.read( in);
	}
	else {
	    display.write( out);
	    out.writeByte( success ? 1 : 0);
	}
    }
}
