/*
 * Draws the Document's character grid into a Screen panel in layers (background tile, splash, box
 * windows, field backgrounds, characters, cursor) and lays Swing widgets over the fields and boxes
 * when rebuild runs. Keys from the panel, the frame or the applet go through queueKey into a
 * typeahead queue, which processTypeaheadBuffer drains under the "syncLock" lock while
 * Document.locked is false and a display exists. A key found in the keymap sends the display
 * through the IOHandler and stops the draining; other keys edit doc.screen and move the cursor.
 * Cell-to-pixel conversions use the static charWidth and charHeight that initFont sets.
 */
package view;

import comm.IOHandler;
import comm.msg.MButton;
import comm.msg.MFld;
import comm.msg.MKeymap;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;
import doc.Secure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The window of the client: it paints the Document's screen, places the widgets over its fields
 * and boxes, and turns keys into field edits or answers to the server. Embedded in an applet, its
 * contents and menu bar live in the applet and the frame itself is never shown.
 */
public class CharView extends JFrame {
    /**
     * Pixel size of one grid cell, set by initFont; being static, all instances share the metrics
     * of the last font set up.
     */
    public static int charWidth;
    public static int charHeight;

    /**
     * Set to 1 when an applet runs in a browser whose name starts with "Netscape", otherwise 0.
     */
    public int browserID = 0;
    /**
     * While false, the key listener drops every key.
     */
    public boolean guiEnabled = false;
    public boolean fixedFont = true;
    public String theme = "images/";
    public Color stdFgColor = Color.black;
    public Color boldFgColor = Color.blue;
    public Color frameFgColor = Color.white;
    public Color frameBgColor = Color.gray;
    public Color buttonFgColor = Color.black;
    public Color buttonBgColor = Color.lightGray;
    public Color windowColor = Color.lightGray;
    public Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");
    public JApplet applet;
    public String shellCmd;
    public JMenuBar menuBar = new JMenuBar();
    /**
     * A value of 2 selects smooth image scaling and bilinear interpolation; any other value keeps
     * the defaults.
     */
    public int scaleQuality;

    private Document doc;
    private boolean embed;
    private boolean webLook = false;
    private Font font;
    private int ascent;
    private Color stdBg = Color.white;
    private Color editBg = new Color(255, 255, 204);
    /**
     * Element 0 covers the whole screen; element i+1 fills display box i.
     */
    private Vector<Image> tiles = new Vector<>();
    private String baseMode = "tile";
    private Image splash;
    private String splashMode = "center";
    /**
     * The modifier that selects keymap 3 in handleKey.
     */
    private int optMask = InputEvent.ALT_DOWN_MASK;
    /**
     * Keys waiting for the client to unlock, guarded by the "syncLock" lock.
     */
    private Vector<KeyEvent> typeahead = new Vector<>();
    private JPanel panel = new Screen();
    private JLabel status = new JLabel(" ");
    private JProgressBar progress = new JProgressBar(0, 100);

    public CharView(Document doc, JApplet applet, Globals globals) {
        this(doc, applet, false, globals);
    }

    public CharView(Document doc, JApplet applet, boolean embed, Globals globals) {
        this.doc = doc;
        this.applet = applet;
        // Embedding needs an applet; without one the frame is used.
        this.embed = embed && applet != null;

        // A Netscape browser needs its privileges asked for before the connect.
        String browser = Secure.getSystemProperty("browser");
        if (applet != null && browser != null && browser.startsWith("Netscape")) {
            browserID = 1;
        }
        // Run here so that the cell size is known before any layout; setVisible runs it again.
        initFont();

        progress.setStringPainted(true);
        progress.setVisible(false);
        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(status, BorderLayout.CENTER);
        statusBar.add(progress, BorderLayout.EAST);
        JPanel root = new JPanel(new BorderLayout());
        root.add(panel, BorderLayout.CENTER);
        root.add(statusBar, BorderLayout.SOUTH);

        // Keys reach whichever of these has the focus; Tab must not move the focus.
        KeyListener keys = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Keys are ignored while the GUI is disabled or the document is finishing.
                if (!guiEnabled || CharView.this.doc.finish) {
                    return;
                }
                AppxDebug.log(AppxDebug.KEYBOARD_EVENTS, "key " + e.getKeyCode() + " char " + (int) e.getKeyChar());
                // Consumed so that Swing does not also act on the key.
                e.consume();
                queueKey(e);
            }
        };
        panel.addKeyListener(keys);
        panel.setFocusTraversalKeysEnabled(false);
        addKeyListener(keys);
        setFocusTraversalKeysEnabled(false);

        if (applet != null) {
            // The applet listens too, since it may hold the focus when embedded.
            applet.addKeyListener(keys);
            applet.setFocusTraversalKeysEnabled(false);
        }
        if (this.embed) {
            applet.getContentPane().add(root, BorderLayout.CENTER);
            applet.setJMenuBar(menuBar);
        } else {
            getContentPane().add(root, BorderLayout.CENTER);
            setJMenuBar(menuBar);
            // A standalone client exits the JVM on close; under an applet, only the frame is
            // disposed.
            setDefaultCloseOperation(applet == null ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
        }
    }

    public boolean addTile(String name) {
        // A tile that fails to load is not added, so later tiles move up one place in the
        // tile-to-box order.
        Image img = loadImage(name);
        if (img == null) {
            return false;
        }
        tiles.add(img);
        return true;
    }

    public void clearTiles() {
        tiles.clear();
    }

    public String getStatusText() {
        return status.getText();
    }

    public boolean isWebLook() {
        return webLook;
    }

    /**
     * Looks for the name as a class-path resource, then as a file, then as a URL.
     */
    public Image loadImage(String name) {
        if (name == null) {
            return null;
        }
        try {
            // The class path is tried first; a name that is neither a resource nor a file must
            // parse as a URL, or the exception makes the result null.
            URL url = CharView.class.getClassLoader().getResource(name);
            if (url == null) {
                File f = new File(name);
                url = f.isFile() ? f.toURI().toURL() : new URL(name);
            }
            return ImageIO.read(url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replays queued keys while the client is unlocked, until one of them answers the server.
     */
    public void processTypeaheadBuffer() {
        // Synchronizing on a string literal locks the interned String, the same object queueKey
        // uses. The loop stops when the queue empties, the document locks, no display is left, or
        // a key answered the server; the remaining keys stay queued.
        synchronized ("syncLock") {
            while (!typeahead.isEmpty() && !Document.locked && doc.display != null) {
                if (handleKey(typeahead.remove(0))) {
                    break;
                }
            }
        }
        // Repainted after the lock is released, so edits and cursor moves show.
        panel.repaint();
    }

    /**
     * Rebuilds the widgets over the fields, the boxes' labels and the button, and drops the
     * splash. Any thread may call it.
     */
    public void rebuild() {
        // Swing widgets are changed on the event thread, which is why the work is posted there.
        SwingUtilities.invokeLater(() -> buildWidgets());
    }

    public void repaint(long tm, int x, int y, int width, int height) {
        // Embedded, the frame is never shown, so its repaints go to the screen panel.
        if (embed) {
            panel.repaint();
        } else {
            super.repaint(tm, x, y, width, height);
        }
    }

    public void setBaseMode(String mode) {
        baseMode = mode;
    }

    public void setColorAppletBg(String color) {
        if (color != null && applet != null) {
            // The name is parsed twice, once for the applet and once for its content pane.
            applet.setBackground(xlateColor(color));
            applet.getContentPane().setBackground(xlateColor(color));
        }
    }

    public void setColorEditBg(String color) {
        if (color != null) {
            editBg = xlateColor(color);
        }
    }

    public void setColorStdBg(String color) {
        if (color != null) {
            stdBg = xlateColor(color);
        }
    }

    public void setImageScaleQuality(int quality) {
        scaleQuality = quality;
    }

    /**
     * The look and feel whose name matches, ignoring case. "web" keeps the current one.
     */
    public void setLook(String look) {
        // isWebLook reports this flag; the "web" look changes no look and feel.
        webLook = "web".equalsIgnoreCase(look);
        if (webLook) {
            return;
        }
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            // Every installed look whose name matches is applied in turn; a failure is printed and
            // the loop goes on.
            if (info.getName().equalsIgnoreCase(look)) {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                    // Existing widgets are updated to the new look; when embedded, the applet's
                    // tree is updated because the frame is never shown.
                    SwingUtilities.updateComponentTreeUI(embed ? applet : this);
                } catch (Exception e) {
                    System.err.println("CharView.setLook(" + look + "): " + e);
                }
            }
        }
    }

    /**
     * "meta" makes Meta the modifier of keymap 3; anything else keeps Alt.
     */
    public void setOptKey(String key) {
        optMask = "meta".equalsIgnoreCase(key) ? InputEvent.META_DOWN_MASK : InputEvent.ALT_DOWN_MASK;
    }

    public void setShellCmd(String cmd) {
        shellCmd = cmd;
    }

    public void setSplash(String name) {
        splash = loadImage(name);
    }

    public void setSplashMode(String mode) {
        splashMode = mode;
    }

    public void setStatusText(String text) {
        // Plain text hides the progress bar.
        status.setText(text);
        progress.setVisible(false);
    }

    public void setStatusText(String text, int percent) {
        status.setText(text);
        // The bar's model keeps the value within 0 to 100.
        progress.setValue(percent);
        progress.setVisible(true);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // The font parameter is read after the constructor.
            initFont();
        }
        if (embed) {
            // Embedded, the frame stays hidden, and the applet lays out and shows the root panel
            // added in the constructor.
            applet.validate();
            applet.repaint();
            applet.setVisible(visible);
        } else {
            if (visible) {
                // pack sizes the frame to the Screen's preferred size (grid size times cell size),
                // which is why initFont runs first.
                pack();
            }
            super.setVisible(visible);
        }
    }

    /**
     * Types the text as keys; "\n" is the Enter key.
     */
    public void typeCommand(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The events carry no modifiers. Characters other than newline get VK_UNDEFINED, so
            // handleKey types them into the field, while newline becomes VK_ENTER and can match
            // the keymap; "ab\n" queues 'a', 'b' and Enter.
            queueKey(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED, c));
        }
    }

    /**
     * A java.awt.Color constant such as "red" or "darkGray", else a number for Color.decode.
     */
    public Color xlateColor(String name) {
        try {
            // First looks up a public static Color field by exact name, such as "red" or "RED".
            // Otherwise Color.decode parses forms such as "#FF0000" or "0xff0000"; anything else
            // throws NumberFormatException to the caller.
            return (Color) Color.class.getField(name).get(null);
        } catch (Exception e) {
            return Color.decode(name);
        }
    }

    private void buildWidgets() {
        // The splash is dropped on the first rebuild.
        splash = null;
        // Old widgets and labels are removed, and all of them are recreated from the document.
        panel.removeAll();
        Vector<MFld> fields = doc.fields;
        for (MFld fld : fields) {
            // Token fields with values get a combo box. Date fields get a square "..." button just
            // right of the field when the server has the date chooser feature; a field at column
            // 10 with 8 columns puts it at x = 18 * charWidth. Yes/no fields get a check box.
            if (fld.type == MFld.TOKEN && doc.tokenValues.get(fld) != null) {
                addTokenBox(fld, doc.tokenValues.get(fld));
            } else if (fld.type == MFld.DATE && doc.hasFeature(IOHandler.FEATURE_DATE_CHOOSER)) {
                JButton b = new JButton("...");
                b.setMargin(new Insets(0, 0, 0, 0));
                b.addActionListener(e -> pickDate(fld));
                place(b, new Rectangle((fld.col + fld.cols) * charWidth, fld.row * charHeight, charHeight, charHeight));
            } else if (fld.type == MFld.YESNO) {
                addCheckBox(fld);
            }
        }
        MButton button = doc.button;
        if (button != null) {
            JButton b = new JButton(button.label);
            b.setForeground(buttonFgColor);
            b.setBackground(buttonBgColor);
            b.setMargin(new Insets(0, 0, 0, 0));
            // The button types its command plus Enter, so it goes through the typeahead queue like
            // typed keys.
            b.addActionListener(e -> typeCommand(button.command + "\n"));
            place(b, new Rectangle(button.col * charWidth, button.row * charHeight, button.width * charWidth, charHeight));
        }
        Vector<Display> displays = doc.displays;
        for (int i = 0; displays != null && i < displays.size(); i++) {
            for (AppxLabel label : displays.get(i).labels) {
                // Labels keep their own location and take their preferred size.
                place(label, new Rectangle(label.getLocation(), label.getPreferredSize()));
            }
        }
        panel.revalidate();
        panel.repaint();
    }

    private void addCheckBox(MFld fld) {
        // The yes and no bytes come from the language, or are 'Y' and 'N' when there is none.
        byte yes = doc.langId == null ? (byte) 'Y' : doc.langId.ucsYes;
        byte no = doc.langId == null ? (byte) 'N' : doc.langId.ucsNo;
        JCheckBox box = new JCheckBox();
        box.setBackground(editBg);
        // Checked when the field's first cell holds the yes byte.
        box.setSelected(doc.screen[fld.row][fld.col] == yes);
        box.addActionListener(e -> doc.setField(fld.row, fld.col,
                String.valueOf((char) (box.isSelected() ? yes : no))));
        Rectangle r = cellRect(fld);
        // At least one cell-height wide, so a one-column field still fits the box.
        r.width = Math.max(r.width, charHeight);
        place(box, r);
    }

    private void addTokenBox(MFld fld, Object[] values) {
        JComboBox<Object> box = new JComboBox<>(values);
        // The field's text is clipped at the right edge of the row and trimmed; with 80 columns, a
        // field at column 75 with 10 columns reads 5 cells.
        String current = new String(doc.screen[fld.row], fld.col,
                Math.min(fld.cols, Document.siz.width - fld.col)).trim();
        // Nothing is shown selected when no value matches; if several values match, the last one
        // wins.
        box.setSelectedIndex(-1);
        for (int i = 0; i < values.length; i++) {
            if (String.valueOf(values[i]).trim().equals(current)) {
                box.setSelectedIndex(i);
            }
        }
        // The listener is added after the first selection, so setting that selection writes
        // nothing to the field.
        box.addActionListener(e -> {
            if (box.getSelectedItem() != null) {
                doc.setField(fld.row, fld.col, box.getSelectedItem().toString());
            }
        });
        place(box, cellRect(fld));
    }

    private Rectangle cellRect(MFld fld) {
        return new Rectangle(fld.col * charWidth, fld.row * charHeight, fld.cols * charWidth, charHeight);
    }

    /**
     * Draws the image over r, stretched or repeated.
     */
    private void drawImage(Graphics g, Image img, Rectangle r, boolean scale) {
        if (scale) {
            g.drawImage(img, r.x, r.y, r.width, r.height, null);
            return;
        }
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        // A clipped copy keeps partial tiles at the edges inside r.
        Graphics c = g.create(r.x, r.y, r.width, r.height);
        // An image of unknown or zero size draws nothing, so the loop cannot run forever.
        for (int y = 0; w > 0 && h > 0 && y < r.height; y += h) {
            for (int x = 0; x < r.width; x += w) {
                c.drawImage(img, x, y, null);
            }
        }
        // Only the copy made above is disposed; g stays usable.
        c.dispose();
    }

    /**
     * Whether the key answers the server; otherwise it edits the field or moves the cursor.
     */
    private boolean handleKey(KeyEvent e) {
        int mods = e.getModifiersEx();
        int id = 0;
        // The option key wins over Ctrl, and Ctrl over Shift, so Ctrl+Shift uses keymap 2; with no
        // modifier keymap 0 is used.
        if ((mods & optMask) != 0) {
            id = 3;
        } else if ((mods & InputEvent.CTRL_DOWN_MASK) != 0) {
            id = 2;
        } else if ((mods & InputEvent.SHIFT_DOWN_MASK) != 0) {
            id = 1;
        }
        MKeymap map = doc.keymap == null ? null : doc.keymap.get(id);
        Integer code = map == null ? null : map.codes.get(e.getKeyCode());
        // A keymap hit sends the key code and cursor position with the display and returns true,
        // which stops the typeahead loop.
        if (code != null) {
            doc.display.key = code;
            doc.display.row = doc.cursorRow;
            doc.display.col = doc.cursorCol;
            doc.io.sendShow();
            return true;
        }

        int cols = Document.siz.width;
        // The cursor as a linear index: with 80 columns, row 2 column 5 is 165.
        int pos = doc.cursorRow * cols + doc.cursorCol;
        MFld fld = doc.fieldAt(doc.cursorRow, doc.cursorCol);
        // The first cell of the field under the cursor, or the cursor itself when it is outside
        // any field.
        int start = fld == null ? pos : fld.row * cols + fld.col;
        char c = e.getKeyChar();
        MFld next;
        switch (e.getKeyCode()) {
        case KeyEvent.VK_BACK_SPACE:
            // Backspace works only inside a field and never moves before its first cell; it blanks
            // the previous cell and steps back.
            if (fld != null && pos > start) {
                pos--;
                doc.screen[pos / cols][pos % cols] = (byte) ' ';
            }
            break;
        case KeyEvent.VK_TAB:
            // Tab jumps to the first cell of the next field, and Shift+Tab to the previous one;
            // with no fields the cursor stays.
            next = nextField(start, (mods & InputEvent.SHIFT_DOWN_MASK) != 0);
            if (next != null) {
                pos = next.row * cols + next.col;
            }
            break;
        case KeyEvent.VK_LEFT:
            // The arrows stop at the screen edges; Left at column 0 does not wrap to the row
            // above.
            pos = doc.cursorCol > 0 ? pos - 1 : pos;
            break;
        case KeyEvent.VK_RIGHT:
            pos = doc.cursorCol < cols - 1 ? pos + 1 : pos;
            break;
        case KeyEvent.VK_UP:
            pos = doc.cursorRow > 0 ? pos - cols : pos;
            break;
        case KeyEvent.VK_DOWN:
            pos = doc.cursorRow < Document.siz.height - 1 ? pos + cols : pos;
            break;
        default:
            // Only printable characters (from space up, not 127) typed without Ctrl, Alt or Meta
            // are stored, and only inside a field; the byte cast keeps the low 8 bits.
            if (fld != null && c != KeyEvent.CHAR_UNDEFINED && c >= ' ' && c != 127
                    && (mods & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) == 0) {
                doc.screen[pos / cols][pos % cols] = (byte) c;
                pos++;
                // Typing past the last cell moves on to the next field. For a 5-cell field at 100,
                // typing at 104 gives 105 >= 105; when it is the only field, nextField wraps back
                // to it.
                if (pos >= start + fld.cols) {
                    next = nextField(start, false);
                    pos = next.row * cols + next.col;
                }
            }
        }
        // The cursor is set back from the linear index.
        doc.cursorRow = pos / cols;
        doc.cursorCol = pos % cols;
        return false;
    }

    private void initFont() {
        // The cell width is the width of '0', the height is the line height, and ascent is the
        // baseline offset within a cell.
        font = new Font(fixedFont ? Font.MONOSPACED : Font.SANS_SERIF, Font.PLAIN, 14);
        FontMetrics fm = getFontMetrics(font);
        charWidth = fm.charWidth('0');
        charHeight = fm.getHeight();
        ascent = fm.getAscent();
    }

    /**
     * The field that starts nearest after (or before) pos, wrapping around the screen.
     */
    private MFld nextField(int pos, boolean back) {
        int cols = Document.siz.width;
        MFld best = null;
        MFld wrap = null;
        int sign = back ? -1 : 1;
        for (MFld f : doc.fields) {
            // Multiplying by sign lets one "nearest start beyond pos" test serve both directions.
            int s = (f.row * cols + f.col) * sign;
            if (s > pos * sign && (best == null || s < (best.row * cols + best.col) * sign)) {
                best = f;
            }
            // wrap ends as the first field going forward, or the last going back, and is used when
            // none lies beyond pos. With fields at 10, 50 and 90: forward from 50 gives 90, from
            // 90 it wraps to 10, and back from 10 gives 90. With no fields the result is null.
            if (wrap == null || s < (wrap.row * cols + wrap.col) * sign) {
                wrap = f;
            }
        }
        return best != null ? best : wrap;
    }

    private void paintScreen(Graphics2D g) {
        Rectangle all = new Rectangle(0, 0, panel.getWidth(), panel.getHeight());
        boolean scale = "scale".equals(baseMode);
        if (scaleQuality == 2) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        // The layers are painted back to front, so each overwrites the one before.
        g.setColor(stdBg);
        g.fill(all);
        if (tiles.size() > 0) {
            drawImage(g, tiles.get(0), all, scale);
        }
        Image s = splash;
        if (s != null) {
            if ("scale".equals(splashMode) || "tile".equals(splashMode)) {
                drawImage(g, s, all, "scale".equals(splashMode));
            } else {
                // Any other mode centers the splash; a splash larger than the panel gets negative
                // offsets and is cropped evenly.
                g.drawImage(s, (all.width - s.getWidth(null)) / 2, (all.height - s.getHeight(null)) / 2, null);
            }
        }

        Vector<Display> displays = doc.displays;
        for (int i = 0; displays != null && i < displays.size(); i++) {
            Rectangle b = displays.get(i).getCellBounds();
            Rectangle r = new Rectangle(b.x * charWidth, b.y * charHeight, b.width * charWidth, b.height * charHeight);
            // Display box i uses tile i+1, or windowColor when there are not enough tiles.
            if (i + 1 < tiles.size()) {
                drawImage(g, tiles.get(i + 1), r, scale);
            } else {
                g.setColor(windowColor);
                g.fill(r);
            }
            // A two-pixel frame: outer line in frameFgColor, inner line in frameBgColor.
            g.setColor(frameFgColor);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g.setColor(frameBgColor);
            g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
        }

        int cols = Document.siz.width;
        g.setColor(editBg);
        for (MFld f : doc.fields) {
            // A linear index lets a field that runs past the row's end continue on the next row:
            // with 80 columns, a 4-cell field at column 78 fills 78 and 79, then columns 0 and 1
            // of the next row.
            for (int n = 0, p = f.row * cols + f.col; n < f.cols; n++, p++) {
                g.fillRect(p % cols * charWidth, p / cols * charHeight, charWidth, charHeight);
            }
        }

        g.setFont(font);
        char[] ch = new char[1];
        for (int row = 0; row < Document.siz.height; row++) {
            for (int col = 0; col < cols; col++) {
                long a = doc.attributes[row][col];
                int x = col * charWidth;
                int y = row * charHeight;
                // Bit 0 picks the bold color, and nonzero upper 32 bits give an RGB color, so
                // 0x00FF000000000000 >>> 32 is 0xFF0000, red.
                Color fg = (a & 0x1) != 0 ? boldFgColor : stdFgColor;
                if ((a >>> 32) != 0) {
                    fg = new Color((int) (a >>> 32));
                }
                // Bit 1 fills the cell with the foreground and draws the character in stdBg.
                if ((a & 0x2) != 0) {
                    g.setColor(fg);
                    g.fillRect(x, y, charWidth, charHeight);
                    fg = stdBg;
                }
                g.setColor(fg);
                // Masking with 0xff maps bytes 128 to 255 to chars 128 to 255 instead of negative
                // values.
                ch[0] = (char) (doc.screen[row][col] & 0xff);
                // Zero and blank cells are left undrawn.
                if (ch[0] != 0 && ch[0] != ' ') {
                    g.drawChars(ch, 0, 1, x, y + ascent);
                }
                // Bit 2 draws a line one pixel below the baseline.
                if ((a & 0x4) != 0) {
                    g.drawLine(x, y + ascent + 1, x + charWidth - 1, y + ascent + 1);
                }
            }
        }
        g.setColor(stdFgColor);
        // The cursor is a 2-pixel bar along the bottom of its cell.
        g.fillRect(doc.cursorCol * charWidth, doc.cursorRow * charHeight + charHeight - 2, charWidth, 2);
    }

    /**
     * A date picker for the field; its OK asks the server to format the date into the field.
     */
    private void pickDate(MFld fld) {
        JSpinner spinner = new JSpinner(new SpinnerDateModel());
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
        // Cancel or closing the dialog sends nothing.
        if (JOptionPane.showConfirmDialog(panel, spinner, "Date", JOptionPane.OK_CANCEL_OPTION)
                == JOptionPane.OK_OPTION) {
            // The server gets the date as eight digits: year, month, day.
            String date = new SimpleDateFormat("yyyyMMdd").format(spinner.getValue());
            doc.io.formatDate(fld.row, fld.col, date.getBytes());
        }
    }

    private void place(JComponent c, Rectangle bounds) {
        // Widgets never take the focus, so the keys stay with the screen.
        c.setFocusable(false);
        c.setBounds(bounds);
        panel.add(c);
    }

    /**
     * Queues the key; it is handled at once unless the client is locked.
     */
    private void queueKey(KeyEvent e) {
        // The same interned-literal lock as processTypeaheadBuffer; since Java monitors are
        // reentrant, calling it here does not block.
        synchronized ("syncLock") {
            typeahead.add(e);
            // While the document is locked or has no display, keys just wait in the queue.
            if (!Document.locked && doc.display != null) {
                processTypeaheadBuffer();
            }
        }
    }

    /**
     * The character grid, painted back to front; the widgets and labels are its children.
     */
    private class Screen extends JPanel {
        Screen() {
            // A null layout, so children keep the bounds that place gives them.
            super(null);
            // Focusable so that it receives the keys.
            setFocusable(true);
        }

        public Dimension getPreferredSize() {
            // Grid size times cell size; pack uses it to size the frame.
            return new Dimension(Document.siz.width * charWidth, Document.siz.height * charHeight);
        }

        protected void paintComponent(Graphics g) {
            // super is not called, since paintScreen fills the whole panel first.
            paintScreen((Graphics2D) g);
        }
    }
}
