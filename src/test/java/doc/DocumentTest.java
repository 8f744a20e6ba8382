/*
 * Checks the client's document-side caches and lists: token fields and the token disk cache,
 * resource images in memory and on disk, app, file and field choosers, load URL handling, and the
 * byte readers TResource and TAppList. The session tests run the scripted server through Harness
 * and read Document, view and the server log. The last few tests build Document, IOHandler or a
 * reader directly and feed it files or bytes, with no server. The helpers wait for a combo or a
 * chooser, answer the chooser on the event thread, and read the 8-column field at row 5, column 10
 * that several scripts declare.
 */
package doc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import comm.IOHandler;
import comm.TAppList;
import comm.TResource;
import comm.msg.MToken;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import view.AppxLabel;
import view.Harness;

public class DocumentTest {
    static final String IMG = "AP.1.IMG.0,1.2.3,logo";

    @AfterEach
    void close() {
        Harness.closeWindows();
    }

    /**
     * Writes a blank square PNG whose sides are size pixels, so tests can tell versions of an
     * image apart by icon width.
     */
    static void png(Path file, int size) throws Exception {
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
    }

    static void end(Harness h) {
        // Waits for the scripted end, then for the client to drop its view.
        h.waitFor("done");
        Harness.waitUntil("session end", () -> Harness.get(h.main, "view") == null);
    }

    static String field(Harness h) {
        return new String(h.doc.screen[5], 10, 8);
    }

    static JComboBox<?> combo() {
        Harness.waitUntil("combo", () -> Harness.find(JComboBox.class, null) != null);
        // Flushes queued event-thread work so the combo's items are filled before it is returned.
        Harness.onEdt(() -> {});
        return Harness.find(JComboBox.class, null);
    }

    /** Answers the list chooser with the entry whose text starts with the id. */
    static void pick(String id) {
        Harness.waitUntil("chooser", () -> Harness.find(JOptionPane.class, null) != null);
        Harness.onEdt(() -> {
            JOptionPane pane = Harness.find(JOptionPane.class, null);
            JComboBox<?> box = Harness.find(pane, JComboBox.class, null);
            // The trailing space keeps an id from matching a longer id that starts with it.
            for (int i = 0; i < box.getItemCount(); i++)
                if (box.getItemAt(i).toString().startsWith(id + " "))
                    box.setSelectedIndex(i);
            // The button is found by component name inside the pane.
            JButton ok = Harness.find(pane, JButton.class, "OptionPane.button");
            assertEquals("OK", ok.getText());
            ok.doClick();
        });
    }

    /** Token field gets a combo of the server's values; the next session reads the disk cache. */
    @Test
    void tokenFieldUsesServerThenDiskCache() throws Exception {
        String script = "init\nfeatures 0x10000\nattach\nkeymap 0 ENTER=13\ntoken 7 A|B|C\n"
                + "field 5 10 8 token 7 AP.1.CID.SIG\nfields\nshow 0x1A 5 10\nfinish\n";
        Harness h = new Harness(script).start("user=u", "password=p");
        // The client asks the server for token group 7 before the combo is filled.
        h.waitFor("token request group=7");
        JComboBox<?> box = combo();
        assertEquals(List.of("A", "B", "C"), List.of(box.getItemAt(0), box.getItemAt(1), box.getItemAt(2)));
        Harness.onEdt(() -> box.setSelectedItem("B"));
        // Choosing B writes it into the field, blank-padded to 8 columns.
        assertEquals("B       ", field(h));
        h.type("\n");
        h.waitFor("changed 5,10 \"B\"");
        end(h);

        // The second session uses the first session's temp folder as its cache, where the token
        // list was stored.
        Harness h2 = new Harness(script).start("user=u", "password=p", "cache=" + h.dir);
        assertEquals(3, combo().getItemCount());
        h2.type("\n");
        end(h2);
        // No token request reached the server the second time.
        assertFalse(h2.lines().stream().anyMatch(l -> l.startsWith("token request")));
    }

    /** Box labels with text and a server image, cached on disk and asked for once. */
    @Test
    void boxLabelsWithTextAndImage() throws Exception {
        Path png = Files.createTempDirectory("img").resolve("logo.png");
        png(png, 2);
        // The box holds a text item "Hello" and an image item naming IMG, and the same box is sent
        // with both shows.
        String box = "box 2 2 30 6\nitem 1 1 10 1 Hello -\nitem 2 1 4 2 - " + IMG + "\n";
        Harness h = new Harness("init\nfeatures 0x10000\nattach\nkeymap 0 ENTER=13\nresource AP.1.IMG " + png
                + "\n" + box + "show 0x1A\n" + box + "show 0x1A\nfinish\n");
        h.start("user=u", "password=p");
        Harness.waitUntil("unlocked", () -> !Document.locked);
        Vector<AppxLabel> labels = h.doc.displays.get(0).labels;
        assertEquals("Hello", labels.get(0).getText());
        assertEquals(2, labels.get(1).getIcon().getIconWidth());
        // The image is stored under the host's resources folder, in a file named from the
        // resource's name.
        assertTrue(Files.exists(h.dir.resolve(".appx/cache/127.0.0.1/resources/ap 1 img     .dat")));
        h.type("\n");
        h.waitFor("answer key=13");
        // The second show replaces the labels vector, so identity tells it from the first.
        Harness.waitUntil("second show", () -> !Document.locked && h.doc.displays.get(0).labels != labels);
        assertEquals(2, h.doc.displays.get(0).labels.get(1).getIcon().getIconWidth());
        h.type("\n");
        end(h);
        // A single request shows that the second show used the cached copy.
        assertEquals(1, h.lines().stream().filter(l -> l.startsWith("resource request")).count());
    }

    /** Requested app, file and field lists (short names padded) and pushed ones; the chosen id goes to the field. */
    @Test
    void listChoiceIsWrittenAtTheCursor() throws Exception {
        // The script offers requested app, file and field lists, and after Enter pushes a file
        // list and a field list with sendfiles and sendfieldnames.
        Harness h = new Harness("init\nattach\nkeymap 0 ENTER=13\nfield 5 10 8\nfields\n"
                + "apps ABC=Accounts XYZ=Other\nfiles CUSTOMER=Customers ORDERS=Orders\n"
                + "fieldnames AMOUNT=Amount NAME=Name\nshow 0x1A 5 10\nsendfiles\nsendfieldnames\nfinish\n");
        h.start("user=u", "password=p");
        Harness.waitUntil("unlocked", () -> !Document.locked);
        h.io.getAppList();
        h.waitFor("applist request");
        pick("XYZ");
        // The chosen app id XYZ goes into the 8-column field, padded with blanks.
        Harness.waitUntil("app id", () -> field(h).equals("XYZ     ") && !Document.locked);
        h.io.getFileList("AP");
        h.waitFor("filelist request ap=AP");
        pick("CUSTOMER");
        h.io.getFieldList("AP", "ORDERS");
        h.waitFor("fieldlist request ap=AP file=ORDERS");
        pick("AMOUNT");
        Harness.waitUntil("field id", () -> field(h).equals("AMOUNT  ") && !Document.locked);
        // Enter sends the screen back; the server then pushes the file list and the field list,
        // which are answered without any request.
        h.type("\n");
        h.waitFor("changed 5,10 \"AMOUNT\"");
        pick("ORDERS");
        Harness.waitUntil("file id", () -> field(h).equals("ORDERS  "));
        pick("NAME");
        Harness.waitUntil("field id", () -> field(h).equals("NAME    "));
        end(h);
    }

    /** Load URL goes to the applet's showDocument, else (no applet) to the shell command. */
    @Test
    void loadUrlUsesAppletThenShell() throws Exception {
        Path touched = Files.createTempDirectory("url").resolve("touched");
        Harness h = new Harness("init\nattach\nloadurl http://127.0.0.1/page\nsleep 1500\nloadurl "
                + touched + "\nfinish\n");
        Vector<Object> shown = new Vector<>();
        // The proxy serves as both stub and context: getAppletContext returns the proxy itself,
        // showDocument records its URL, methods returning boolean give false and the rest null.
        h.applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (p, m, a) -> {
                    if (m.getName().equals("showDocument"))
                        shown.add(a[0]);
                    return m.getName().equals("getAppletContext") ? p : m.getReturnType() == boolean.class ? false : null;
                }));
        // shell=touch makes the second loadurl run touch on its path.
        h.start("user=u", "password=p", "shell=touch");
        Harness.waitUntil("showDocument", () -> !shown.isEmpty());
        assertEquals("http://127.0.0.1/page", shown.get(0).toString());
        // The script delays the second loadurl by 1500 ms; clearing the view's applet before then
        // sends it to the shell instead.
        h.view.applet = null;
        Harness.waitUntil("shell ran", () -> Files.exists(touched));
        end(h);
        // The shell path did not go through showDocument.
        assertEquals(1, shown.size());
    }

    /** Per-host cache folders; flushMemoryCache reloads images from their disk files. */
    @Test
    void cacheFoldersAndFlush() throws Exception {
        Harness h = new Harness("init\nattach\nfinish\n").start("user=u", "password=p");
        end(h);
        // The per-host folder is named after the address the client connected to.
        Path host = h.dir.resolve(".appx/cache/127.0.0.1");
        assertTrue(Files.isDirectory(host.resolve("tokens")));
        Path img = host.resolve("resources/ap 1 img     .dat");
        // Writes a 2-pixel image straight into the cache file for IMG, with no server involved.
        png(img, 2);
        ResourceCache rc = h.doc.resourceCache;
        assertEquals(2, rc.getImageResource(h.view, IMG, 1f, 1f, ' ').getWidth(null));
        png(img, 3);
        // The memory copy is still served after the file was replaced with a 3-pixel image.
        assertEquals(2, rc.getImageResource(h.view, IMG, 1f, 1f, ' ').getWidth(null));
        rc.flushMemoryCache();
        assertEquals(3, rc.getImageResource(h.view, IMG, 1f, 1f, ' ').getWidth(null));
    }

    /** Token cache file: a good file is used; another signature or a short file is not. */
    @Test
    void tokenCacheFileChecks() throws Exception {
        Path dir = Files.createTempDirectory("tok");
        Globals g = new Globals();
        // Token cache files live directly in this folder, and the path must end with a separator.
        g.tokenCachePath = dir + File.separator;
        Document doc = new Document(80, 21, g);
        int[] asked = {0};
        // Counts calls to getToken, so the test can see when a lookup falls back to the server.
        new IOHandler(doc, null, g) {
            public MToken getToken(int group, int start, int end) {
                asked[0]++;
                return null;
            }
        };
        Path file = dir.resolve("ap1cid");
        // The file, named from the lowercase parts, starts with a header of those parts, the
        // signature and the count 2, then one element per line; "A " comes back trimmed.
        Files.writeString(file, "ap,1,cid,sig,2\nA \nB\n");
        assertArrayEquals(new Object[] {"A", "B"}, doc.tokenCache.getTokenElementsArray("AP", "1", "CID", "SIG", 1));
        assertEquals(0, asked[0]);
        Files.writeString(file, "ap,1,cid,old,2\nA\nB\n");
        // A different signature in the header rejects the file, so the lookup returns null and
        // asks the server once.
        assertNull(doc.tokenCache.getTokenElementsArray("AP", "1", "CID", "SIG", 2));
        assertEquals(1, asked[0]);
        Files.writeString(file, "ap,1,cid,sig,3\nA\nB\n");
        // The header promises 3 elements but only 2 lines follow, so loading fails.
        assertFalse(new TokenCacheEntry(3, "AP", "1", "CID", "SIG", doc.tokenCache).loadFromCache());
    }

    static DataInputStream bytes(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /** TResource: a reply whose name holds '/' is skipped (no file, no data), the stream stays in step. */
    @Test
    void resourceNameWithSlashIsSkipped() throws Exception {
        Path dir = Files.createTempDirectory("res"), sub = Files.createDirectory(dir.resolve("sub"));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Two replies share one stream, a name holding '/' and a plain one, each followed by the
        // same bytes.
        for (String name : new String[] {"../x     evil", "ok x     good"}) {
            d.writeBytes(name);
            d.write(new byte[] {0, 3, 0, 0, 0, 0, 2, 7, 9});
        }
        DataInputStream din = bytes(b);
        DataOutputStream dout = new DataOutputStream(new ByteArrayOutputStream());
        String path = sub + File.separator;
        // Both readers share din, so the second starts where the first stopped and gets its data
        // only if the first consumed its whole reply.
        TResource bad = new TResource("ok.x.good.0", "1.2.3", path) {{ setStreams(din, dout); }};
        bad.start();
        assertNull(bad.getResource());
        // The folder above sub holds only sub, so nothing was written outside it.
        assertEquals(List.of("sub"), Files.list(dir).map(p -> p.getFileName().toString()).toList());
        TResource good = new TResource("ok.x.good.0", "1.2.3", path) {{ setStreams(din, dout); }};
        good.start();
        assertArrayEquals(new byte[] {7, 9}, Files.readAllBytes(Path.of(good.getResource())));
        // The resource file is the reply name plus .dat in the given folder.
        assertEquals(path + "ok x     good.dat", good.getResource());
    }

    /** App list: an entry whose first ap byte is 0 ends it; what follows is not read. */
    @Test
    void appListEndsAtZeroAp() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("ABC");
        d.writeShort(3);
        d.writeBytes("One");
        // The zero bytes start an entry whose first ap byte is 0, which ends the list.
        d.write(new byte[5]);
        d.writeBytes("XYZ");
        DataInputStream din = bytes(b);
        TAppList list = new TAppList() {{ setStreams(din, new DataOutputStream(b)); }};
        list.start();
        assertEquals(1, list.getList().size());
        // The bytes after the end entry are left unread in the stream.
        assertEquals("XYZ", new String(din.readAllBytes()));
    }
}
