/*
 * Screen update read from the wire: mode, cursor row and col, and a key. Boxes of positioned text
 * or image items follow only when readBoxWidgets was set at construction, so that flag must match
 * what the server sends. write sends back only these four header fields, not the boxes or the
 * button.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MDisplay {

    public int mode, row, col, key;
    public MButton button;
    public Vector<Box> boxes = new Vector<>();
    private boolean readBoxWidgets;

    public static class Box {
        /**
         * Box position and size in cells. scrollTop is the offset of the scrolling rows inside the
         * box, and scrollRows is their count; 0 means no scroller (see Document.update).
         */
        public int row, col, width, height, scrollTop, scrollRows;
        public Vector<Item> items = new Vector<>();
    }

    /**
     * Cells relative to the box; an empty text or image on the wire is null.
     */
    public static class Item {
        public int row, col, width, height;
        public String text, image;
    }

    public MDisplay(boolean readBoxWidgets, MButton button) {
        this.readBoxWidgets = readBoxWidgets;
        this.button = button;
    }

    public void read(DataInputStream in)
            throws IOException {
        mode = in.readByte();
        row = in.readShort();
        col = in.readShort();
        key = in.readInt();
        // boxes is replaced on every read, so a header-only read leaves an empty list rather than
        // the boxes from the last read.
        boxes = new Vector<>();
        if (!readBoxWidgets)
            return;
        // Both counts are signed shorts; zero or a negative count means no boxes (or no items).
        for (int b = in.readShort(); b > 0; b--) {
            Box box = new Box();
            box.row = in.readShort();
            box.col = in.readShort();
            box.width = in.readShort();
            box.height = in.readShort();
            box.scrollTop = in.readShort();
            box.scrollRows = in.readShort();
            for (int i = in.readShort(); i > 0; i--) {
                Item item = new Item();
                item.row = in.readShort();
                item.col = in.readShort();
                item.width = in.readShort();
                item.height = in.readShort();
                item.text = emptyToNull(MDataBlock.readString(in));
                item.image = emptyToNull(MDataBlock.readString(in));
                box.items.addElement(item);
            }
            boxes.addElement(box);
        }
    }

    private static String emptyToNull(String s) {
        return s.length() == 0 ? null : s;
    }

    public void write(DataOutputStream out)
            throws IOException {
        // writeByte and writeShort keep only the low 8 and 16 bits of these int fields.
        out.writeByte(mode);
        out.writeShort(row);
        out.writeShort(col);
        out.writeInt(key);
    }

}
