/*
 * Runs start.Appx outside a browser, with one object acting as both its stub and its applet
 * context. main fills the parameter table from the arguments and sets this host as the stub before
 * the applet exists in a frame. It then shows an 800x600 frame and calls init and start in that
 * order. Document and code base both resolve to the working directory. Audio clips, other applets
 * and streams come back null or empty.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import start.Appx;

/**
 * Does a browser's part for the applet start: a frame holding start.Appx, parameters from the
 * name=value arguments, and a context that prints each showDocument call.
 * Run: java -cp target/classes examples/AppletHost.java name=value ...
 */
public class AppletHost implements AppletStub, AppletContext {
    // The client captures System.out into its log, so the host prints to the console it had.
    private static final java.io.PrintStream console = System.out;
    /**
     * Filled only in main, before the applet is created; a name that was never given makes
     * getParameter return null.
     */
    private final Hashtable<String, String> params = new Hashtable<>();

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            // Splits at the first '=', so a=b=c gives name a and value b=c. An argument with no
            // '=' or one starting with '=' is skipped, and a repeated name keeps its last value.
            if (eq > 0)
                host.params.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Appx applet = new Appx();
        // The stub must be in place before init, since Applet routes getParameter and
        // getAppletContext through it.
        applet.setStub(host);
        JFrame frame = new JFrame("AppletHost");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(800, 600);
        frame.setVisible(true);
        // init and start run on the main thread, after the frame is already visible.
        applet.init();
        applet.start();
    }

    public String getParameter(String name) { return params.get(name); }
    public boolean isActive() { return true; }
    /**
     * Same URL as the code base.
     */
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        try {
            // The working directory as a file: URL; if building it fails, null is returned.
            return new java.io.File(".").toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }
    public AppletContext getAppletContext() { return this; }
    /**
     * The frame fixes the size, so resize requests are ignored.
     */
    public void appletResize(int width, int height) { }

    /**
     * Printed to the saved console, so the line does not end up in the client's captured log.
     */
    public void showDocument(URL url) { console.println("showDocument " + url); }
    public void showDocument(URL url, String target) { console.println("showDocument " + url + " " + target); }
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Handled by the default AWT toolkit for any URL, not only ones under the code base.
     */
    public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    /**
     * Always empty, since this host holds only the one applet.
     */
    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
    public void showStatus(String status) { console.println("status " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return new Vector<String>().iterator(); }
}
