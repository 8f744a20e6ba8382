/*
 * Reads one MMenu from the input and gives callers its number, type, use flag, shortcut, command,
 * items and label. A menu that is already set, as on a copy from duplicate, skips the read. Most
 * getters use menu directly and throw NullPointerException before it exists; only getMenuItems and
 * toString check for null.
 */
package comm;

import comm.msg.MMenu;
import comm.msg.MMnu;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Enumeration;

public class TMenu extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TMenu.java,v 1.6.2.3 2001/06/12 19:08:15 jdoe Exp $";

    public static final byte type = 81;

    public MMenu      menu;

    public MMnu   tmenuMnu ;

    public TMenu() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TMenu Created");
    }

    /**
     * The menu goes through MMenu.duplicate, while tmenuMnu is the same reference in both objects.
     */
    public TMenu duplicate() {
        TMenu    dup = new TMenu();
        dup.menu = menu.duplicate();
        dup.tmenuMnu = tmenuMnu ;
        return dup;
    }

    /**
     * Without a label, the menu number picks a default: 0 gives Process, 1 Application, 2 System,
     * and any other number gives null. A label that exists is trimmed, so " File " becomes "File".
     */
    public String getLabel() {
        String   label = null;
        if (menu.menuLabel == null) {
            switch (menu.menuNo) {
            case 0:
                label = "Process";
                break;
            case 1:
                label = "Application";
                break;
            case 2:
                label = "System";
                break;
            }
        } else
            label = menu.menuLabel.trim();
        return label;
    }

    public String getMenuCommand() {
        return menu.getMenuCommand();
    }

    /**
     * Gives null, not an empty enumeration, when there is no menu or no item block.
     */
    public Enumeration getMenuItems() {
        Enumeration   items = null;
        if (menu != null && menu.mnuBlock != null)
            items = menu.mnuBlock.elements();
        return items;
    }

    public int getMenuNo() {
        return menu.menuNo;
    }

    public int getMenuType() {
        return menu.menuType;
    }

    public boolean getMenuUse() {
        return menu.menuUse;
    }

    public char getShortcut() {
        return menu.menuShortcut;
    }

    public void setMenuCommand(String command) {
        menu.setMenuCommand(command);
    }

    public void start()
            throws IOException {
        if (menu == null) {
            menu = new MMenu();
            menu.read(in);
        }
    }

    public String toString() {
        return (menu == null) ? super.toString() : menu.toString();
    }

}
