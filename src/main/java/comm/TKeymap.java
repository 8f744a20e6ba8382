/*
 * Reads one MKeymap from the input into map, then writes the int 1 back as its reply.
 */
package comm;

import comm.msg.MKeymap;

import debug.AppxDebug;

import java.io.IOException;

public class TKeymap extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TKeymap.java,v 1.5 1999/08/23 13:50:30 jdoe Exp $";

    public static final byte type = 19;

    public MKeymap    map;

    public TKeymap() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TKeymap Created");
    }

    public void start()
            throws IOException {
        // Each start replaces map, so only the latest keymap read is kept.
        map = new MKeymap();
        map.read(in);
        out.writeInt(1);
    }

}
