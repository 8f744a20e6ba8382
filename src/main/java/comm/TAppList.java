/*
 * Collects application blocks from the input into appBlocks until one whose first ap byte is zero
 * arrives. That end marker is read but not kept.
 */
package comm;

import comm.msg.MApp;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TAppList extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAppList.java,v 1.2 1999/08/23 23:21:15 jdoe Exp $";

    public static final byte type = 28;

    public Vector    appBlocks;

    public TAppList() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TAppList Created");
    }

    public Vector getList() {
        return appBlocks;
    }

    public void start()
            throws IOException {
        // A new Vector on each start means getList gives null before the first call and only the
        // latest run after it.
        appBlocks = new Vector();
        MApp msgApp = new MApp();
        msgApp.read(in);
        while (msgApp.ap[0] != 0) {
            appBlocks.addElement(msgApp);
            msgApp = new MApp();
            msgApp.read(in);
        }
    }

}
