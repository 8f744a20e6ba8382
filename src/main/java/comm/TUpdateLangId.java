/*
 * Holds a three-byte language id and the upper- and lowercase yes and no characters, filled either
 * from a constructor or from the input by start.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;

public class TUpdateLangId extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TUpdateLangId.java,v 1.2 1999/08/24 12:50:19 devuser Exp $";

    public byte[] langId = new byte[3];
    public byte lcsYes;
    public byte lcsNo;
    public byte ucsYes;
    public byte ucsNo;
    public static final byte type = 74;

    public TUpdateLangId() {
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TUpdateLangId Created");
    }

    public TUpdateLangId( String lang, char yes, char ayes, char no, char ano) {
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TUpdateLangId Created");
	// lang must have at most three characters, or the copy throws; a shorter id leaves the rest of
	// langId as zero bytes.
	System.arraycopy( lang.getBytes(), 0, langId, 0, lang.length());
	lcsYes = (byte)ayes;
	lcsNo = (byte)ano;
	ucsYes = (byte)yes;
	ucsNo = (byte)no;
    }

    public void start() throws IOException {
	in.readFully( langId);
	// The wire order is lowercase yes, lowercase no, uppercase yes, uppercase no.
	lcsYes = in.readByte();
	lcsNo = in.readByte();
	ucsYes = in.readByte();
	ucsNo = in.readByte();
    }

    public String toString() {
	return "LlangID="+
	    new String(langId)+
	    ", yes="+(char)ucsYes+","+(char)lcsYes+
	    ", No="+(char)ucsNo+","+(char)lcsNo;
    }
}
