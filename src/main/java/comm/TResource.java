/*
 * Fetches one cached resource from the peer: the constructor parses a cache signature and a
 * resource id into fixed-width fields, and start writes a request and then reads the reply. The
 * reply header replaces the signature fields and gives the resource's location; client locations
 * come back as a string, the others are copied into a file under the cache path. getResource then
 * returns that string, the file path, or null after a read error.
 */
package comm;

import debug.AppxDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class TResource extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TResource.java,v 1.4.2.2 2001/08/03 21:45:10 devuser Exp $";
    public static final byte type = 83;

    public static final byte RES_LOC_CLI_URL =1;
    public static final byte RES_LOC_CLI_FI =2;
    public static final byte RES_LOC_DIRECT =3;
    public static final byte RES_LOC_SRV_URL =4;
    public static final byte RES_LOC_SRV_FI =5;
    public static final byte RES_LOC_DSGN =6;

    public static final byte RES_EXT_JPG =1;
    public static final byte RES_EXT_GIF =2;

    String sig;
    String path;
    byte[] ap = new byte[3];
    byte[] ver = new byte[2];
    byte[] cacheId = new byte[8];
    byte ext;
    byte state;
    int ctx;
    short id;
    byte res_type;
    byte loc_type;
    int len;
    
    String data;

    public TResource( String cacheSig, String resourceId, String cachePath) {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TResource Created"+
		       " cacheSig="+cacheSig+
		       ", group="+resourceId+
		       ", cachePath="+cachePath);
	sig = cacheSig;
	// Both strings are split on '.', and a missing token makes nextElement throw
	// NoSuchElementException.
	StringTokenizer st = new StringTokenizer( cacheSig, ".");
	fillBytes( ap, (String)st.nextElement());
	fillBytes( ver, (String)st.nextElement());
	fillBytes( cacheId, (String)st.nextElement());
	String state_str = (String)st.nextElement();
	// Tokens are parsed as hex, so state "1f" becomes 31, and a value beyond the byte range makes
	// decode throw NumberFormatException.
	state = Byte.decode( "0x"+state_str).byteValue();

	st = new StringTokenizer( resourceId, ".");
	ctx = Integer.decode( "0x"+st.nextElement()).intValue();
	id = Short.decode( "0x"+st.nextElement()).shortValue();
	res_type = Byte.decode( "0x"+st.nextElement()).byteValue();

	path = cachePath;
    }

    /**
     * Copies each character by its low byte, padding with spaces or truncating to the array size:
     * "ab" into three bytes gives 'a', 'b', ' '.
     */
    private void fillBytes( byte[] b, String str) {
	int blen = b.length;
	int slen = str.length();
	for( int x=0; x< blen; x++) {
	    if( x < slen)
		b[x] = (byte)str.charAt( x);
	    else
		b[x] = (byte)' ';
	}
    }

    public String getResource() {
	return data;
    }

    private void read() {
        FileOutputStream fo = null;
        try {
	    in.readFully( ap);
	    in.readFully( ver);
	    in.readFully( cacheId);
	    state = in.readByte();
	    loc_type = in.readByte();
	    ext = in.readByte();
	    len = in.readInt();

	    switch( loc_type) {
	    case RES_LOC_CLI_URL:
	    case RES_LOC_CLI_FI:
		byte[] dat = new byte[len];
		in.readFully( dat);
		data = new String( dat);
		break;

	    case RES_LOC_DIRECT:
	    case RES_LOC_SRV_URL:
	    case RES_LOC_SRV_FI:
	    case RES_LOC_DSGN:
		// All three extension cases add ".dat", so ap "Abc", ver "01" and cacheId "12345678" give
		// "abc0112345678.dat".
		String name = (new String(ap)+new String(ver)+new String(cacheId)).toLowerCase();
		switch( ext) {
		case RES_EXT_JPG:
		    name = name + ".dat";
		    break;

		case RES_EXT_GIF:
		    name = name + ".dat";
		    break;

		default:
		    name = name + ".dat";
		    break;
		}
		if( name.indexOf( '/') >= 0 || name.indexOf( '\\') >= 0 ||
		    !new File( name).getName().equals( name)) {
		    // The payload is consumed before the throw, so the stream is left past this reply.
		    for( int skip = len; skip != 0; skip-- )
			in.readByte();
		    throw new IOException( "invalid resource name: "+name);
		}
		// path is joined without a separator, so it must end with one for the file to land inside
		// the cache folder.
		data = path+name;
		byte[] filedata = new byte[2048];
		fo = new FileOutputStream( data);
		int remaining = len;
		int toRead = 2048;
		// A length of 5000 is copied as 2048, 2048 and 904 bytes.
		while( remaining != 0) {
		    if( remaining >= 2048)
			toRead = 2048;
		    else
			toRead = remaining;
		    in.readFully( filedata, 0, toRead);
		    fo.write( filedata, 0, toRead);
		    remaining -= toRead;
		}
		fo.close();
		break;

	    default:
		// Unknown location types still consume their len bytes and leave data unchanged.
		for( int skip = len; skip != 0; skip-- )
		    in.readByte();
		break;
	    }
	}
	catch( Exception e) {
	    System.err.println( "TResource.read Error, e="+e);
	    /* no part of a file goes to the caller or stays in the cache */
	    if( fo != null) {
		try {
		    fo.close();
		} catch( IOException ce) {
		}
		new File( data).delete();
	    }
	    data = null;
	}
    }

    public void start() throws IOException {
        write();
        read();
    }

    /**
     * Sends 24 bytes: the 13 signature bytes, the state, the id as a short, the context as an int,
     * the resource type and three spaces; a failure is printed and rethrown, so start never
     * reaches read.
     */
    private void write() throws IOException {
        try {
	    out.write( ap);
	    out.write( ver);
	    out.write( cacheId);
	    out.write( state);
	    out.writeShort( id);
	    out.writeInt( ctx);
	    out.write( res_type);
	    out.write( ' ');
	    out.write( ' ');
	    out.write( ' ');
	}
	catch( Exception e) {
	    System.err.println( "TResource.write Error, e="+e);
	    throw e;
	}
    }
}
