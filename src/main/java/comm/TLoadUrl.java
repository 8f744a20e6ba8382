/*
 * Reads a short length followed by that many bytes. It keeps them, decoded with the platform
 * default charset, as the URL returned by url(), which is null before start.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;

public class TLoadUrl extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLoadUrl.java,v 1.6 1999/08/23 13:50:31 jdoe Exp $";

    public static final byte type = 26;

    private String      url;

    public TLoadUrl() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TLoadUrl Created");
    }

    public void start()
            throws IOException {
        // readShort is signed, so a length above 32767 arrives negative and the array allocation
        // throws NegativeArraySizeException.
        int len = in.readShort();
        byte[] b = new byte[len];
        in.readFully(b);
        url = new String(b);
    }

    public String url() {
        return url;
    }

}
