/*
 * Fills the shared AppxMain.params table with startup parameters, taken either from name=value
 * arguments or from the applet's parameters, and then builds and starts an AppxMain. As an applet,
 * init runs before start, so the table is filled before the client is built. start builds the
 * client only once per JVM.
 */
package start;

import debug.AppxDebug;

import java.util.Hashtable;

import javax.swing.JApplet;

import view.AppxMain;

/**
 * Starts the client, as an application (main) or as an applet (init and start).
 */
public class Appx extends JApplet {

    /**
     * Static, so it is shared by every Appx in the JVM, and a second start does not build another
     * client.
     */
    public static boolean connected = false;

    private static final String[] names = {
        "debug", "port", "rows", "cols", "version", "host", "user", "password", "look", "mode",
        "pathname", "application", "database", "ptype", "process", "title", "embed", "datescan",
        "font", "scaling", "bmode", "splash", "smode", "colorStdFg", "colorStdBg", "colorBoldFg",
        "colorEditBg", "colorFrameFg", "colorFrameBg", "colorButtonFg", "colorButtonBg",
        "colorWindowBg", "colorAppletBg", "shell", "optkey", "cache"
    };

    /**
     * Every name=value argument becomes a parameter.
     */
    public static void main(String[] args) {
        AppxMain.params = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            // Arguments without '=' or starting with '=' are skipped; "a=b=c" gives key "a" with
            // value "b=c".
            int eq = args[i].indexOf('=');
            if (eq > 0)
                AppxMain.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        AppxDebug.startSystemLog();
        AppxMain main = new AppxMain();
        main.getStarted(null);
        main.start();
    }

    public void init() {
        AppxMain.params = new Hashtable();
        // Only the listed names are read, and absent parameters are left out of the table.
        for (int i = 0; i < names.length; i++) {
            String value = getParameter(names[i]);
            if (value != null)
                AppxMain.params.put(names[i], value);
        }
        String tile;
        // Reads tile1, tile2 and so on up to the first missing number, so a gap ends the list.
        for (int i = 1; (tile = getParameter("tile" + i)) != null; i++)
            AppxMain.params.put("tile" + i, tile);
    }

    public void start() {
        if (!connected) {
            AppxDebug.startSystemLog();
            AppxMain main = new AppxMain(this);
            main.getStarted(this);
            main.start();
            connected = true;
        }
    }
}
