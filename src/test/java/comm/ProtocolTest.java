/*
 * Drives the client through whole sessions against the scripted server from Harness and checks
 * protocol handling end to end. Each test writes a script of server commands, starts the client,
 * then waits for lines in the server log or for state in the client's Document, view and
 * IOHandler. The helpers wrap the common waits: session starts with a default login, nextShow
 * waits for a fresh unlocked show, and ended waits for the comm loop to stop. After each test the
 * windows are closed and the static debug flags cleared, since every test in the JVM shares them.
 */
package comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import debug.AppxDebug;

import doc.Document;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import view.Harness;

public class ProtocolTest {
    @AfterEach
    void close() {
        Harness.closeWindows();
        AppxDebug.debugMask = 0;
        AppxDebug.debugCountBytes = false;
    }

    /**
     * Without explicit parameters the client gets user u and password p, so both are present.
     */
    private static Harness session(String script, String... params) throws Exception {
        return new Harness(script).start(params.length > 0 ? params : new String[] {"user=u", "password=p"});
    }

    /** Waits for a show other than prev that has unlocked the client. */
    private static TShow nextShow(Harness h, TShow prev) {
        // Comparing identity with prev stops the same show from being returned twice when
        // consecutive shows are awaited.
        Harness.waitUntil("show", () -> h.io.show != prev && !Document.locked);
        return h.io.show;
    }

    /** Waits until the comm thread has left its loop (AppxMain.run drops the view at the end). */
    private static void ended(Harness h) {
        Harness.waitUntil("session end", () -> h.doc.finish && Harness.get(h.main, "view") == null);
    }

    /** UpdateScreen, UpdateAttribute, UpdateExtendedAttribute and a Show reach doc and are painted. */
    @Test
    void screenUpdatesArePainted() throws Exception {
        Harness h = session("init\nattach\nkeymap 0 ENTER=13\ntext 2 0 ##W##\nupdate\nattr 2 0 5 1\n"
                + "extattr 2 0 5 0x12AB34\nshow 0xE 2 0\nfinish\n");
        nextShow(h, null);
        assertEquals("##W##", new String(h.doc.screen[2], 0, 5));
        // The extended colour sits in the high 32 bits of the cell's attribute and the plain
        // attribute in the low bits: 0x12AB34 << 32 | 1. Column 5 is outside the five-column run,
        // so it stays 0.
        assertEquals(0x12AB34L << 32 | 1, h.doc.attributes[2][0]);
        assertEquals(0L, h.doc.attributes[2][5]);
        BufferedImage[] img = new BufferedImage[1];
        // Painting runs on the event thread into an off-screen image the size of the content pane.
        Harness.onEdt(() -> {
            img[0] = new BufferedImage(h.view.getContentPane().getWidth(), h.view.getContentPane().getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img[0].createGraphics();
            h.view.getContentPane().paint(g);
            g.dispose();
        });
        boolean found = false;
        // Scans the pixels, masking off alpha, until one carries exactly the extended colour.
        for (int y = 0; y < img[0].getHeight() && !found; y++)
            for (int x = 0; x < img[0].getWidth() && !found; x++)
                found = (img[0].getRGB(x, y) & 0xFFFFFF) == 0x12AB34;
        assertTrue(found, "extended attribute colour painted");
        h.type("\n");
        // Enter was mapped to 13 by the keymap line, and the cursor is still at row 2, column 0
        // from the show.
        h.waitFor("answer key=13 row=2 col=0");
    }

    /** UpdateAttribute (22) keeps the extended bits and replaces the low ones, -1 keeps a cell, row height-4 loses 0x100; v2 sends shorts. */
    @ParameterizedTest
    @ValueSource(ints = {4, 2})
    void attributeMasks(int version) throws Exception {
        // --version goes to the server, which then uses protocol version 4 or 2 in init.
        Harness h = new Harness("init\nattach\nextattr 2 0 3 0x123456\nattr 2 0 2 0x101\nattr 2 1 1 4\n"
                + "attr 17 0 1 0x105\nping\nfinish\n", "--version", String.valueOf(version));
        h.start("user=u", "password=p");
        h.waitFor("init version=" + version);
        ended(h);
        long ext = 0x123456L << 32;
        // Columns 0 and 1 got 0x101 over the extended colour, which stays in the high half.
        assertEquals(ext | 0x101, h.doc.attributes[2][0]);
        // Column 1 then got attr 4, which replaces the low bits again.
        assertEquals(ext | 4, h.doc.attributes[2][1]);
        // Column 2 was covered only by extattr, so only the extended part is set; column 3 was
        // touched by neither.
        assertEquals(ext, h.doc.attributes[2][2]);
        assertEquals(0L, h.doc.attributes[2][3]);
        // Row 17 is the default 21 rows minus 4, so 0x105 loses 0x100 and keeps 5.
        assertEquals(5L, h.doc.attributes[17][0]);
    }

    /** Compare mode 0x20 ignores the last 3 rows and compares with doc.cache; save mode 0x40 fills it. */
    @Test
    void compareAndSaveModes() throws Exception {
        Harness h = session("init\nattach\nkeymap 0 ENTER=13\nfield 18 0 5\nfields\nshow 0x2A 18 0\n"
                + "field 5 0 5\nfields\nshow 0x6A 5 0\nshow 0x2A 5 0\nfinish\n");
        // 0x2A carries the compare bit 0x20, and the field sits on row 18, inside the last three
        // of 21 rows.
        TShow s = nextShow(h, null);
        h.type("ab\n");
        assertFalse(s.success, "a change in the last 3 rows only");
        // 0x6A adds the save bit 0x40 to the compare bit, so this show both compares and fills
        // doc.cache; its field is on row 5.
        s = nextShow(h, s);
        h.type("cd\n");
        assertTrue(s.success, "a change above them");
        // The field is 5 wide, so the typed "cd" is padded with three blanks.
        assertEquals("cd   ", new String(h.doc.cache[5], 0, 5));
        // The third show compares against the screen saved above, and typing only Enter leaves it
        // equal.
        s = nextShow(h, s);
        h.type("\n");
        assertFalse(s.success, "nothing changed since the saved screen");
        h.waitFor("done");
    }

    /** A field with 0 columns ends the list; the fields after it are not added. */
    @Test
    void fieldListEndsAtZeroCols() throws Exception {
        // 4 fields + the server's end block after the marker = 30 bytes, read as 6 empty commands (0)
        Harness h = session("init\nattach\nfield 5 10 8\nfield 6 0 0\nfield 7 1 4\nfield 8 0 4\nfield 9 1 4\n"
                + "field 0 1 4\nfields\nping\nfinish\n");
        h.waitFor("ping status");
        ended(h);
        // The zero-column field on row 6 ends the list, so only the first field, at column 10,
        // remains.
        assertEquals(1, h.doc.fields.size());
        assertEquals(10, h.doc.fields.get(0).col);
    }

    /** Download (71) and upload (73) of a named file in the working folder; a name outside it is asked for. */
    @Test
    void filesGoBothWays(@TempDir Path outside) throws Exception {
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        // tmp is made under target, relative to the working folder, so transfers there are
        // allowed; outside is a JUnit temp folder elsewhere.
        Path tmp = Files.createTempDirectory(Path.of("target"), "files");
        Path src = tmp.resolve("src.bin"), got = tmp.resolve("got.bin"), up = tmp.resolve("up.bin");
        Path far = outside.resolve("far.bin");
        Files.write(src, data);
        Files.write(far, data);
        // In script order: a download and an upload inside the folder, then a download to outside
        // and an upload from outside, each of which makes the client ask with a file chooser.
        Harness h = session("init\nattach\ndownload " + src + " " + got + "\nupload " + got + " " + up + "\ndownload "
                + src + " " + outside.resolve("new.bin") + "\nupload " + far + " " + tmp.resolve("far.bin") + "\nfinish\n");
        assertEquals("download " + got + " 5000 ok", h.waitFor("download "));
        assertEquals("upload " + got + " 5000 ok", h.waitFor("upload "));
        // The downloaded copy and the re-uploaded copy both match the 5000 random bytes.
        assertArrayEquals(data, Files.readAllBytes(got));
        assertArrayEquals(data, Files.readAllBytes(up));
        // The two refused transfers come in script order, each with its own chooser; cancelling it
        // makes the server log a failed transfer of 0 bytes.
        for (String refused : new String[] {"download - 0 failed", "upload - 0 failed"}) {
            Harness.waitUntil("file chooser", () -> Harness.find(JFileChooser.class, null) != null);
            Harness.onEdt(() -> Harness.find(JFileChooser.class, null).cancelSelection());
            h.waitFor(refused);
        }
        // The cancelled download created nothing outside.
        assertFalse(Files.exists(outside.resolve("new.bin")));
    }

    /** Create, invoke (also a missing method), destroy, and an object event from fireObjectEvent. */
    @Test
    void clientObjects() throws Exception {
        // The client creates a StringBuilder from "abc" as handle 1; in the server log "s:" and
        // "i:" mark string and int values.
        Harness h = session("init\ncreate java.lang.StringBuilder s:abc\ninvoke 1 append s:de\ninvoke 1 length\n"
                + "invoke 1 nosuch\ndestroy 1\ninvoke 1 length\nevent\nfinish\n");
        // All four invoke replies must be in the log before their order is checked.
        Harness.waitUntil("invokes", () -> h.lines().stream().filter(l -> l.startsWith("invoke")).count() == 4);
        assertEquals("create handle=1 error=0", h.waitFor("create"));
        // The first 14 characters, "invoke error=N", give each reply's status in order: append and
        // length succeed, the unknown method and the call after destroy fail.
        Object[] inv = h.lines().stream().filter(l -> l.startsWith("invoke")).map(l -> l.substring(0, 14)).toArray();
        assertArrayEquals(new Object[] {"invoke error=0", "invoke error=0", "invoke error=1", "invoke error=1"}, inv);
        assertTrue(h.lines().contains("invoke error=0 result=s:abcde"));
        assertTrue(h.lines().contains("invoke error=0 result=i:5"));
        // The client sends this event itself, not in reply to a script line, and the server logs
        // the same handle and error.
        h.io.fireObjectEvent(7, 3);
        h.waitFor("event handle=7 error=3");
        h.waitFor("done");
    }

    /** ProcId, SetField (blank-padded), ping, and Finish ends the client. */
    @Test
    void setFieldProcIdFinish() throws Exception {
        // The six X's prefill the screen so the padding shows: setfield writes "hi" into the
        // 6-column field at row 3, column 4.
        Harness h = session("init\nattach\ntext 3 4 XXXXXX\nupdate\nprocid 4711\nfield 3 4 6\nfields\n"
                + "setfield 3 4 hi\nping\nfinish\n");
        h.waitFor("ping status");
        ended(h);
        assertEquals("4711", h.doc.procId);
        assertEquals("hi    ", new String(h.doc.screen[3], 4, 6));
        // After Finish the IOHandler reports that it is no longer connected.
        assertFalse(h.io.connected());
    }

    /** A dropped connection shows "Connection to server lost!"; Close ends the client. */
    @Test
    void lostConnection() throws Exception {
        Harness h = session("init\nattach\ndrop\n");
        JDialog[] d = new JDialog[1];
        // The window scan repeats until the error dialog is showing.
        Harness.waitUntil("lost dialog", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Communication Error".equals(((JDialog) w).getTitle()))
                    d[0] = (JDialog) w;
            return d[0] != null;
        });
        assertTrue(Harness.find(d[0], JLabel.class, null).getText().startsWith("Connection to server lost!"));
        // Clicking the dialog's button lets the session end, which AppxMain.run marks by dropping
        // the view.
        Harness.onEdt(() -> Harness.find(d[0], JButton.class, null).doClick());
        Harness.waitUntil("session end", () -> Harness.get(h.main, "view") == null);
    }

    /** Designer calls reach the server while it waits for the answer. */
    @Test
    void designerCalls() throws Exception {
        // The designer calls below are made while the client sits at the show waiting for the
        // user.
        Harness h = session("init\nfeatures 0x20000\nattach\nkeymap 0 ENTER=13\nshow 0xA\nfinish\n");
        nextShow(h, null);
        h.io.addImageItem("img.png", "pic", 3, 4);
        h.io.moveImageItem(1, 2, 3, 4);
        h.io.resizeImageItem(1, 2, 3, 4, 5, 6);
        h.io.deferEdit(1, 2, 3, 4, 5);
        h.io.sendGuiEditCmd(1, 2, 3, 4, 5, 6, 7, 8, "a", "b");
        assertEquals("additem \"img.png\" \"pic\" 3 4", h.waitFor("additem"));
        assertEquals("moveitem 1 2 3 4", h.waitFor("moveitem"));
        assertEquals("resizeitem 1 2 3 4 5 6", h.waitFor("resizeitem"));
        assertEquals("deferedit 1 2 3 4 5", h.waitFor("deferedit"));
        // The server logs each call with its arguments in order and its strings quoted.
        assertEquals("guiedit 1 2 3 4 5 6 7 8 \"a\" \"b\"", h.waitFor("guiedit"));
        h.type("\n");
        h.waitFor("answer key=13");
    }

    /** The parameter debug=0x40 turns on byte counting and the counting streams count what is read. */
    @Test
    void debugCountsBytes() throws Exception {
        // totalBytesRead is static and may already hold bytes from earlier tests, so only its
        // growth is checked.
        int before = AppxDebug.totalBytesRead;
        Harness h = session("init\nattach\nsleep 200\nfinish\n", "user=u", "password=p", "debug=0x40");
        assertEquals(0x40, AppxDebug.debugMask);
        assertTrue(AppxDebug.debugCountBytes);
        ended(h);
        assertTrue(AppxDebug.totalBytesRead > before);
    }

    /** The mask is decimal, 0 octal or 0x hex, "0" stays 0; bad text keeps the mask. */
    @Test
    void debugMaskForms() throws Exception {
        // Each pair is the parameter text and the expected mask: "017" is octal 15, "0x1F" is 31,
        // and "abc" and "0x" do not parse, so the 3 set beforehand remains.
        String[][] cases = {{"10", "10"}, {"017", "15"}, {"0x1F", "31"}, {"0", "0"}, {"abc", "3"}, {"0x", "3"}};
        for (String[] c : cases) {
            AppxDebug.debugMask = 3;
            Harness h = session("sleep 200\nfinish\n", "user=u", "password=p", "debug=" + c[0]);
            assertEquals(Integer.parseInt(c[1]), AppxDebug.debugMask, c[0]);
            // None of these masks has bit 0x40, so byte counting stays off.
            assertFalse(AppxDebug.debugCountBytes, c[0]);
            ended(h);
        }
    }

    /** The log capture writes System.err to appxlog.txt; CONSOLE_LOGGING echoes it. */
    @Test
    void logCapture() throws Exception {
        // System.out, System.err and the capture flag are saved so the finally block can restore
        // them for later tests.
        PrintStream out = System.out, err = System.err;
        boolean capture = AppxDebug.debugCaptureSystem;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream consoleStream = new PrintStream(console, true);
        Path file = Path.of("appxlog.txt");
        try {
            // System.err is swapped for an in-memory stream first, so the console echo can be read
            // back and the capture wraps this stream.
            System.setErr(consoleStream);
            AppxDebug.debugCaptureSystem = true;
            AppxDebug.debugMask = AppxDebug.CONSOLE_LOGGING;
            AppxDebug.startSystemLog();
            System.err.print("echoed-");
            // With the mask cleared, later output goes only to the file.
            AppxDebug.debugMask = 0;
            System.err.print("quiet");
            AppxDebug.stopSystemLog();
            // stopSystemLog puts back the stream that was System.err when the capture started.
            assertSame(consoleStream, System.err);
            // The file holds both pieces; the console holds only the one written while
            // CONSOLE_LOGGING was set.
            assertTrue(Files.readString(file).contains("echoed-quiet"));
            assertTrue(console.toString().contains("echoed-"));
            assertFalse(console.toString().contains("quiet"));
        } finally {
            System.setOut(out);
            System.setErr(err);
            AppxDebug.debugCaptureSystem = capture;
            // appxlog.txt lands in the working folder, so it is removed after the test.
            Files.deleteIfExists(file);
        }
    }
}
