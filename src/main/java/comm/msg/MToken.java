/*
 * Token request and reply. write sends docId as a short, then elementId and accessId as ints. read
 * takes a short-counted list of token strings into tokenBlock. The two directions share no fields.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MToken {

    public short docId;
    public int elementId;
    public int accessId;
    private Vector<MTokenItem> tokenBlock = new Vector<>();

    public MToken() {
    }

    public MToken(short docId, int elementId, int accessId) {
        this.docId = docId;
        this.elementId = elementId;
        this.accessId = accessId;
    }

    /**
     * Returns the live vector, not a copy; a later read puts a new vector in its place rather than
     * changing this one.
     */
    public Vector<MTokenItem> getTokenBlock() {
        return tokenBlock;
    }

    public int getTokenCount() {
        return tokenBlock.size();
    }

    public void read(DataInputStream in)
            throws IOException {
        tokenBlock = new Vector<>();
        // A zero or negative count leaves tokenBlock empty.
        for (int n = in.readShort(); n > 0; n--) {
            MTokenItem item = new MTokenItem();
            item.read(in);
            tokenBlock.addElement(item);
        }
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeShort(docId);
        out.writeInt(elementId);
        out.writeInt(accessId);
    }

}
