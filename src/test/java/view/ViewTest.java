/*
 * Drives the client's view end to end against a scripted session. Each test builds a Harness from
 * a script of server commands, starts it with client parameters, and acts through Swing components
 * or synthetic key presses. It then checks the widgets, the document or the matching lines of the
 * session's output. The field h is shared between a test and close, which waits for "done" after
 * the test and then shuts every window.
 */
package view;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.META_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.KeyEvent.CHAR_UNDEFINED;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import debug.AppxDebug;

import doc.Document;

import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import start.Appx;

public class ViewTest {
    /**
     * KS.substring(5) drops the five characters "init\n", so a test can put a features line
     * between init and the attach and keymap that follow.
     */
    private static final String U = "user=u", P = "password=p", KS = "init\nattach\nkeymap 0 ENTER=13\n";
    /**
     * The %s takes the feature mask. Mode 0x1A is 16+8+2, so the wait bit 8 is set and the server
     * serves the client's requests, such as formatdate, until the answer to the show.
     */
    private static final String DATE = "init\nfeatures %s\nattach\nkeymap 0 ENTER=13\nfield 3 5 10 date\nfields\n"
            + "show 0x1A 3 5\nfinish\n";
    /**
     * Stays null in tests that use no harness (titlePlaceholders) or their own local one
     * (localMode), so close then skips the wait.
     */
    private Harness h;

    @AfterEach
    void close() throws Exception {
        // The finally makes windows close even when the wait for "done" fails or times out, so a
        // failing test leaves no frames for the next one to find.
        try {
            if (h != null)
                h.waitFor("done");
        } finally {
            Harness.closeWindows();
        }
    }

    /** The showing button with that text in any window, or null. */
    private static AbstractButton find(Component[] cs, String text) {
        // Depth first over every window and its children; a button must be showing to match, so
        // hidden dialogs and closed menus are passed over, and the first match wins.
        for (Component c : cs) {
            if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            AbstractButton b = c instanceof Container ? find(((Container) c).getComponents(), text) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    private static AbstractButton button(String text) {
        // Polls until the button exists, then searches once more to return it; the text also
        // labels the wait.
        Harness.waitUntil(text, () -> find(Window.getWindows(), text) != null);
        return find(Window.getWindows(), text);
    }

    /**
     * Any failure, such as a log not yet created, reads as empty, so the waitUntil in localMode
     * just keeps polling.
     */
    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }

    /** Without a password the login dialog opens; a wrong password or a refused port keep it with the message. */
    @Test
    void loginDialog() throws Exception {
        // No --user or --password are passed to the client, so the login dialog opens; the session
        // accepts only demo/secret.
        h = new Harness("init\nattach\nfinish\n", "--user", "demo", "--password", "secret");
        h.start();
        JTextField user = Harness.find(JTextField.class, "user"), port = Harness.find(JTextField.class, "port");
        JTextField pass = Harness.find(JTextField.class, "password");
        JLabel status = Harness.find(JLabel.class, "status");
        AbstractButton ok = Harness.find(AbstractButton.class, "ok");
        // Binding port 0 and closing it again yields a port that nothing listens on, so the second
        // login attempt is refused.
        ServerSocket s = new ServerSocket(0);
        int free = s.getLocalPort();
        s.close();
        Harness.onEdt(() -> {
            user.setText("demo");
            pass.setText("bad");
            ok.doClick();
        });
        assertEquals("Incorrect login information", status.getText());
        h.waitFor("login user=demo failed");
        Harness.onEdt(() -> {
            port.setText("" + free);
            pass.setText("secret");
            ok.doClick();
        });
        assertEquals("Connection refused by host", status.getText());
        assertTrue(status.isShowing());
        Harness.onEdt(() -> {
            // h.port is the port the scripted session listens on, so this third attempt gets
            // through.
            port.setText("" + h.port);
            ok.doClick();
        });
        assertFalse(status.isShowing());
        h.waitFor("login user=demo ok");
        // 21x80 is the screen size before any attach parameters change it.
        h.waitFor("attach 21x80");
    }

    /** Keys typed before the show unlocks are replayed after it; long data follows the answer. */
    @Test
    void typeaheadAndLongData() throws Exception {
        // Feature 0x40000 turns on the long data after the answer. The sleep holds back the show,
        // so the keys below are typed while input is still locked.
        h = new Harness("init\nfeatures 0x40000\n" + KS.substring(5) + "field 5 10 8\nfields\nsleep 1500\n"
                + "show 0x1A 5 10\nfinish\n");
        h.start(U, P);
        h.io.addLongData(1, 2, "text");
        h.type("ab\n");
        // No show has been received yet, so the typed keys can only be buffered.
        assertNull(h.doc.display);
        // Typing "ab" into the field at 5,10 leaves the cursor at column 12.
        h.waitFor("answer key=13 row=5 col=12");
        h.waitFor("changed 5,10 \"ab\"");
        h.waitFor("longdata window=1 ttl=2 \"text\"");
    }

    /** A full field moves on; Tab, Shift-Tab, arrows and Backspace; no typing outside fields. */
    @Test
    void cursorKeysInFields() throws Exception {
        // Trace: "abcd" fills the four-wide field at 5,10 and "xy" spills into 7,20. Backspace
        // drops y. Shift-Tab returns to 5,10. Right, Right, Down, Up, Left end at 5,11, where Z
        // replaces b. Tab goes to 7,20, and Left leaves the field at 7,19, where q is not stored.
        h = new Harness(KS + "field 5 10 4\nfield 7 20 6\nfields\nshow 0x1A 5 10\nfinish\n");
        h.start(U, P);
        h.type("abcdxy");
        h.press(KeyEvent.VK_BACK_SPACE, '\b', 0);
        h.press(KeyEvent.VK_TAB, '\t', SHIFT_DOWN_MASK);
        for (int k : new int[] {VK_RIGHT, VK_RIGHT, VK_DOWN, VK_UP, VK_LEFT})
            h.press(k, CHAR_UNDEFINED, 0);
        h.type("Z");
        h.press(KeyEvent.VK_TAB, '\t', 0);
        h.press(VK_LEFT, CHAR_UNDEFINED, 0);
        h.type("q\n");
        h.waitFor("answer key=13 row=7 col=19");
        h.waitFor("changed 5,10 \"aZcd\"");
        h.waitFor("changed 7,20 \"x\"");
    }

    /** Keymap rule: Shift map 1, Ctrl map 2, option (Alt, or Meta by optkey) map 3; unmapped keys don't answer. */
    @Test
    void modifiersPickTheKeymap() throws Exception {
        // Only maps 1 to 3 bind F1, and map 0 does not. Four shows give one per expected answer,
        // and optkey=meta makes Meta the option key.
        h = new Harness(KS + "keymap 1 F1=21\nkeymap 2 F1=22\nkeymap 3 F1=23\n" + "show 0x1A\n".repeat(4) + "finish\n");
        h.start(U, P, "optkey=meta");
        // Expected: none (map 0), none (Alt is not the option key yet), 21 (Shift), 22 (Ctrl), 23
        // (Meta).
        for (int m : new int[] {0, ALT_DOWN_MASK, SHIFT_DOWN_MASK, CTRL_DOWN_MASK, META_DOWN_MASK})
            h.press(KeyEvent.VK_F1, CHAR_UNDEFINED, m);
        Harness.waitUntil("3 answers", () -> answers(h).size() == 3);
        // With the option key cleared, Alt acts as option again and picks map 3, giving the fourth
        // answer, key=23.
        h.view.setOptKey(null);
        h.press(KeyEvent.VK_F1, CHAR_UNDEFINED, ALT_DOWN_MASK);
        h.waitFor("done");
        assertEquals(List.of("key=21", "key=22", "key=23", "key=23"), answers(h));
    }

    private static List<String> answers(Harness h) {
        // Keeps the second word of each answer line, for example "key=21" from "answer key=21
        // row=0 col=0".
        return h.lines().stream().filter(l -> l.startsWith("answer")).map(l -> l.split(" ")[1])
                .collect(Collectors.toList());
    }

    /** With the date-chooser feature a date field gets "..."; OK sends formatdate and SetField fills it. */
    @Test
    void dateChooser() throws Exception {
        // Mask 0x14000 is 0x10000, which sends field types, plus the date-chooser bit that
        // dateScanForcesTheButton leaves out.
        h = new Harness(String.format(DATE, "0x14000"));
        h.start(U, P);
        AbstractButton dots = button("...");
        // The click goes through invokeLater because it opens a chooser dialog that stays up until
        // OK, and this thread must still find that button.
        SwingUtilities.invokeLater(dots::doClick);
        // The OK text comes from the look and feel, so the lookup works in any locale.
        AbstractButton ok = button(UIManager.getString("OptionPane.okButtonText"));
        Harness.onEdt(ok::doClick);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Today's eight digits as yyyy-MM-dd, the form the session sends back in its SetField.
        String set = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        h.waitFor("formatdate 3 5 " + day);
        // The ten cells from column 5 of row 3 are the date field filled by the SetField.
        Harness.waitUntil("set field", () -> new String(h.doc.screen[3], 5, 10).equals(set));
        h.type("\n");
        h.waitFor("changed 3,5 \"" + set + "\"");
    }

    /** The parameter datescan=1 forces the date button when the server's mask lacks the date chooser. */
    @Test
    void dateScanForcesTheButton() throws Exception {
        h = new Harness(String.format(DATE, "0x10000"));
        // Without datescan the mask 0x10000 alone would give no "..." button, as yesNoCheckBox
        // shows.
        h.start(U, P, "datescan=1");
        button("...");
        h.type("\n");
    }

    /** A yes/no field is a check box writing the language's letters; no date feature, no "...". */
    @Test
    void yesNoCheckBox() throws Exception {
        // The lang line gives J/j for yes and N/n for no. The date field is there to show that
        // without the date feature it gets no button.
        h = new Harness("init\nfeatures 0x10000\n" + KS.substring(5) + "lang ENG J j N n\nfield 6 0 8 date\n"
                + "field 4 2 1 yesno\nfields\nshow 0x1A 4 2\nfinish\n");
        h.start(U, P);
        Harness.waitUntil("check box", () -> Harness.find(JCheckBox.class, null) != null);
        JCheckBox box = Harness.find(JCheckBox.class, null);
        Harness.onEdt(box::doClick);
        // Each click writes the upper-case letter into the one-wide field at 4,2: first yes (J),
        // then no (N).
        assertEquals('J', h.doc.screen[4][2]);
        Harness.onEdt(box::doClick);
        assertEquals('N', h.doc.screen[4][2]);
        assertNull(find(Window.getWindows(), "..."));
        h.type("\n");
        h.waitFor("changed 4,2 \"N\"");
    }

    /** A menu item and the server's button type their command and Enter; the menus go with the answer. */
    @Test
    void menuAndButton() throws Exception {
        // One menu with two items and a button at row 10, width 6. Two shows give one answer for
        // the menu item and one for the button.
        h = new Harness(KS + "field 2 0 6\nfields\nmenu 1 File F Open=op Quit=qu\nbutton 10 0 6 Go go\n"
                + "show 0x1A 2 0\nshow 0x1A 2 0\nfinish\n");
        h.start(U, P);
        JMenuBar bar = h.view.menuBar;
        Harness.waitUntil("menu", () -> bar.getMenuCount() == 1);
        JMenu m = bar.getMenu(0);
        assertEquals("File", m.getText());
        assertEquals(2, m.getItemCount());
        Harness.onEdt(m.getItem(0)::doClick);
        // The item typed "op" into the field at 2,0, leaving the cursor at column 2, then Enter.
        h.waitFor("answer key=13 row=2 col=2");
        h.waitFor("changed 2,0 \"op\"");
        // The menus from the answered screen are removed.
        Harness.waitUntil("menus reset", () -> bar.getMenuCount() == 0);
        Harness.onEdt(button("Go")::doClick);
        h.waitFor("changed 2,0 \"go\"");
    }

    /** With mode=local the pathname command runs with -x=localhost:PORT and the client serves the session it opens. */
    @Test
    void localMode() throws Exception {
        // This harness's own script only finishes. The session under test is the one the pathname
        // command starts with -x=localhost:PORT, logging to local.log.
        Harness l = new Harness("finish\n");
        Path script = l.dir.resolve("local.txt"), log = l.dir.resolve("local.log");
        Files.writeString(script, "init\nattach\nfinish\n");
        l.start("mode=local", "pathname=" + Path.of(System.getProperty("java.home"), "bin", "java") + " -cp "
                + Path.of("target/classes").toAbsolutePath() + " server.ScriptedServer --log " + log + " " + script);
        // Waits both for the launched session's "done" in its log and for the client's document to
        // see finish.
        Harness.waitUntil("local session", () -> read(log).contains("done") && l.doc.finish);
        // Version 4 is the launched session's default, since no --version is passed.
        assertTrue(read(log).contains("init version=4"));
        assertTrue(read(log).contains("attach 21x80"));
    }

    /** Title placeholders ignore case, replace the first match only, and a null value gives a blank. */
    @Test
    void titlePlaceholders() throws Exception {
        // Empty parameters: with no title the default "APPX" is used.
        AppxMain.params = new Hashtable<String, String>();
        assertEquals("APPX", AppxMain.formatTitle());
        AppxMain.params.put("title", "$(HOST):$(port) $(user)|$(Pid) $(pathname) $(host)");
        AppxMain.host = "srv";
        AppxMain.port = 0;
        AppxMain.user = null;
        AppxMain.path = "/p";
        AppxMain.setServerPid("42");
        // Trace: $(HOST) matches host without regard to case, giving "srv". Port 0 and the null
        // user each give one blank, so three spaces with the separator. $(Pid) gives 42, and the
        // second $(host) stays because only the first match is replaced.
        assertEquals("srv:   |42 /p $(host)", AppxMain.formatTitle());
        // Clears the static pid so it does not leak into later tests.
        AppxMain.setServerPid(null);
    }

    /** Colours, rows/cols, font, splash/smode and tile1/bmode reach the view and the session. */
    @Test
    void appearanceParameters() throws Exception {
        h = new Harness("init\nattach\nfinish\n");
        Path tile = h.dir.resolve("tile.png");
        // A 4x4 PNG serves as both the splash and the tile image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", tile.toFile());
        h.start(U, P, "colorStdFg=red", "colorWindowBg=#123456", "rows=10", "cols=40", "font=prop",
                "splash=" + tile, "smode=scale", "tile1=" + tile, "bmode=scale");
        h.waitFor("attach 10x40");
        // Document.siz holds cols as width and rows as height, from rows=10 and cols=40.
        assertEquals(new Dimension(40, 10), Document.siz);
        assertEquals(Color.red, h.view.stdFgColor);
        assertEquals(new Color(0x123456), h.view.windowColor);
        assertFalse(h.view.fixedFont);
        // Reads the view's fields by name; tile1 gave one tile, and smode and bmode both gave
        // "scale".
        assertEquals(1, ((Vector<?>) Harness.get(h.view, "tiles")).size());
        assertEquals(List.of("scale", "scale"),
                List.of(Harness.get(h.view, "splashMode"), Harness.get(h.view, "baseMode")));
        // addTile succeeds for an existing image and fails for a file that does not exist.
        assertTrue(h.view.addTile(tile.toString()));
        assertFalse(h.view.addTile(h.dir.resolve("none.png").toString()));
    }

    /** An applet with embed=1 holds the view, colorAppletBg paints it, the end clears connected. */
    @Test
    void appletEmbedsTheView() throws Exception {
        // The sleep keeps the session open while the applet checks run.
        h = new Harness("init\nattach\nsleep 1000\nfinish\n");
        Map<String, String> p = Map.of("host", "127.0.0.1", "port", "" + h.port, "user", "u", "password", "p",
                "cache", h.dir.toString(), "embed", "1", "colorAppletBg", "red");
        Appx a = h.applet;
        // The stub answers getParameter from the map p; every other stub method returns null.
        a.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
                (o, m, args) -> m.getName().equals("getParameter") ? p.get(args[0]) : null));
        AppxDebug.debugCaptureSystem = false;
        // connected is static, so it is cleared first to prove this start sets it.
        Appx.connected = false;
        a.init();
        a.start();
        assertTrue(Appx.connected);
        CharView v = null;
        for (Window w : Window.getWindows())
            if (w instanceof CharView && ((CharView) w).applet == a)
                v = (CharView) w;
        // With embed=1 the view's frame stays hidden and its content moves to the applet, which
        // also takes its menu bar.
        assertFalse(v.isShowing());
        assertEquals(0, v.getContentPane().getComponentCount());
        assertEquals(1, a.getContentPane().getComponentCount());
        assertSame(v.menuBar, a.getJMenuBar());
        assertEquals(Color.red, a.getBackground());
        h.waitFor("done");
        // After finish the applet sets connected back to false.
        Harness.waitUntil("applet stopped", () -> !Appx.connected);
    }
}
