/*
 * Menu read from the wire: number, type, use flag, a one-byte shortcut, label, command, then a
 * short-counted list of MMnu items. Each read replaces every field, including the item list.
 * duplicate gives a copy whose item list can be changed without touching the original. toString
 * lists the items for logging.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class MMenu {

    public byte menuNo, menuType;
    public boolean menuUse;
    public char menuShortcut;
    public String menuLabel;
    public String command;
    public Vector<MMnu> mnuBlock = new Vector<>();

    public void read(DataInputStream in)
            throws IOException {
        menuNo = in.readByte();
        menuType = in.readByte();
        menuUse = in.readByte() != 0;
        // The mask maps byte values above 127 to chars 128 to 255 instead of negative values; e.g.
        // 0xC4 gives char 196.
        menuShortcut = (char) (in.readByte() & 0xFF);
        menuLabel = MDataBlock.readString(in);
        // An empty label is stored as null, and toString shows it as "null".
        if (menuLabel.length() == 0)
            menuLabel = null;
        command = MDataBlock.readString(in);
        // A fresh vector each read, so items from an earlier read are not kept.
        mnuBlock = new Vector<>();
        for (int n = in.readShort(); n > 0; n--) {
            MMnu mnu = new MMnu();
            mnu.read(in);
            mnuBlock.addElement(mnu);
        }
    }

    /**
     * The copy has its own item vector; the items themselves are shared.
     */
    public MMenu duplicate() {
        MMenu dup = new MMenu();
        dup.menuNo = menuNo;
        dup.menuType = menuType;
        dup.menuUse = menuUse;
        dup.menuShortcut = menuShortcut;
        dup.menuLabel = menuLabel;
        dup.command = command;
        dup.mnuBlock = (mnuBlock == null) ? null : new Vector<>(mnuBlock);
        return dup;
    }

    public String getMenuCommand() {
        return command;
    }

    public void setMenuCommand(String command) {
        this.command = command;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("MMenu " + menuNo + " " + menuLabel + " [");
        // Items appear as label=command separated by commas, e.g. "MMenu 2 File [Open=o, Quit=q]".
        for (int i = 0; mnuBlock != null && i < mnuBlock.size(); i++)
            sb.append(i == 0 ? "" : ", ").append(mnuBlock.elementAt(i).label).append('=').append(mnuBlock.elementAt(i).command);
        return sb.append(']').toString();
    }

}
