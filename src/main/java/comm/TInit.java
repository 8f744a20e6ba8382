/*
 * Reads one byte from the input, where nonzero sets disable. It then replies with an MFunction
 * header carrying the status message's length and the byte 3, followed by an MStatus carrying 0
 * and IOHandler.vers.
 */
package comm;

import comm.msg.MFunction;
import comm.msg.MStatus;

import debug.AppxDebug;

import java.io.IOException;

public class TInit extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInit.java,v 1.6 1999/08/23 13:50:29 jdoe Exp $";

    public static final byte type = 10;

    public boolean disable = false;

    public TInit() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TInit Created");
    }

    public void start()
            throws IOException {
        disable = in.read() != 0;

        MStatus msgStatus = new MStatus((byte) 0, (byte) IOHandler.vers);
        // The header is sized from msgStatus.length(), so the status has to be built before this
        // write.
        new MFunction(msgStatus.length(), (byte) 3).write(out);
        msgStatus.write(out);
    }

}
