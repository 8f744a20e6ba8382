/*
 * Collects window text entries through add and sends them as an int count followed by each
 * MLongData in the order added. An empty collection still sends a count of 0.
 */
package comm;

import comm.msg.MLongData;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TLongData extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLongData.java,v 1.1 2000/06/29 16:21:33 jdoe Exp $";

    public static final byte type = 86;

    /**
     * start does not clear this list, so calling start again resends every entry.
     */
    private Vector      data = new Vector();

    public TLongData() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TLongData Created");
    }

    public void add(int window_id, int ttl, String text) {
        data.addElement(new MLongData(window_id, ttl, text));
    }

    public void start()
            throws IOException {
        int sz = data.size();
        out.writeInt(sz);
        if (sz > 0) {
            MLongData    it = null;
            for (int i = 0; i < sz; i++) {
                it = (MLongData)data.elementAt(i);
                it.write(out);
            }
        }
    }

}
