/*
 * Reads an MObjBlock header from the input and exposes the object handle it carries.
 */
package comm;

import comm.msg.MObjBlock;

import debug.AppxDebug;

import java.io.IOException;

public class TDestroyObject extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TDestroyObject.java,v 1.2 1999/08/24 12:08:15 jdoe Exp $";

    public static final byte type = 66;

    private MObjBlock   header;

    public TDestroyObject() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TDestroyObject Created");
    }

    /**
     * Uses header directly, so it throws NullPointerException if start has not run yet.
     */
    public int getHandle() {
        return header.getHandle();
    }

    public void start()
            throws IOException {
        header = new MObjBlock();
        header.read(in);
    }

}
