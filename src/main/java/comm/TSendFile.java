/*
 * Receives a file from the peer: it reads the size and the target name, falls back to a save
 * dialog when the name is empty or outside the working folder, and opens the target. After an ok
 * status it copies length-prefixed chunks until a zero length, then replies with the name and a
 * second ok status. A Swing timer shows progress from bytesRead, and any failure ends the exchange
 * with a false status.
 */
package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

import view.AppxFileSystemView;

public class TSendFile extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TSendFile.java,v 1.4.2.2 2001/03/05 20:28:14 devuser Exp $";

    private Timer updateTimer;
    private String dst;
    private String sizeString;
    private int bytesRead;
    private int fileSize;
    private int pctComplete;
    public static final byte type = 71;

    public TSendFile() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TSendFile Created");
    }

    public void start() throws IOException {
	byte[] data = new byte[2048];
	int fileNameLength;
	byte[] fileNameBytes;

	fileSize = in.readInt();
	// The tests are strict: 2,500,000 gives "2M", 1,500 gives "1K" and 1000 stays "1000".
	if( fileSize > 1000000)
	    sizeString = new String( Integer.toString(fileSize/1000000) + "M");
	else if( fileSize > 1000)
	    sizeString = new String( Integer.toString(fileSize/1000) + "K");
	else
	    sizeString = new String( Integer.toString(fileSize));
	fileNameLength = in.readInt();
	fileNameBytes = new byte[fileNameLength];
	in.readFully( fileNameBytes);
	dst = new String( fileNameBytes);
	/* no name, or one outside the working folder: the user chooses where it goes */
	if( fileNameLength == 0 || !AppxFileSystemView.inWorkingFolder( dst)) {
	    // On cancel dst stays empty, opening "" fails with FileNotFoundException, and only the
	    // false status is sent.
	    dst = "";
	    JFileChooser jfc =
		new JFileChooser( AppxFileSystemView.getFileSystemView());
	    jfc.rescanCurrentDirectory();
	    int returnVal = jfc.showDialog( view, "Save");
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
		dst = jfc.getSelectedFile().toString();
	    }
	}
	FileOutputStream fos = null;
	try {
	    // The file is opened before the ok status, so a target that cannot be written is reported
	    // before any chunk is read.
	    fos = new FileOutputStream( dst);
	    MStatus status = new MStatus( (byte)3, true);
	    status.write( out);
	    int bytes = in.readInt();
	    view.setStatusText("recv: "+dst+", 0% of "+sizeString+" bytes read", 0);
	    view.repaint();
	    updateTimer = new Timer(750, new TSendFileTimer());
	    updateTimer.start();
	    while( bytes != 0) {
		// Each announced chunk must fit the 2048-byte buffer; readFully blocks until the whole
		// length has arrived.
		in.readFully( data, 0, bytes);
		bytesRead += bytes;
		fos.write( data, 0, bytes);
		bytes = in.readInt();
	    }
	    updateTimer.stop();
	    view.setStatusText("recv: "+dst+", 100% of "+sizeString+" bytes read", 100);
	    view.repaint();
	    fos.close();
	    out.writeInt(dst.length());
	    out.writeBytes(dst);
	    status = new MStatus( (byte)3, true);
	    status.write( out);
	}
	catch( Exception e) {
	    if( updateTimer != null)
		updateTimer.stop();
	    if( fos != null)
		fos.close();
	    MStatus status = new MStatus( (byte)3, false);
	    status.write( out);
	}
    }

    class TSendFileTimer implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
	    try {
		// Example: 512 of 2048 bytes gives 25; errors from the view are ignored.
		pctComplete = (int)((((float)bytesRead)/((float)fileSize))*100);
		view.setStatusText("recv: "+dst+", "+pctComplete+"% of "+sizeString+" bytes read", pctComplete);
		view.repaint();
	    }
	    catch( Exception e) {
	    }
	}
    }
}
