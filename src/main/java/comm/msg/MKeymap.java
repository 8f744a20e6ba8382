/*
 * Key map read from the wire: an id byte, then a short-counted list of pairs, each a key code and
 * a function code, both shorts.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class MKeymap {

    public int id;
    /** java KeyEvent code -> function code */
    public Hashtable<Integer, Integer> codes = new Hashtable<>();

    public void read(DataInputStream in)
            throws IOException {
        id = in.readByte();
        // Replaced on every read, so no old entries survive; a key code listed twice keeps its
        // last function code.
        codes = new Hashtable<>();
        for (int n = in.readShort(); n > 0; n--) {
            int keyCode = in.readShort();
            codes.put(keyCode, (int) in.readShort());
        }
    }

}
