/*
 * Outgoing text for a window: window_id and ttl as big-endian ints, then text as a length-prefixed
 * string, so the text must fit a short length.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MLongData {

    public int window_id, ttl;
    public String text;

    public MLongData(int window_id, int ttl, String text) {
        this.window_id = window_id;
        this.ttl = ttl;
        this.text = text;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(window_id);
        out.writeInt(ttl);
        MDataBlock.writeString(out, text);
    }

}
