/*
 * Starts and runs one client session from a static table of string parameters. getStarted reads
 * the table (debug mask, numbers, host and credentials, mode, look, theme images and colours) and
 * builds the Document, CharView and IOHandler from it. start then either opens a UserDialog when
 * the user or password is missing, or calls connect directly. connect logs in, sets the cache
 * paths and title, enables input and starts the CommHandler thread, whose run method handles
 * traffic until the server loop ends and then tears the session down. The connection settings are
 * static and shared by all instances, and getStarted must run before start or connect because
 * those use view and io.
 */
package view;

import comm.IOHandler;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;
import doc.Secure;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JApplet;

import start.Appx;

public class AppxMain implements Runnable {
    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/view/AppxMain.java,v 1.18.2.9 2001/08/03 21:45:11 devuser Exp $";

    /**
     * Holds the string parameters. It must be assigned before getStarted, formatTitle or
     * getParameter run, since each of them reads it directly.
     */
    public static Hashtable params;
    protected static String path = null;
    protected static String user = null;
    protected static String pass = null;
    protected static int port;
    protected static String host = null;
    /**
     * This default holds unless a "look" parameter is given.
     */
    protected static String look = "windows";
    protected static String mode = null;
    /**
     * The default grid is 21 rows by 80 columns. It sizes the Document unless the "rows" or "cols"
     * parameters parse.
     */
    protected static int rows = 21;
    protected static int cols = 80;
    protected static String spid = null;
    protected static int vers;
    protected static JApplet applet;

    private UserDialog loginBox;

    private static String browser = null;

    private static String startAP = null;
    private static String startDB = null;
    private static String startTY = null;
    private static String startPR = null;

    private Document doc;
    private IOHandler io;
    private CharView view;
    private Thread t;
    private ThreadGroup tGroup;

    private Thread guiThread;
    private Thread comThread;
    private Globals globals;

    public AppxMain() {
    	globals = new Globals();
    }

    public AppxMain(JApplet app) {
        this();
    	applet = app;
    }

    /**
     * The UserDialog argument is passed through to IOHandler.connect. start passes null when the
     * credentials are already known.
     */
    public boolean connect(UserDialog ud) {
        String msg;
        int rc;

        // A port of 0 means no port parameter was parsed, so the default 8060 is used.
        if (this.port == 0) {
            this.port = 8060;
        }
        view.setStatusText("Logging into host " + this.host + ":" + Integer.toString(this.port));
        view.repaint();

        // the actual connect call
        rc = io.connect(this.host, this.port, this.user, this.pass, this.startAP, this.startDB, this.startTY,
                this.startPR, false, ud);
        // A nonzero return code is an error. It is shown as a translated status message and the
        // GUI stays disabled.
        if (rc != 0) {
            msg = io.xlateMessage(rc);
            view.setStatusText(msg);
            return false;
        }

        // set the cache paths
        this.setCachePath();

        // set the title bar
        view.setTitle(formatTitle());

        // enable the gui to take input
        view.guiEnabled = true;
        
        // A null applet means the client runs standalone, so focus goes to the view window instead
        // of the applet.
        if (null == applet) {
        	view.requestFocus();
        	view.repaint();
        } else {
        	applet.requestFocus();
        	applet.repaint();
        }
        
        // Only one CommHandler thread is ever created. It joins the thread group captured in
        // start(). It starts last: a session that ends at once sets view to null in run().
        if (null == t) {
            t = new Thread(tGroup, this, "CommHandler");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

        return true;
    }

    /**
     * Builds the window title from the "title" parameter, replacing placeholders without regard to
     * case. For example, "APPX - $(HOST):$(PORT)" with host "srv" and port 8060 gives "APPX -
     * srv:8060". Only the first occurrence of each placeholder is replaced.
     */
    public static String formatTitle() {
        String title = (String) params.get("title");

        if (title == null) {
            return new String("APPX");
        } else {
            // substitute host, user, pathname, pid and port
            title = replace(title, "$(host)", AppxMain.host);
            title = replace(title, "$(user)", AppxMain.user);
            title = replace(title, "$(pathname)", AppxMain.path);
            title = replace(title, "$(pid)", AppxMain.spid);
            // A port of 0 counts as unset, so its placeholder becomes a single space, as with any
            // null value.
            title = replace(title, "$(port)", AppxMain.port == 0 ? null : String.valueOf(AppxMain.port));
            return title;
        }
    }

    public static String getParameter(String name) {
        return (String) params.get(name);
    }

    public void getStarted(JApplet app) {
        String debugStr, lookString, smodeString, bmodeString, shade;
        int base = 10;

        // get debugging mask info, if any
        try {
            debugStr = (String) params.get("debug");
            if (debugStr != null) {
                // A leading 0 chooses the base. For example, "0x1F" is read as hexadecimal 1F,
                // which is 31, "017" is read as octal 17, which is 15, and a lone "0" stays
                // decimal.
                if (debugStr.startsWith("0") && debugStr.length() > 1) {
                    debugStr = debugStr.substring(1);
                    if (debugStr.charAt(0) == 'x' || debugStr.charAt(0) == 'X') {
                        debugStr = debugStr.substring(1);
                        base = 16;
                    } else {
                        base = 8;
                    }
                }
                AppxDebug.debugMask = Integer.parseInt(debugStr, base);
                // Byte counting is switched on only when the mask has a send or receive bit set.
                AppxDebug.debugCountBytes = (AppxDebug.debugMask & (AppxDebug.BITS_SEND | AppxDebug.BITS_RECV)) != 0;
                System.err.println("debugMask=" + AppxDebug.debugMask);
            }
        } catch (NumberFormatException e) {
            System.err.println("set debugMask failed: " + params.get("debug"));
        }

        // get any extra parameters...
        try {
            // Integer.parseInt throws NumberFormatException on a missing (null) value as well as
            // on bad text, so an absent parameter keeps the current default.
            this.port = Integer.parseInt((String) params.get("port"));
        } catch (NumberFormatException e) {
        }

        try {
            this.rows = Integer.parseInt((String) params.get("rows"));
        } catch (NumberFormatException e) {
        }

        try {
            this.cols = Integer.parseInt((String) params.get("cols"));
        } catch (NumberFormatException e) {
        }

        try {
            this.vers = Integer.parseInt((String) params.get("version"));
        } catch (NumberFormatException e) {
        }

        applet = app;

        this.host = (String) params.get("host");
        this.user = (String) params.get("user");
        this.pass = (String) params.get("password");

        lookString = (String) params.get("look");
        if (lookString != null)
            this.look = lookString;

        mode = (String) params.get("mode");
        if (null == mode) {
            mode = "both";
        }

        this.path = (String) params.get("pathname");

        // In local mode the pathname is sent as the user and fixed values stand in for the
        // password, host and port. This overrides any "port" parameter.
        if (mode.equals("local")) {
            // local mode: user is really a pathname
            this.user = (String) params.get("pathname");
            this.pass = "any";
            this.host = "invoke";
            this.port = 8060;
        }

        this.startAP = (String) params.get("application");
        this.startDB = (String) params.get("database");
        this.startTY = (String) params.get("ptype");
        this.startPR = (String) params.get("process");

        // Created after rows and cols are parsed, so the grid matches the parameters.
        doc = new Document(cols, rows, globals);
        // This default title uses upper-case placeholders, which still match because replace
        // ignores case.
        if (params.get("title") == null)
            params.put("title", "APPX - $(HOST):$(PORT)");

        if (params.get("embed") != null)
            view = new CharView(doc, app, true, globals);
        else
            view = new CharView(doc, app, globals);
        io = new IOHandler(doc, view, this.vers, globals);

        this.setLook(this.look);

        if (params.get("datescan") != null) {
            System.err.println("Enabling Date Chooser");
            doc.addForceFeature(IOHandler.FEATURE_DATE_CHOOSER);
        }

        if (params.get("font") != null) {
            if (params.get("font").equals("fixed"))
                view.fixedFont = true;
            else if (params.get("font").equals("prop"))
                view.fixedFont = false;
        }

        if (params.get("scaling") != null) {
            if (((String) params.get("scaling")).equalsIgnoreCase("smooth"))
                view.setImageScaleQuality(2);
        }

        // set the look and feel
        if ((bmodeString = (String) params.get("bmode")) != null) {
            view.setBaseMode(bmodeString);
        }

        // set the splash image
        if (params.get("splash") != null) {
            view.setSplash((String) params.get("splash"));
        } else {
            // set the default image
            view.setSplash(view.theme + "splash.jpg");
        }

        if ((smodeString = (String) params.get("smode")) != null) {
            view.setSplashMode(smodeString);
        }

        // change background to web image
        view.clearTiles();
        // Loads tile1, tile2 and so on. Each comes from its parameter, or from the theme's
        // tileN.jpg when that parameter is absent, and loading goes on while view.addTile accepts
        // the image.
        int i = 1;
        String tile = "tile" + i;
        String bg = (String) params.get(tile);
        
        if (null == bg) {
        	bg = view.theme + "tile" + i + ".jpg";
        }

        while (view.addTile(bg)) {
            tile = "tile" + ++i;
            bg = (String) params.get(tile);
            if (null == bg) {
            	bg = view.theme + "tile" + i + ".jpg";
            }
        }

        // set any other property colors
        if ((shade = (String) params.get("colorStdFg")) != null) {
            view.stdFgColor = view.xlateColor(shade);
        } 
        // Unlike the guarded colour fields around it, this setter gets the raw value, which may be
        // null.
        view.setColorStdBg((String) params.get("colorStdBg"));
        if ((shade = (String) params.get("colorBoldFg")) != null) {
            view.boldFgColor = view.xlateColor(shade);
        }
        
        view.setColorEditBg((String) params.get("colorEditBg"));
        if ((shade = (String) params.get("colorFrameFg")) != null) {
            view.frameFgColor = view.xlateColor(shade);
        }
        if ((shade = (String) params.get("colorFrameBg")) != null) {
            view.frameBgColor = view.xlateColor(shade);
        }
        if ((shade = (String) params.get("colorButtonFg")) != null) {
            view.buttonFgColor = view.xlateColor(shade);
        }
        if ((shade = (String) params.get("colorButtonBg")) != null) {
            view.buttonBgColor = view.xlateColor(shade);
        }
        if ((shade = (String) params.get("colorWindowBg")) != null) {
            view.windowColor = view.xlateColor(shade);
        }
        view.setColorAppletBg((String) params.get("colorAppletBg"));

        // set any misc properties
        view.setShellCmd((String) params.get("shell"));
        view.setOptKey((String) params.get("optkey"));

        view.setVisible(true);
        // Records the thread that set up the GUI, kept next to the communication thread recorded
        // in run.
        guiThread = Thread.currentThread();
    }

    public String getStatusText() {
        if (view != null)
            return view.getStatusText();
        else
            return new String("");
    }

    public static void putParameter(String name, String val) {
        params.put(name, val);
    }

    /**
     * Replaces only the first match, found case-insensitively, and puts a single space in its
     * place when to is null. For example, "Host $(host)!" with "srv" finds the match at index 5
     * and gives "Host srv!".
     */
    private static String replace(String title, String from, String to) {
        int i;
        String prefix = "";
        String middle = to != null ? to : " ";
        String suffix = "";

        i = title.toLowerCase().indexOf(from.toLowerCase());
        if (i < 0)
            return title;

        // do we have characters preceeding from?
        if (i > 0)
            prefix = title.substring(0, i);

        // do we have characters following from?
        if (i + from.length() < title.length())
            suffix = title.substring(i + from.length());

        title = prefix + middle + suffix;
        return title;
    }

    /**
     * Runs on the CommHandler thread. serverLoop returns only when the session ends, after which
     * the view is hidden and logging is stopped.
     */
    public void run() {
        comThread = Thread.currentThread();

        // process communications and user actions
        io.serverLoop();

        view.setVisible(false);
        AppxDebug.stopSystemLog();

        // Standalone runs end the whole JVM. Applet runs stop the applet and mark Appx as
        // disconnected instead.
        if (null == applet) {
            view = null;
            System.exit(0);
        } else {
            view = null;
            applet.stop();
            Appx.connected = false;
        }
    }

    /**
     * Builds the per-host cache tree under user.home, or under the "cache" parameter when given,
     * or under /tmp when neither is set. For example, home /home/u and host srv give
     * /home/u/.appx/cache/srv/ with tokens/ and resources/ below it. It must run after login so
     * that host is final.
     */
    private void setCachePath() {

        String home = Secure.getSystemProperty("user.home");

        // setup any paths
        if (params.get("cache") != null) {
            home = (String) params.get("cache");
        }

        // check for unset home
        if (home == null)
        	home = "/tmp";

        // create the cache paths
        globals.cachePath = home + File.separator + ".appx" + File.separator
                + "cache" + File.separator + host + File.separator;
        globals.tokenCachePath = globals.cachePath + "tokens" + File.separator;
        globals.resourceCachePath = globals.cachePath + "resources"
                + File.separator;
        System.err.println("------ cachePath ------> " + globals.cachePath);

        // create the dirs if needed
        Secure.createDirs(globals.cachePath);
        Secure.createDirs(globals.tokenCachePath);
        Secure.createDirs(globals.resourceCachePath);
    }

    /**
     * The look is stored statically even before the view exists, and getStarted reapplies it once
     * the view is built.
     */
    public void setLook(String look) {
        AppxMain.look = look;
        if (view != null)
            view.setLook(look);
    }

    public static void setServerPid(String pid) {
        spid = pid;
    }

    /**
     * Does nothing while a connected IOHandler exists. The current thread group is captured here
     * because connect creates the CommHandler thread in it.
     */
    public void start() {
        //
        // Start the thread, which will log in.
        //
        if (io == null || !io.connected()) {
            this.tGroup = Thread.currentThread().getThreadGroup();
            if (user == null || pass == null) {
                loginBox = new UserDialog(this, look, mode);
            } else {
                this.connect(null);
            }
        }
    }
}
