/*
 * The constructor sizes the character and attribute grids and blanks screen and cache.
 * registerIOHandler must run next, because update, setField, the list pickers and hasFeature go
 * through the io, view and caches it sets. On each Show, update takes the cursor from display,
 * looks up token values for TOKEN fields, builds Display boxes of labels and has the view rebuild.
 * Objects the server asks for are created by reflection, kept under integer handles and found
 * again when a method is invoked.
 */
package doc;

import comm.IOHandler;
import comm.TCreateObject;
import comm.TDestroyObject;
import comm.TInvokeMethod;
import comm.TMenu;
import comm.TUpdateLangId;
import comm.msg.MApp;
import comm.msg.MButton;
import comm.msg.MDisplay;
import comm.msg.MFile;
import comm.msg.MFld;
import comm.msg.MKeymap;
import comm.msg.MMnu;

import debug.AppxDebug;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import view.AppxLabel;
import view.CharView;
import view.Display;

/**
 * The client's copy of the server screen: characters, attributes, fields, boxes and menus.
 */
public class Document {
    public static boolean locked = true;
    /**
     * Static, so the most recently constructed Document sets it for all; width is cols and height
     * is rows.
     */
    public static Dimension siz;

    public Globals globals;
    /**
     * screen, cache, Schanges and attributes are all indexed [row][col].
     */
    public byte[][] screen;
    public byte[][] cache;
    public byte[][] Schanges;
    public long[][] attributes;
    public MDisplay display;
    public MButton button;
    public boolean finish;
    public Hashtable<Integer, MKeymap> keymap;
    public TUpdateLangId langId;
    public IOHandler io;
    public CharView view;
    public TokenCache tokenCache;
    public ResourceCache resourceCache;
    public Vector<MFld> fields = new Vector<>();
    /**
     * Replaced as a whole in update rather than edited in place.
     */
    public Hashtable<MFld, Object[]> tokenValues = new Hashtable<>();
    public Vector<Display> displays = new Vector<>();
    public int cursorRow;
    public int cursorCol;
    public String procId;

    private int forcedFeatures;
    /**
     * Filled by createLocalObject. Handles start at 1 and go up by one per successful creation, so
     * a destroyed handle is not handed out again.
     */
    private Hashtable<Integer, Object> objects = new Hashtable<>();
    private int nextHandle = 1;

    public Document(int cols, int rows, Globals globals) {
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "Document Created");
        this.globals = globals;
        siz = new Dimension(cols, rows);
        screen = new byte[rows][cols];
        cache = new byte[rows][cols];
        Schanges = new byte[rows][cols];
        attributes = new long[rows][cols];
        // Here x runs over rows and y over columns. Only screen and cache are blanked; Schanges
        // and attributes stay 0.
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                screen[x][y] = ' ';
                cache[x][y] = ' ';
            }
        }
    }

    /**
     * True when both parameter lists have the same length and each argument fits its parameter;
     * a primitive parameter takes its boxed type.
     */
    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i];
            if (p.isPrimitive()) {
                // A null argument cannot go to a primitive parameter.
                if (args[i] == null) {
                    return false;
                }
                // the boxed type, e.g. Integer for int
                p = MethodType.methodType(p).wrap().returnType();
            }
            // A null argument matches any reference parameter; e.g. (int, String) accepts (Integer
            // 5, null) but rejects (null, "a").
            if (args[i] != null && !p.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public void addField(Vector fields) {
        // Replaces the whole list; fieldAt and update use the new one from then on.
        this.fields = fields;
    }

    public void addForceFeature(int feature) {
        // Bits only accumulate; nothing here clears them.
        forcedFeatures |= feature;
    }

    public void addMenu(TMenu menu) {
        // The Swing menu is built on the event thread; the calling thread only queues the work.
        SwingUtilities.invokeLater(() -> {
            JMenu m = new JMenu(menu.getLabel());
            m.setMnemonic(menu.getShortcut());
            m.setEnabled(menu.getMenuUse());
            for (MMnu mnu : menu.menu.mnuBlock) {
                JMenuItem item = new JMenuItem(mnu.label);
                // Choosing an item types its command followed by a newline into the view.
                item.addActionListener(e -> view.typeCommand(mnu.command + "\n"));
                m.add(item);
            }
            view.menuBar.add(m);
            view.menuBar.revalidate();
            view.menuBar.repaint();
        });
    }

    /**
     * Shows a modal list of "id - name" entries; the chosen id is written at the cursor.
     */
    private void choose(String title, Vector<String> ids, Vector<String> names) {
        String[] entries = new String[ids.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = ids.elementAt(i) + " - " + names.elementAt(i);
        }
        // Cancel returns null, which matches no entry, so nothing is written. The first entry is
        // preselected; an empty list has no preselection.
        Object choice = JOptionPane.showInputDialog(view, title, title, JOptionPane.PLAIN_MESSAGE,
            null, entries, entries.length > 0 ? entries[0] : null);
        // Matches on the displayed text, so if two entries look the same, both ids are written in
        // turn and the later one stays.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].equals(choice)) {
                setField(cursorRow, cursorCol, ids.elementAt(i));
            }
        }
    }

    public void createLocalObject(TCreateObject cmd) {
        try {
            Object[] args = new Object[cmd.getArgCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = cmd.getArgument(i);
            }
            Constructor<?> found = null;
            // Takes the first public constructor in getConstructors order whose parameters accept
            // the arguments.
            for (Constructor<?> c : Class.forName(cmd.getClassName()).getConstructors()) {
                if (accepts(c.getParameterTypes(), args)) {
                    found = c;
                    break;
                }
            }
            // If no constructor fits, found is null and this line throws; the catch turns that
            // into error 1 and no handle is used up.
            Object obj = found.newInstance(args);
            // The handle is taken only after construction succeeds.
            int handle = nextHandle++;
            objects.put(handle, obj);
            cmd.setReturnHandle(handle);
        } catch (Exception | LinkageError e) {
            System.err.println("Document.createLocalObject(): " + e);
            cmd.setReturnError(1);
        }
    }

    public void destroyLocalObject(TDestroyObject cmd) {
        // An unknown handle is ignored.
        objects.remove(cmd.getHandle());
    }

    /**
     * The field whose cells hold row/col, else null.
     */
    public MFld fieldAt(int row, int col) {
        for (MFld f : fields) {
            // A field covers cols cells from col; e.g. col 10 with cols 5 matches columns 10 to
            // 14. The first matching field in list order wins.
            if (f.row == row && col >= f.col && col < f.col + f.cols) {
                return f;
            }
        }
        return null;
    }

    public boolean hasFeature(int feature) {
        // A forced feature counts even when io does not report it. With several bits in feature,
        // all of them must be forced, and feature 0 always passes the forced test.
        return io.checkForFeature(feature) || (forcedFeatures & feature) == feature;
    }

    /**
     * The reply is always prepared: a failure sends an empty result with error 1.
     */
    public void invokeLocalMethod(TInvokeMethod cmd) {
        try {
            // An unknown handle gives null here, so getClass throws and the reply becomes error 1.
            Object obj = objects.get(cmd.getHandle());
            Object[] args = new Object[cmd.getArgCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = cmd.getArgument(i);
            }
            Method found = null;
            for (Method m : obj.getClass().getMethods()) {
                // Needs the same name and accepted parameters; overloads are tried in getMethods
                // order and the first match wins.
                if (m.getName().equals(cmd.getMethodName()) && accepts(m.getParameterTypes(), args)) {
                    found = m;
                    break;
                }
            }
            cmd.setReturnArg(found.invoke(obj, args));
        } catch (Exception | LinkageError e) {
            System.err.println("Document.invokeLocalMethod(): " + e);
            cmd.setReturnArg(null);
            cmd.setReturnError(1);
        }
    }

    public void loadAppList(Vector list) {
        Vector<String> ids = new Vector<>();
        Vector<String> names = new Vector<>();
        for (Object o : list) {
            // Each entry must be an MApp; any other type throws ClassCastException out of this
            // method.
            MApp app = (MApp) o;
            ids.addElement(trimId(app.ap));
            names.addElement(app.name);
        }
        choose("Applications", ids, names);
    }

    public void loadFieldList(Vector list) {
        loadFiles("Fields", list);
    }

    public void loadFileList(Vector list) {
        loadFiles("Files", list);
    }

    /**
     * File and field lists: their entries are both MFile (MField has its layout).
     */
    private void loadFiles(String title, Vector list) {
        Vector<String> ids = new Vector<>();
        Vector<String> names = new Vector<>();
        for (Object o : list) {
            MFile file = (MFile) o;
            ids.addElement(trimId(file.fname));
            names.addElement(file.desc);
        }
        choose(title, ids, names);
    }

    /**
     * An applet shows the page in its browser, a shell command gets the URL as its argument, else
     * the desktop browser opens it.
     */
    public void loadUrl(String url) {
        try {
            if (view.applet != null) {
                view.applet.getAppletContext().showDocument(new URL(url));
            } else if (view.shellCmd != null) {
                // The command and URL are passed as separate arguments, so no shell splits the
                // URL.
                Runtime.getRuntime().exec(new String[] {view.shellCmd, url});
            } else {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            // Failures are only printed; nothing is reported to the server.
            System.err.println("Document.loadUrl(): " + e);
        }
    }

    public void registerIOHandler(IOHandler io) {
        this.io = io;
        // view comes from io, so io must already have its view when this is called.
        this.view = io.view;
        // Both caches are tied to this io; calling this again replaces them.
        tokenCache = new TokenCache(io, this);
        resourceCache = new ResourceCache(io, this);
    }

    /**
     * sendShow calls this after the answer went out. On the event thread it is done at once, so
     * the next screen's menus, which the comm thread queues with invokeLater, come after it.
     */
    public void resetMenus() {
        Runnable reset = () -> {
            view.menuBar.removeAll();
            view.menuBar.revalidate();
            view.menuBar.repaint();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            reset.run();
        } else {
            SwingUtilities.invokeLater(reset);
        }
    }

    /**
     * The field at row/col takes the value from its first cell, blank-padded to its width; null
     * gives blanks. Nothing happens outside a field.
     */
    public void setField(int row, int col, String value) {
        MFld f = fieldAt(row, col);
        if (f == null) {
            return;
        }
        // Bytes in the default charset, cut to cols bytes. E.g. a 5-column field given "AB" holds
        // A, B and three blanks, and one given "ABCDEFG" holds ABCDE.
        byte[] b = (value == null) ? new byte[0] : value.getBytes();
        for (int i = 0; i < f.cols; i++) {
            // Writing starts at the field's own col, not at the given col, so a position anywhere
            // inside the field fills the whole field.
            screen[f.row][f.col + i] = (i < b.length) ? b[i] : (byte) ' ';
        }
        view.repaint();
    }

    public void setProcId(String pid) {
        procId = pid;
    }

    /**
     * The id bytes without their trailing NULs and blanks.
     */
    private static String trimId(byte[] b) {
        int n = b.length;
        // E.g. bytes 'A','P',' ',0 give "AP"; leading blanks are kept.
        while (n > 0 && (b[n - 1] == 0 || b[n - 1] == ' ')) {
            n--;
        }
        return new String(b, 0, n);
    }

    /**
     * Runs on the communication thread during a Show, while the server answers token and
     * resource requests; the view then rebuilds its widgets from the new state.
     */
    public void update() {
        // display must already hold the latest read before update is called.
        cursorRow = display.row;
        cursorCol = display.col;

        Hashtable<MFld, Object[]> values = new Hashtable<>();
        for (MFld f : fields) {
            if (f.type == MFld.TOKEN) {
                // sig is split on '.' into the four parts that are passed in order, with group. If
                // sig has fewer than four parts, nextElement throws NoSuchElementException.
                StringTokenizer st = new StringTokenizer(f.sig, ".");
                Object[] elements = tokenCache.getTokenElementsArray((String)st.nextElement(),
                    (String)st.nextElement(), (String)st.nextElement(), (String)st.nextElement(),
                    f.group);
                // A field with no cached elements gets no entry in the table.
                if (elements != null) {
                    values.put(f, elements);
                }
            }
        }
        // Swapped in whole once all lookups are done.
        tokenValues = values;

        Vector<Display> boxes = new Vector<>();
        for (MDisplay.Box box : display.boxes) {
            Rectangle scroller = null;
            // scrollTop counts from the box's top row; e.g. a box at row 4 with scrollTop 2 and
            // scrollRows 6 gives a scroller over rows 6 to 11.
            if (box.scrollRows != 0) {
                scroller = new Rectangle(box.col, box.row + box.scrollTop, box.width, box.scrollRows);
            }
            // Rectangles are in cells, with x as the column and y as the row.
            Display d = new Display(view, new Rectangle(box.col, box.row, box.width, box.height), scroller);
            for (MDisplay.Item item : box.items) {
                AppxLabel label = new AppxLabel(d);
                // The label starts at 0,0, then setCellLocation gives it the item's col and row.
                label.initControl(d, 0, 0, item.width, item.height, true);
                label.setCellLocation(item.col, item.row);
                if (item.text != null) {
                    label.setAppxText(item.text);
                }
                if (item.image != null) {
                    Image img = resourceCache.getImageResource(view, item.image, 1f, 1f, ' ');
                    // A null image leaves the label without wallpaper.
                    if (img != null) {
                        label.setWallpaperImage(img);
                    }
                }
                d.labels.add(label);
            }
            boxes.addElement(d);
        }
        // Replaced whole, like tokenValues, before the view rebuilds from them.
        displays = boxes;

        // Last step, so the rebuild sees the new cursor, token values and displays.
        view.rebuild();
    }
}
