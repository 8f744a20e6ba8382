/*
 * Copies everything written to System.out and System.err into one shared log file while capture is
 * on. start saves the current streams, opens the file and installs a SaveOutput around each one.
 * Each write goes to the file, is flushed at once, and is echoed to the wrapped stream only when
 * CONSOLE_LOGGING is set in AppxDebug.debugMask. stop puts the saved streams back and closes the
 * file.
 */
package debug;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This class captures log to a file
*/

class SaveOutput extends PrintStream {
    static OutputStream logfile = null;
    static PrintStream oldStdout = null;
    static PrintStream oldStderr = null;
    SaveOutput(PrintStream ps) {
        super(ps);
    }
    public static void start(String filename) throws IOException {
        oldStdout = System.out;
        oldStderr = System.err;
        // FileOutputStream truncates an existing file, so each capture session starts with an
        // empty log.
        logfile = new PrintStream(
            new BufferedOutputStream(
                new FileOutputStream(filename)
            )
        );
        System.setOut(new SaveOutput(System.out));
        System.setErr(new SaveOutput(System.err));
    }
    public static void stop() {
        System.setOut(oldStdout);
        System.setErr(oldStderr);
        if (logfile == null) return;
        try {
            logfile.close();
        } catch(Exception ex1) {
            ex1.printStackTrace();
        }
    }
    /**
     * Flushing on every write keeps the file current if the process stops abruptly; a file failure
     * sets this stream's error flag, which checkError then reports.
     */
    public void write(int c) {
        try {
            logfile.write(c);
            logfile.flush();
        } catch(Exception ex1) {
            ex1.printStackTrace();
            setError();
        }
        if ((AppxDebug.debugMask & AppxDebug.CONSOLE_LOGGING)!=0) {
            super.write(c);
            super.flush();
        }
    }
    public void write(byte buf[], int off, int len) {
        try {
            logfile.write(buf,off,len);
            logfile.flush();
        } catch(Exception ex1) {
            ex1.printStackTrace();
            setError();
        }
        if ((AppxDebug.debugMask & AppxDebug.CONSOLE_LOGGING)!=0) {
            super.write(buf,off,len);
            super.flush();
        }
    }
}
