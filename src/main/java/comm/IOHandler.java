/*
 * Maintains one socket session with a server and carries every exchange as a Transaction that
 * `initiate` binds to the shared data streams and starts. `connect` either starts a local server
 * command and accepts its callback on a system-chosen port, or opens a socket and logs in,
 * lowering the protocol version to what the server reports. `run` hands control to `serverLoop`,
 * which reads command headers and dispatches on their type, updating the Document's screen,
 * attributes, keymap, lists and feature masks, until a finish command arrives or I/O fails.
 * Outbound requests mostly send a TCommand header and then a payload. `sendShow` needs the buffers
 * `serverLoop` allocates and the `show` it last read. Feature bits agreed during the exchange gate
 * several requests.
 */
package comm;

import comm.msg.MGuiEditCmd;
import comm.msg.MStatus;
import comm.msg.MToken;

import debug.AppxDebug;

import doc.Document;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import netscape.security.PrivilegeManager;

import view.AppxMain;
import view.CharView;
import view.UserDialog;

/**
 * Creates a communication protocol object
 *
 * Listens for commands from the server and performs
 * them.
 */
public class IOHandler implements Runnable {

    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/appx/Joe/comm/IOHandler.java,v 1.48.2.11 2001/08/03 21:45:10 devuser Exp $";

    /**
     * Assigned by `connect` and closed and set to null by `disconnect`.
     */
    private Socket socket;
    private Document doc;
    public CharView view;
    
    /**
     * Raw streams; `connected` tests `in`, and in invoke mode the first status message is read
     * straight from it.
     */
    private InputStream in;
    private OutputStream out;
    /**
     * Data wrappers handed to every Transaction by `initiate`, so all requests and replies share
     * this one pair.
     */
    private DataInputStream inStr;
    private DataOutputStream outStr;
    /**
     * Copy of `doc.screen` taken when a TShow arrives; `sendShow` diffs the screen against it to
     * send only changed cells. Sized height by width in `serverLoop`.
     */
    private byte[][] localCache;
    /**
     * Flat row-major reply buffer of height*width bytes, cell (x,y) at index x*width+y, where 0
     * means the cell has not changed.
     */
    private byte[] answer;

    private byte serverVersion;
    /**
     * Mask reported by the server in the feature exchange.
     */
    private int srvFeatureMask;
    /**
     * Mask this client offers; `comFeatureMask` is the AND of this and the server mask.
     */
    private int cliFeatureMask = MAX_FEATURE_MASK;
    /**
     * Stays 0 until a feature exchange or `setComFeatureMask`, so until then every nonzero
     * `checkForFeature` test is false.
     */
    private int comFeatureMask;
    /**
     * Entries gathered by `addLongData` until the next `sendShow` sends and drops them.
     */
    private TLongData longData;

    /**
     * Static, so every handler shares it: the constructor overwrites it and `connect` clamps and
     * may lower it.
     */
    protected static int vers;

    /**
     * Last TShow read by `serverLoop`; `sendShow` sets its `success` flag and sends it back, so it
     * needs a TShow to have been received first.
     */
    public TShow show;

    //Exception and Error codes
    public static String module = new String("comm.IOHandler");
    /**
     * Codes 1 to 5 are returned by `connect` and map to `errorMessage[code - 1]` in
     * `xlateMessage`.
     */
    public static final int E_IO_ERROR            = 1;
    public static final int E_CONNECTION_REFUSED  = 2;
    public static final int E_LOGIN_INCORRECT     = 3;
    public static final int E_SERVER_ERROR        = 4;
    public static final int E_HOSTNAME_ERROR      = 5;

    /**
     * Sets every bit from 0x1 to 0x80000 except 0x4, so FEATURE_LOAD_KEYMAP_FROM_SERVER is not
     * offered unless `setCliFeatureMask` adds it.
     */
    public static final int  MAX_FEATURE_MASK            = 0x000FFFFB;

    /**
     * Its bits are 0x2000, 0x400, 0x40, 0x20, 0x10 and 0x2 of the features below.
     */
    public static final int MIN_FEATURE_MASK            = 0x00002472;

    /**
     * Each feature is one bit, so features combine by OR and are tested together by
     * `checkForFeature`.
     */
    public static final int  FEATURE_RUNNING_GUI_CLIENT  = 0x00000001;
    public static final int  FEATURE_PASS_PROC_ID_ON_INIT = 0x00000002;
    public static final int  FEATURE_LOAD_KEYMAP_FROM_SERVER = 0x00000004;
    public static final int  FEATURE_RUN_VIA_RT_LOAD     = 0x00000008;
    public static final int  FEATURE_DATA_PALETTE_SUPPORT = 0x00000010;

    public static final int  FEATURE_DOWNLOAD_FILE       = 0x00000020;
    public static final int  FEATURE_UPLOAD_FILE         = 0x00000040;
    public static final int  FEATURE_ADD_FIELD           = 0x00000080;
    public static final int  FEATURE_GET_LANG_BLK        = 0x00000100;
    public static final int  FEATURE_BUTTONS             = 0x00000200;
    public static final int  FEATURE_CLI_PRINT           = 0x00000400;
    public static final int  FEATURE_REL41P1_SELECT      = 0x00000800;
    public static final int  FEATURE_REL41P2_TOKENS      = 0x00001000;

    public static final int  FEATURE_FILTER_BOXES        = 0x00002000;
    public static final int  FEATURE_DATE_CHOOSER        = 0x00004000;
    public static final int  FEATURE_AUTO_MENUS          = 0x00008000;
    public static final int  FEATURE_BOX_ITM_WDGT        = 0x00010000;
    public static final int  FEATURE_GUI_EDIT_CMD        = 0x00020000;
    public static final int  FEATURE_LONG_DATA           = 0x00040000;
    public static final int  FEATURE_TOKEN_SCANS         = 0x00080000;


    /**
     * Default protocol version; `connect` replaces any requested version outside 2 to 4 with it.
     */
    public static final int VERSION = 4;

    public Globals globals;

    /**
     * Order must match the E_ codes, since code 1 reads index 0.
     */
    private static final String errorMessage[] = {
      "Network I/O error",
      "Connection refused by host",
      "Incorrect login information",
      "Network server error",
      "Unknown Host error"
    };

    /**
     * Constructor used to specify protocol version number.
     *
     * @param doc  The document to attach to this communications layer
     * @param vers The version of the protocol to use
     * @see Document
     */
    public IOHandler(Document doc, CharView view, int vers, Globals globals) {
        // Because `vers` is static, making a second handler changes the version used by the first.
        this.globals = globals;
        this.doc = doc;
        this.view = view;
        this.vers = vers;
        doc.registerIOHandler(this);
        // Static view shared by all transactions.
        Transaction.view = view;
    }
    public IOHandler(Document doc, CharView view, Globals globals) {
        this(doc, view, VERSION, globals);
    }

   /**
    * Add Image Item.
    *
    */

    public void addImageItem(String url, String display,
	       		     int tag, int flags ) {
	// Each request sends a type-3 TCommand header naming the payload type, then the payload; an
	// IOException is only logged, so the caller cannot tell the item was not sent.
	TAddItem item = new TAddItem(url, display, tag, flags);

	try {
	    initiate(new TCommand(3, TAddItem.type));

	    initiate(item);

	} catch (IOException e) {
	       System.err.println(  "comm.IOHandler.addImageItem() IOException = "
			           + e);
	}
    }

    /* Add Long Data */
    public void addLongData(int num, int type, String data) {
	// Created on first use; `sendShow` sets it back to null after sending.
	if (longData == null)
            longData = new TLongData();
        longData.add(num, type, data);
    }

    /* Check For Feature */
    public boolean checkForFeature(int testFeature) {
       // True only when every bit of `testFeature` is in the common mask: with a common mask
       // 0x201, a test of 0x201 passes and 0x203 fails; a test of 0 always passes.
       if ((comFeatureMask & testFeature) == testFeature )
	  return( true );

       else
	  return( false );
    }

    /**
     * Connect to the server based on the information passed
     */
    public int connect(String hostName, int port, String path,
		       String user, String passwd, String acct,
		       String group, String wkgrp, boolean defer,
		       UserDialog login) {

        // Request Netscape security privileges
        if (view.browserID == 1) {
            // `Class.forName` fails first where the class is absent; any failure is logged and the
            // connection goes ahead without the privileges.
            try {
                Class.forName("netscape.security.PrivilegeManager");
                PrivilegeManager.enablePrivilege("TerminalEmulator");
                PrivilegeManager.enablePrivilege("DatabaseAccess");
            } catch (Exception e) {
                System.err.println("oops e="+e);
            }
        }

        // A requested version of 1 or 5 both become 4.
        if (vers < 2 || vers > 4)
            vers = VERSION;

        // The literal host "invoke" starts `path` as a command told to call back on localhost at a
        // port the system picks (port 0, backlog 5); `accept` blocks until it connects. The
        // listener closes after the try block while the accepted socket stays open.
        if (hostName.equals("invoke")) {
            try (ServerSocket listener = new ServerSocket(0, 5)) {

                String cmd = path + " -x=localhost:" + listener.getLocalPort();
                Runtime.getRuntime().exec(cmd);

                socket = listener.accept();
                // Leaves Nagle's algorithm on, so small writes may be batched.
                socket.setTcpNoDelay(false);

                // Debug byte counting wraps the raw streams before the data streams are built on
                // top.
                if (AppxDebug.debugCountBytes) {
                    in = new AppxInputStream (socket.getInputStream());
                    out = new AppxOutputStream (socket.getOutputStream());
                    inStr = new DataInputStream (in);
                    outStr = new DataOutputStream (out);
                } else {
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                    inStr = new DataInputStream (in);
                    outStr = new DataOutputStream (out);
                }

		// Invoke mode skips login and version negotiation, so `vers` stays at its clamped value.
		MStatus  status = new MStatus();  // initial status, discarded
		status.read(in);
            } catch (IOException ioe) {
                System.err.println(Thread.currentThread() + " " + module + ".connect(): " + "Unknown Host");
		ioe.printStackTrace();
		// Any IOException while listening, starting the command, accepting or reading the status
		// ends up here.
		return E_CONNECTION_REFUSED;
            }


        } else {
            TLogin cmd;
            try {
	        // Connects with TCP directly; there is no login until the streams exist.
	        socket = new Socket(hostName, port);
	        socket.setTcpNoDelay(false);
	        if (AppxDebug.debugCountBytes) {
	            in = new AppxInputStream (socket.getInputStream());
	            out = new AppxOutputStream (socket.getOutputStream());
                    inStr = new DataInputStream (in);
                    outStr = new DataOutputStream (out);
		} else {
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                    inStr = new DataInputStream (in);
                    outStr = new DataOutputStream (out);
	        }
            } catch (UnknownHostException e) {
                System.err.println(Thread.currentThread() + " " + module + ".connect(): " + "Unknown Host");
		return E_HOSTNAME_ERROR;

            } catch (IOException e) {
                System.err.println(Thread.currentThread() + " " + module + ".connect(): " + "Connection Error");
		e.printStackTrace();
		return E_CONNECTION_REFUSED;
            }
    
            try {
                // Results are read from the returned TLogin right after `initiate`, so the
                // exchange has finished by then.
                cmd = new TLogin(path, user, passwd, acct, group, wkgrp, defer, vers, login);
                cmd = (TLogin)initiate(cmd);
                
                // The login check comes first, so a login that fails on a failing server still
                // reports E_LOGIN_INCORRECT.
                if (!cmd.loginOK)
		    return E_LOGIN_INCORRECT;
    
                if (!cmd.serverOK) 
		    return E_SERVER_ERROR;
    
		// Only lowers the version: client 4 and server 3 gives 3; server 5 leaves 4.
		if (cmd.remote_version < vers)
		    vers = cmd.remote_version;

            } catch (IOException ioe) {
		ioe.printStackTrace();
		return E_IO_ERROR;
            }
        }

	// 0 means success; `xlateMessage` must only be given the nonzero codes.
	return 0;		// return success
    }

    public boolean connected() {
        // `disconnect` nulls `in`, so this turns false after a disconnect.
        return ((in != null) && (vers != 0)); 
    }


   /**
    * Sends defer edit command
    *
    */

    public void deferEdit(int totagno, int elemno, int offset,
	       		  int type, int defer ) {
	// Same header-then-payload pattern; failures are only logged.
	TDeferEdit edit = new TDeferEdit(totagno, elemno, offset, type, defer);
	try {
	    initiate(new TCommand(3, TDeferEdit.type));
	    initiate(edit);
	} catch (IOException e) {
	    System.err.println("comm.IOHandler.deferEdit() IOException = " + e);
	}
    }

    /**
     * Disconnect from the server
     */
    public void disconnect() throws IOException {
        // Called while not connected, `in` is null and this throws NullPointerException; if a
        // close throws, the later closes and nulling are skipped.
        in.close();
        out.close();
        socket.close();
	in  = null;
	out = null;
	socket = null;
    }


   /**
    * Fires object event
    *
    */

    public void fireObjectEvent(int returnHandle, int returnError) {
	// Sent with no TCommand header before it, unlike the other requests here.
	TObjectEvent cmd = new TObjectEvent();
	cmd.setReturnHandle(returnHandle);
	cmd.setReturnError(returnError);

	try {
	    initiate(cmd);
	} catch (IOException e) {
		System.err.println("comm.IOHandler.filreObjectEvent() IOException = " + e);
        }
   }


   /**
    * Sends Format Date command
    *
    */

    public void formatDate(int row, int col, byte[] format) {
	// Sent as a type-3 header then the payload; failures are only logged.
	TFormatDate date = new TFormatDate(row, col, format);
	try {
	    initiate(new TCommand(3, TFormatDate.type));
	    initiate(date);

	} catch (IOException e) {
	    System.err.println("IOHandler.formatDate(): IOException " + e);
	}
    }

    /**
     * Sends app list request
     */
    public void getAppList() {
        try {
            // Uses header type 0; the list itself arrives later as a TAppList command handled by
            // `serverLoop`.
            initiate(new TCommand(0, TAppList.type));
        } catch (IOException ioe) {
            System.err.println("sendAppListReq(): IOException " +ioe);
        }
    }

   /* get the client feature mask */
    public int getCliFeatureMask() {
       return( cliFeatureMask );
    }

   /* get the feature mask common to client and server */
    public int getComFeatureMask() {
       return( comFeatureMask );
    }

    /**
     * request all fields that match pattern table.pattern
     */

    public void getFieldList(String pattern, String table) {
        // The reply arrives as a TFieldList command that `serverLoop` loads into the document.
        TFieldList cmd;

        try {
            initiate(new TCommand(3,
                TFieldList.type));

            cmd = new TFieldList(pattern, table);
            initiate(cmd);
                
        } catch (IOException ioe) {
            System.err.println("sendFieldListReq(): IOException "+ioe);
        }
    }

    /** Request a file list from the server
     *
     *  @param    pattern      Pattern to match all files.
     */

    public void getFileList(String pattern) {
        // The reply arrives as a TFileList command handled by `serverLoop`.
        TFileList cmd;

        try {
            // Send C/S Request 
            initiate(new TCommand(3,
                          TFileList.type));

            // Send file list request
            cmd = new TFileList(pattern);
            initiate(cmd);

        } catch (IOException ioe) {
            System.err.println("sendFileListReq(): IOException " + ioe);
        }

    }

   /**
    * Sends Resource Request
    *
    */

    public String getResource(String id, String attr, String defVal) {
	// The value is read from the same object once its exchange finishes; null means the exchange
	// failed, not a missing resource.
	TResource cmd = new TResource(id, attr, defVal);

	try {
	    initiate(new TCommand(3, TResource.type));
	    initiate(cmd);
	    return cmd.getResource();
	} catch (IOException e) {
	    System.err.println("sendResourceReq(): IOException " + e);
	    return( null );
        }
    }

   /* get the feature mask reported by the server */
    public int getSrvFeatureMask() {
       return( srvFeatureMask );
    }

    /**
     * Sends the request, then reads the reply in a second exchange on this thread; `serverLoop`
     * does nothing for TToken. Returns null if either exchange fails.
     */
    public MToken getToken( int tokenNumber, int startPos, int endPos ) {

	// Create Token Object
        TToken cmd = new TToken( tokenNumber, startPos, endPos ); 

        try {
           initiate( new TCommand(3,
                                TToken.type ));
            initiate( cmd );
        } catch (IOException ioe) {
	   System.err.println("sendTokenReq(): IOException " + ioe);
	   return( null );
        }

	TToken response = new TToken();

	try {
            initiate( response );
        
	// Send back token information
	    return( response.getToken() );

        } catch (IOException ioe) {
	   System.err.println("sendTokenReq(): IOException " + ioe);
	   return( null );
        }
    }

    /**
     * The single entry point for every exchange: binds the shared streams, runs it, and returns
     * the same object so callers can cast it and read its fields.
     */
    public Transaction initiate(Transaction t) throws IOException {
	t.setStreams(inStr, outStr);
        t.start();
        return t;
    }

    /* Move Image Item */

    public void moveImageItem(int tagno, int row, int col, int offset){
	// Header then payload; failures are only logged.
	TMoveItem item = new TMoveItem(tagno, row, col, offset);

	try {
	    initiate(new TCommand(3, TMoveItem.type));
	    initiate(item);

	} catch (IOException e) {
	       System.err.println(  "comm.IOHandler.moveImageItem() IOException = "
			           + e);
	}
    }


   /**
    * Sends Resize Image Item command
    *
    */

    public void resizeImageItem(int tagno, int row, int col, int height,
			      int width, int offset) {
	// Header then payload; failures are only logged.
	TResizeItem item = new TResizeItem(tagno, row, col, height, width, offset);

	try {
	    initiate(new TCommand(3, TResizeItem.type));
	    initiate(item);

	} catch (IOException e) {
	       System.err.println(  "comm.IOHandler.resizeImageItem() IOException = "
			           + e);
	}
    }


   /**
    * The heart of the communications layer.  Loops reading commands to execute from
    * the server.
    */


    public void run() {
        // Runs `serverLoop` on this thread until the session ends.
        serverLoop(  );
    }

    public void sendGuiEditCmd(int action, int tagNumber, int whichBar,
			       int barAction, int fromPos, int toPos,
			       int cursor, int iter, String data1, String data2) {
       // Builds the message and sends it through the overload below.
       sendGuiEditCmd(new MGuiEditCmd(action, tagNumber, whichBar, barAction,
			 fromPos, toPos, cursor, iter, data1, data2));
    }

    public void sendGuiEditCmd(MGuiEditCmd cmd) {
       // Dropped without notice unless both sides agreed to FEATURE_GUI_EDIT_CMD.
       if ( checkForFeature(FEATURE_GUI_EDIT_CMD)) {

	  TGuiEditCmd totalGuiCmd = new TGuiEditCmd(cmd);

	  try {
	    initiate(new TCommand(3, TGuiEditCmd.type));
	    initiate(totalGuiCmd);

	  } catch (IOException e) {
	    System.err.println("comm.IOHandler.sendGuiEditCmd() IOException = " +
                                e);
	  }
       }
    }

    public void sendShow() {
        // Left locked; `serverLoop` clears the lock only for some commands.
        Document.locked = true;

        // Compare mode: the diff is built as usual, and `success` becomes true only if a cell in a
        // row above the last three differs from `doc.cache`. With 25 rows, rows 0 to 21 count.
        if ((doc.display.mode & TShow.M_COMPARE) != 0) {
            show.success = false;
	    int i = 0;
            for (int x = 0; x < Document.siz.height; x++)
                for (int y = 0; y < Document.siz.width; y++) {
                    if (doc.screen[x][y] == localCache[x][y])
                        answer[i++] = 0;
                    else
                        answer[i++] = doc.screen[x][y];
		    // don't count last 3 rows
		    if (!show.success && x < Document.siz.height-3 && doc.screen[x][y] != doc.cache[x][y])
                       show.success = true;
                }
        } else {
            // Outside compare mode `success` is always true.
            show.success = true;

            int i = 0;
            for (int x = 0; x < Document.siz.height; x++)
                for (int y = 0; y < Document.siz.width; y++)
                    if (doc.screen[x][y] == localCache[x][y])
                        answer[i++] = 0;
                    else
                        answer[i++] = doc.screen[x][y];
        }

        // Header type 2, then the screen diff, then the TShow itself.
        try {
            initiate(new TCommand(2, TShow.type));
            initiate(new TUpdateScreen(answer));
            initiate(show);
        } catch (IOException ioe) {
            System.err.println("sendShow(): IOException " + ioe);
        }

        // M_SAVE copies the screen into `doc.cache`, the baseline for the next compare-mode test.
        if ((doc.display.mode & TShow.M_SAVE) != 0)
            for (int x = 0; x < Document.siz.height; x++)
                System.arraycopy(doc.screen[x], 0, doc.cache[x], 0, Document.siz.width);

	// Once long data is agreed, a TLongData is always sent, empty if nothing was added, then
	// dropped so later `addLongData` calls start fresh.
	if (checkForFeature(FEATURE_LONG_DATA)) {
	    try {
		initiate(new TCommand(2, TLongData.type));
                if (longData == null)
                   longData = new TLongData();
		initiate(longData);
		longData = null;
	    } catch (IOException ioe) {
		System.err.println("sendShow(): IOException " + ioe);
	    }
	}

        doc.resetMenus();
    }

    /**
     * Each pass reads one TCommand header, locks the document and dispatches; the loop ends after
     * TFinish or an IOException.
     */
    public void serverLoop() {

        // Is this IOHandler done? 
        boolean finished = false;

	// Buffers are sized once from `Document.siz` at start; a later size change is not reflected.
	localCache = new byte[Document.siz.height][Document.siz.width];
        answer = new byte[Document.siz.height * Document.siz.width];

        for(;;) {
            try {
                TCommand cmd = (TCommand) initiate(new TCommand());

                // Set before every command; only the commands that clear it below unlock the
                // document.
                Document.locked = true;

                switch (cmd.command) {

		    // A bare header carries no payload and is ignored.
		    case TCommand.type:
			break;
		       
                    case TInit.type:
	                view.setStatusText("Negotiating GUI Interface options...");
                        view.repaint();
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Init");

                        initiate(new TInit());

                        break;
                    case TShow.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Show");

                        // The TShow is told whether box item widgets were agreed and is given the
                        // current document button.
                        show  = (TShow) initiate (new TShow(
									   checkForFeature(FEATURE_BOX_ITM_WDGT), doc.button));

                        // The alarm bit rings the system bell.
                        if ((show.display.mode & TShow.M_ALARM) == 
			    TShow.M_ALARM) {
			    Toolkit bell = Toolkit.getDefaultToolkit();
			    bell.beep();
			}
                        doc.display = show.display;

                        // Snapshot taken before `doc.update`, so the next `sendShow` sends only
                        // cells changed since this show.
                        for (int x = 0; x < Document.siz.height; x++)
                            System.arraycopy(doc.screen[x], 0, localCache[x], 0, Document.siz.width);

                        // Updates when M_SHOW is set or the mode is exactly M_COMPARE.
                        if ((doc.display.mode & TShow.M_SHOW) != 0 ||
                            doc.display.mode == TShow.M_COMPARE) {

                            doc.update();

                            // With M_WAIT the document is unlocked and buffered typeahead replayed
                            // while holding the interned "syncLock" literal, so other code locking
                            // that literal is held off.
                            if ((doc.display.mode & TShow.M_WAIT) != 0) {
				synchronized ("syncLock") {
				    Document.locked = false;
                                    view.processTypeaheadBuffer();
				}
                            }
			}

                        break;
 
                    case TFinish.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Finish");

                        // Marks the document finished and closes the connection; the loop exits
                        // after the switch.
                        doc.finish = true;
                        disconnect();
			finished = true;

                        break;
                    case TAttach.type:
                        view.setStatusText("Attaching GUI interface to server session...");
                        view.repaint();
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Attach");

                        // Answers with the client screen size.
                        initiate(new TAttach(Document.siz));

                        break;
                    case TKeymap.type:
                        view.setStatusText("Loading Initialization data from server...");
                        view.repaint();
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Keymap");

			// Created on first keymap; maps are keyed by id, so a repeated id replaces the earlier
			// map.
			if (doc.keymap == null)
			    doc.keymap = new Hashtable<>();

                        TKeymap map = (TKeymap) initiate(new TKeymap());
                        doc.keymap.put(map.map.id, map.map);

			// Once more than three maps are stored, one extra header is read and discarded: the
			// fourth map makes the size 4, and every later map does the same.
			if (doc.keymap.size() > 3)
                             initiate(new TCommand());
			
			break;
                    case TUpdateScreen.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T UpdateScreen");           
                        // Data is row-major by width. The whole row, zeros included, goes to
                        // `Schanges`, while only nonzero bytes reach `screen`, since 0 means
                        // unchanged, as in `sendShow`.
                        TUpdateScreen update = (TUpdateScreen) initiate(new TUpdateScreen());

                        for (int x = 0; x < Document.siz.height; x++) {
                            System.arraycopy(update.data, x * Document.siz.width,
				doc.Schanges[x], 0, Document.siz.width);
                            for (int y = 0; y < Document.siz.width; y++)
                                if (update.data[x * Document.siz.width + y] != 0)
                                     doc.screen[x][y] = update.data[x * Document.siz.width + y];
                        }

                        break;
		    case TAddField.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T AddField");           

                        TAddField addField = new TAddField(checkForFeature(
						           FEATURE_BOX_ITM_WDGT));
                        initiate(addField);           

                        doc.addField(addField.getList());
                        Document.locked = false;
                        break;
                    case TUpdateAttribute.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T UpdateAttribute");           
                        // Where a value is not -1, only the low 32 bits are replaced:
                        // 0x12345678_00000001 with value 5 becomes 0x12345678_00000005. The mask
                        // keeps a negative value from filling the high half.
                        TUpdateAttribute attribute = (TUpdateAttribute) initiate(new TUpdateAttribute());

                        for (int x = 0; x < Document.siz.height; x++) {
                            for (int y = 0; y < Document.siz.width; y++)
                                if (attribute.data[x * Document.siz.width + y] != -1)
                                     doc.attributes[x][y] = (doc.attributes[x][y] & 0xFFFFFFFF00000000L) |
                                                            ((long) ((attribute.data[x * Document.siz.width + y])) & 0xFFFFFFFFL);
			}

			// Then clears bit 0x100 in every cell of the fourth row from the bottom, row 21 for 25
			// rows.
			for (int y = 0; y < Document.siz.width; y++) {
                            doc.attributes[Document.siz.height-4][y] = (doc.attributes[Document.siz.height-4][y] &
										0xFFFFFFFFFFFFFEFFL);
			}

                        break;
                    case TUpdateLangId.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T UpdateLangId");
                        TUpdateLangId lang = (TUpdateLangId) initiate(new TUpdateLangId());
			// Stores the received object in the document.
			doc.langId = lang;
                        break;
                    case TUpdateExtendedAttribute.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T UpdateAttribute");           
                        // Mirror of the case above: where a value is not -1, the value moves into
                        // the high 32 bits and the low 32 bits are kept.
                        TUpdateExtendedAttribute extAttr = (TUpdateExtendedAttribute) initiate(new TUpdateExtendedAttribute());
                        for (int x = 0; x < Document.siz.height; x++)
                            for (int y = 0; y < Document.siz.width; y++)
                                if (extAttr.data[x * Document.siz.width + y] != -1)
                                    doc.attributes[x][y] = (doc.attributes[x][y] & 0x00000000FFFFFFFFL) |
                                                            (((long) (extAttr.data[x * Document.siz.width + y]) << 32) &
                                                            0xFFFFFFFF00000000L);
                        break;

                   case TLoadUrl.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T LoadUrl");
                        // Reads the URL, then the document loads it.
                        TLoadUrl t = new TLoadUrl();
			initiate(t);	    
                        doc.loadUrl(t.url());
                        break;
 
                    case TAppList.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T AppList");

                        view.setStatusText("Downloading App List...");
                        view.repaint();

                        //Accept all the application in the list
                        TAppList list = new TAppList();
                        initiate(list);
                        doc.loadAppList(list.getList());

                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TFileList.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T FileList");

                        view.setStatusText("Downloading File List...");
                        view.repaint();

                        TFileList fileList = new TFileList();
                        initiate(fileList);
                        doc.loadFileList(fileList.getList());

                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TSendFile.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T SendFile");

                        view.setStatusText("Downloading File...");
                        view.repaint();

                        // The transaction does the whole transfer; the status line covers its
                        // duration.
                        initiate(new TSendFile());

                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
                    case TRecvFile.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T RecvFile");

                        view.setStatusText("uploading File...");
                        view.repaint();

                        // Status is cleared after the transfer, then the document is unlocked.
                        initiate(new TRecvFile());

                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
		    case TCreateObject.type:
			AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T CreateObject");
			// The object is read, applied by the document, and then sent back in a second exchange
			// with its result.
			TCreateObject create_obj_cmd = new TCreateObject();
			initiate(create_obj_cmd);

			doc.createLocalObject(create_obj_cmd);
			initiate(create_obj_cmd);
			Document.locked = false;
			break;
		    case TInvokeMethod.type:
			AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T InvokeMethod");
			TInvokeMethod invoke_method_cmd = new TInvokeMethod();
			// Read, run by the document, then returned to the server in a second exchange.
			initiate(invoke_method_cmd);

			doc.invokeLocalMethod(invoke_method_cmd);
			initiate(invoke_method_cmd);
			Document.locked = false;
			break;
		    case TDestroyObject.type:
			AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T DestroyObject");
			// Unlike create and invoke, destroy sends nothing back.
			TDestroyObject destroy_obj_cmd = new TDestroyObject();
			initiate(destroy_obj_cmd);

			doc.destroyLocalObject(destroy_obj_cmd);
			Document.locked = false;
			break;
                    case TFieldList.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T FieldList");

                        view.setStatusText("Downloading Field List...");
                        view.repaint();

                        //Accept all the fields in the list
                        TFieldList flist = new TFieldList();
                        // Loads the fields requested by `getFieldList`.
                        initiate(flist);
                        doc.loadFieldList(flist.getList());

                        view.setStatusText("");
                        view.repaint();
                        Document.locked = false;
                        break;
		    
		    case TPing.type:
			AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Ping");
			
			// Answered at once so the server sees the client is alive.
			initiate( new TPing());
			Document.locked = false;
			break;
                    case TProcId.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T ProcId");

                        // The server process id goes to the document and the main window, whose
                        // title is rebuilt.
                        TProcId proc = new TProcId();
			initiate(proc);
			
                        doc.setProcId(proc.pid());
                        AppxMain.setServerPid(proc.pid());
                        view.setTitle(AppxMain.formatTitle());
			
                        break;
                    case TSetField.type:
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T SetField");

                        // Writes the value at the given row and column, then unlocks.
                        TSetField setField = new TSetField();
                        initiate(setField);           

                        doc.setField(setField.getRow(), setField.getCol(),
                                     setField.getValue());
                        Document.locked = false;
                        break;

	       	    case TFeatureExch.type:
			AppxDebug.log(AppxDebug.SERVER_REQUEST, "** T Feature Exchange");

			// The same object reads the server mask and then sends the client mask. Server
			// 0x00020205 with client 0x000FFFFB gives a common mask of 0x00020201, so 0x4 is
			// dropped and GUI edit commands are enabled.
			TFeatureExch featr = new TFeatureExch();
			initiate(featr);

			srvFeatureMask = featr.getSrvMask();
			comFeatureMask = srvFeatureMask & cliFeatureMask;

			featr.setCliMask(cliFeatureMask);
			initiate(featr);

			break;
                    case TMenu.type:
                        // Each menu received is added to the document.
                        TMenu menu = (TMenu) initiate(new TMenu());
                        doc.addMenu(menu);
                        break;
                    case TButton.type:
                        // Stored button is passed into the next TShow read.
                        TButton button = (TButton) initiate(new TButton());
                        doc.button = button.button;
                        break;
                    // Token replies are read by `getToken` itself.
                    case TToken.type:
                        break;
                    default:
                        // Unknown types are logged and the loop goes on to the next header.
                        AppxDebug.log(AppxDebug.SERVER_REQUEST, "** Unknown command: " + cmd.command);
                        break;
                }
            } catch (IOException e) {
                // On I/O failure a modal dialog is shown; `show` blocks until Close hides it,
                // after which the loop ends and the dialog is disposed.
                final JDialog dialog = new JDialog(view, "Communication Error", true);

                dialog.getContentPane().setLayout(new BorderLayout());

		JLabel errorLabel = new JLabel("Connection to server lost!  Client will now exit.");

                errorLabel.setIcon(view.errorIcon);
                errorLabel.setHorizontalAlignment(SwingConstants.CENTER);

                // Pressing the button closes the dialog
                JButton close = new JButton("Close") {
                    // Overriding this makes a click hide the dialog directly without registered
                    // listeners.
                    protected void fireActionPerformed(ActionEvent evt) {
                        dialog.hide();
                    }
                };

                JPanel b = new JPanel();
                b.setLayout(new FlowLayout());
                b.add(close);

                dialog.getContentPane().add("South", b);
                dialog.getContentPane().add("Center", errorLabel);

		dialog.pack();

                // Placed at 100,100 and enlarged from its packed size: preferred 200x80 gives
                // 250x120.
                dialog.setBounds(100,
				 100,
			         (int)(1.25 * dialog.getPreferredSize().width),
				 (int)(1.5 * dialog.getPreferredSize().height));

                dialog.show();

		finished = true;

		dialog.dispose();

            }

            if (finished)
                break;
        }

    }

   /* set the client feature mask ***/
    public void setCliFeatureMask(int mask) {
       // Takes effect for the next feature exchange only; the common mask is not recomputed here.
       cliFeatureMask = mask;
    }

   /*  set the feature mask common to client and server ***/
    public void setComFeatureMask(int mask) {
       // Overrides the negotiated mask until the next feature exchange recomputes it.
       comFeatureMask = mask;
    }

   /*  set feature set information returned from the server ***/
    public void setSrvFeatureMask(int mask) {
       // Sets the reported mask without changing the common mask.
       srvFeatureMask = mask;
    }

    public String xlateMessage(int code) {
        // Codes 1 to 5 map to messages, such as 3 to "Incorrect login information"; 0 or anything
        // above 5 throws ArrayIndexOutOfBoundsException.
        return errorMessage[code - 1];
    }
}
