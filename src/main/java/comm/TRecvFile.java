/*
 * Sends a local file to the peer: it reads the requested name, falls back to a file chooser when
 * the name is empty or outside the working folder, then streams the file. The reply is an ok
 * status, the file size, length-prefixed chunks of up to 2048 bytes ending with a zero length, the
 * name and a second ok status. A Swing timer shows progress from bytesRead while the loop runs,
 * and any failure ends the exchange with a false status.
 */
package comm;

import comm.msg.MStatus;

import debug.AppxDebug;

import doc.Document;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.Timer;

import view.AppxFileSystemView;

public class TRecvFile extends Transaction {
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/appx/Joe/comm/TRecvFile.java,v 1.4.2.4 2001/07/30 11:54:51 devuser Exp $";

    private Timer updateTimer;
    private String src;
    private String sizeString;
    protected int bytesRead;
    private int fileSize;
    private int pctComplete;
    public static final byte type = 73;

    public TRecvFile() {
	super();
	AppxDebug.log( AppxDebug.T_CLASS_CREATION, "TRecvFile Created");
    }

    public void start() throws IOException {
	byte[] data = new byte[2048];
	byte[] fileNameBytes;
	int fileNameLength;

	fileNameLength = in.readInt();
	fileNameBytes = new byte[fileNameLength];
	in.readFully( fileNameBytes);
	src = new String( fileNameBytes);
	/* no name, or one outside the working folder: the user chooses what is sent */
	if( fileNameLength == 0 || !AppxFileSystemView.inWorkingFolder( src)) {
	    src = null;
	    JFileChooser jfc =
		new JFileChooser( AppxFileSystemView.getFileSystemView());
	    jfc.rescanCurrentDirectory();
	    // The flag is cleared only while the dialog is open and set again after it, whatever the
	    // user chose.
	    Document.locked = false;
	    int returnVal = jfc.showDialog( view, "Open");
	    Document.locked = true;
	    // On cancel src stays null, so new File(null) below throws NullPointerException and the
	    // catch sends only the false status.
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
		src = jfc.getSelectedFile().toString();
	    }
	}
	FileInputStream fis = null;
	try {
	    File srcFile = new File( src);
	    fileSize = (int) srcFile.length();
	    // The tests are strict, so 2,500,000 bytes shows as "2M", 1,500 as "1K" and exactly 1000
	    // as "1000".
	    if( fileSize > 1000000)
		sizeString = new String( Integer.toString(fileSize/1000000) + "M");
	    else if( fileSize > 1000)
		sizeString = new String( Integer.toString(fileSize/1000) + "K");
	    else
		sizeString = new String( Integer.toString(fileSize));
	    fis = new FileInputStream( src);
	    MStatus status = new MStatus( (byte)3, true);
	    status.write( out);
	    out.writeInt( fileSize);
	    view.setStatusText("send: "+src+", 0% of "+sizeString+" bytes sent", 0);
	    view.repaint();
	    int bytes = fis.read( data);
	    // The timer fires every 750 ms on the Swing event thread and reads bytesRead while this
	    // loop updates it.
	    updateTimer = new Timer(750, new TRecvFileTimer());
	    updateTimer.start();
	    while( bytes > 0) {
		out.writeInt( bytes);
		out.write( data, 0, bytes);
		bytesRead += bytes;
		bytes = fis.read( data);
	    }
	    /* send 0 length to designate done */
	    out.writeInt( 0);
	    updateTimer.stop();
	    view.setStatusText("send: "+src+", 100% of "+sizeString+" bytes sent", 100);
	    view.repaint();
	    fis.close();
	    out.writeInt(src.length());
	    out.writeBytes(src);
	    status = new MStatus( (byte)3, true);
	    status.write( out);
	}
	catch( Exception e) {
	    if( updateTimer != null)
		updateTimer.stop();
	    if( fis != null) {
		fis.close();
		/* the status ok and the size are out: end the chunks and name the file first */
		out.writeInt( 0);
		out.writeInt( src.length());
		out.writeBytes( src);
	    }
	    MStatus status = new MStatus( (byte)3, false);
	    status.write( out);
	}
    }

    class TRecvFileTimer implements ActionListener {
	public void actionPerformed(ActionEvent evt) {
	    try {
		// Example: 1024 of 4096 bytes gives 25; any exception from the view is dropped, so a
		// failed update does not stop the transfer.
		pctComplete = (int)((((float)bytesRead)/((float)fileSize))*100);
		view.setStatusText("send: "+src+", "+pctComplete+"% of "+sizeString+" bytes sent", pctComplete);
		view.repaint();
	    }
	    catch( Exception e) {
	    }
	}
    }
}
