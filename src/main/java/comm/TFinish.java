/*
 * Stands only for its type code: start sends and reads nothing.
 */
package comm;

import debug.AppxDebug;

public class TFinish extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFinish.java,v 1.5 1999/08/23 13:50:29 jdoe Exp $";

    public static final byte type = 14;

    public TFinish() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TFinish Created");
    }

    public void start() {}

}
