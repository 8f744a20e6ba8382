package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import start.Appx;

/**
 * Test harness: the stand-in server on a free loopback port playing a script, and the client
 * started as AppxMain does it, with an applet so that the end of a session stops the applet
 * instead of the JVM.
 */
public class Harness {
    public final Path dir;
    public final Path log;
    public final int port;
    public final Appx applet = new Appx();
    public AppxMain main;
    public Document doc;
    public CharView view;
    public IOHandler io;

    public Harness(String script, String... serverArgs) throws Exception {
        dir = Files.createTempDirectory("appx");
        log = dir.resolve("server.log");
        Path file = dir.resolve("script.txt");
        Files.writeString(file, script);
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String[] args = new String[serverArgs.length + 5];
        args[0] = "--port";
        args[1] = String.valueOf(port);
        args[2] = "--log";
        args[3] = log.toString();
        System.arraycopy(serverArgs, 0, args, 4, serverArgs.length);
        args[args.length - 1] = file.toString();
        Thread t = new Thread(() -> {
            try {
                server.ScriptedServer.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor("listening");
    }

    /** Starts the client with the given name=value parameters over host, port and cache. */
    public Harness start(String... params) {
        AppxDebug.debugCaptureSystem = false;
        Document.locked = true;
        Appx.connected = false;
        Hashtable<String, String> p = new Hashtable<>();
        p.put("host", "127.0.0.1");
        p.put("port", String.valueOf(port));
        p.put("cache", dir.toString());
        for (String s : params) {
            int eq = s.indexOf('=');
            p.put(s.substring(0, eq), s.substring(eq + 1));
        }
        AppxMain.params = p;
        // AppxMain keeps these statics when their parameter is missing: back to the defaults.
        AppxMain.rows = 21;
        AppxMain.cols = 80;
        AppxMain.vers = 0;
        AppxMain.spid = null;
        main = new AppxMain(applet);
        main.getStarted(applet);
        doc = (Document) get(main, "doc");
        view = (CharView) get(main, "view");
        io = (IOHandler) get(main, "io");
        main.start();
        return this;
    }

    public static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public List<String> lines() {
        try {
            return Files.exists(log) ? Files.readAllLines(log) : List.of();
        } catch (Exception e) {
            return List.of();
        }
    }

    /** Waits for a server line that contains text, and returns it. */
    public String waitFor(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String l : lines())
                if (l.contains(text))
                    return l;
            pause(50);
        }
        throw new AssertionError("server never printed '" + text + "': " + lines());
    }

    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            pause(50);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Runs on the event thread and waits for it, so earlier invokeLater work is done. */
    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first showing component of that class (and name, when not null) in any window. */
    public static <T extends Component> T find(Class<T> type, String name) {
        for (Window w : Window.getWindows())
            if (w.isShowing()) {
                T c = find(w, type, name);
                if (c != null)
                    return c;
            }
        return null;
    }

    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && c.isShowing() && (name == null || name.equals(c.getName())))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** A key press as the window's key listener gets it, on the event thread. */
    public void press(int keyCode, char ch, int modifiers) {
        onEdt(() -> {
            java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(view, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), modifiers, keyCode, ch);
            for (java.awt.event.KeyListener l : view.getKeyListeners())
                l.keyPressed(e);
        });
    }

    /** Types the text key by key; '\n' is the Enter key. */
    public void type(String text) {
        for (char c : text.toCharArray())
            press(c == '\n' ? java.awt.event.KeyEvent.VK_ENTER : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    public static void closeWindows() {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }
}
