/*
 * Writes trace output to standard error, switched by the compile-time constant debugEnabled and,
 * for log messages, by category bits in debugMask. Byte traffic is tracked as runs. The first read
 * or write call after the other direction prints a banner. Switching direction, or calling log,
 * closes the run through flushBytes, which prints any pending hex row and a summary line. The in
 * and out methods add to the read and written counters rather than printing each byte.
 * startSystemLog and stopSystemLog bracket a session in which SaveOutput also copies standard
 * output and error into a file.
 */
package debug;

/**
 * This class provides debug/trace functionality.
*/

public abstract class AppxDebug {

    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/debug/AppxDebug.java,v 1.12.2.3 2001/07/30 12:05:47 devuser Exp $";

    /**
     * Being a final constant, every method here is turned on or off only by recompiling.
     */
    public static final boolean debugEnabled = true;
    public static final boolean debugBytes = false;
    public static boolean debugCountBytes = false;
    public static boolean debugCaptureSystem = true;


    /**
     * Each flag is a distinct power of two, so several can be ORed into debugMask; CONSOLE_LOGGING
     * also decides whether SaveOutput echoes captured output to the console.
     */
    public static final int T_CLASS_CREATION = 1;
    public static final int SERVER_REQUEST = 2;
    public static final int FIRE_OBJECT_EVENT = 4;
    public static final int TOKEN_SCAN_LIST = 8;
    public static final int GET_FILE_LIST = 16;
    public static final int GET_FIELD_LIST = 32;
    public static final int BITS_SEND = 64;
    public static final int BITS_RECV = 128;
    public static final int KEYBOARD_EVENTS = 256;
    public static final int TOPBOX_TITLE = 512;
    public static final int CONSOLE_LOGGING = 1024;

    /**
     * Starts at 0, so until it is set only log calls with flag 0 print.
     */
    public static int debugMask;

    private static int totalBytes = 0;

    public static int bytesWritten = 0;
    public static int bytesRead = 0;
    public static int totalBytesWritten = 0;
    public static int totalBytesRead = 0;

    /**
     * bytePtr is how full the 16-byte row buffer is, and offset is the address printed at the
     * start of each hex row; printLine and flushBytes advance or reset them.
     */
    private static int bytePtr = 0;
    private static int offset = 0;
    /**
     * At most one of reading and writing is true at a time; together they record which direction
     * the current byte run is in.
     */
    private static boolean reading = false;
    private static boolean writing = false;
    private static byte[] bytes = new byte[16];

    /**
     * Closes a byte run: prints a partly filled row if one is pending, then the summary line, and
     * restarts row addresses at zero.
     */
    private static void flushBytes() {
        if (bytePtr > 0) {
            printLine();
        }
        System.err.println("[[ bytes logged = " + totalBytes+" ]]");
        totalBytes = 0;
        offset = 0;
    }

    public static void log(int flag,String msg) {
        if (debugEnabled) {
            // Any open byte run is closed even when the message itself is then filtered out.
            if (reading || writing) {
                flushBytes();
            }
            reading = false;
            writing = false;
            // Every bit of flag must be set in the mask: with debugMask 3, flag 2 prints (2 & 3 ==
            // 2) but flag 6 does not (6 & 3 == 2), and flag 0 always prints.
            if ((flag & debugMask) == flag) {
                System.err.println(""+Thread.currentThread()+": "+msg);
            }
        }
    }

    /**
     * A switch from writing flushes the write run first, and the banner appears only on the first
     * byte of a read run; both read counters grow by one per byte.
     */
    public static void logInByte(byte b) {
        if (debugEnabled) {
            if (writing) {
                flushBytes();
                writing = false;
            }
            if (!reading) {
                System.err.println("***** Reading Bytes <<<<<");
                reading = true;
            }
            bytesRead++;
            totalBytesRead++;
        }
    }
    /**
     * A null array throws NullPointerException here.
     */
    public static void logInBytes(byte b[]) {
        if (debugEnabled) {
            logInBytes(b, 0, b.length);
        }
    }
    /**
     * Counts are bumped per byte in logInByte().
     */
    public static void logInBytes(byte b[], int off, int len) {
        // Counts b[off] through b[off+len-1]; a len of 0 or less counts nothing, and a range past
        // the array's end throws ArrayIndexOutOfBoundsException after the earlier bytes were
        // already counted.
        if (debugEnabled) {
            for (int i = 0; i < len; i++) {
                logInByte(b[off + i]);
            }
        }
    }
    /**
     * Counts an int as four bytes in the same read run; the value itself is not recorded.
     */
    public static void logInInt(int i) {
        if (debugEnabled) {
            if (writing) {
                flushBytes();
                writing = false;
            }
            if (!reading) {
                System.err.println("***** Reading Bytes <<<<<");
                reading = true;
            }
            bytesRead += 4;
            totalBytesRead += 4;
        }
    }
    /**
     * Mirrors logInByte for the write direction, flushing an open read run first.
     */
    public static void logOutByte(byte b) {
        if (debugEnabled) {
            if (reading) {
                flushBytes();
                reading = false;
            }
            if (!writing) {
                System.err.println("***** Writing Bytes >>>>>");
                writing = true;
            }
            bytesWritten++;
            totalBytesWritten++;
        }
    }
    public static void logOutBytes(byte b[]) {
        if (debugEnabled) {
            logOutBytes(b, 0, b.length);
        }
    }
    public static void logOutBytes(byte b[], int off, int len) {
        if (debugEnabled) {
            for (int i = 0; i < len; i++) {
                logOutByte(b[off + i]);
            }
        }
    }
    /**
     * Counts four written bytes per int, with the same run handling as logOutByte.
     */
    public static void logOutInt(int i) {
        if (debugEnabled) {
            if (reading) {
                flushBytes();
                reading = false;
            }
            if (!writing) {
                System.err.println("***** Writing Bytes >>>>>");
                writing = true;
            }
            bytesWritten += 4;
            totalBytesWritten += 4;
        }
    }

    private static void print(String txt) {
        System.err.print(txt);
    }
    private static void printByte(byte b) {
    }
    private static void printInt(int i) {
    }
    /**
     * Prints one hex-dump row: the address, 16 hex pairs and a 16-character text column, with
     * slots past bytePtr shown as .. and ~.
     */
    private static void printLine() {
        if (debugEnabled) {
            // The address is zero-padded to eight hex digits, so offset 32 gives 00000020.
            String str = Integer.toHexString(offset);
            while (str.length() < 8) {
                str = "0" + str;
            }
            str = str+": ";
            System.err.print(str);
            for (int i = 0; i < 16; i++) {
                String s = "..";
                if (i < bytePtr) {
                    // toHexString sign-extends negative bytes, so (byte)0xF0 gives fffffff0 and is
                    // cut to its last two digits, f0, while 5 gives 5 and is padded to 05.
                    s = Integer.toHexString(bytes[i]);
                    if (s.length() < 2) {
                        s = "0" + s;
                    }
                    if (s.length() > 2) {
                        s = s.substring(s.length()-2);
                    }
                }
                s = s+" ";
                System.err.print(s);
            }
            System.err.print("|");
            for (int i = 0; i < 16; i++) {
                if (i < bytePtr) {
                    // Control characters print as ~ so the row stays on one line.
                    if (Character.isISOControl((char)bytes[i])) {
                        System.err.print("~");
                    } else {
                        String s = new String(bytes,i,1);
                        System.err.print(s);
                    }
                } else {
                    System.err.print("~");
                }
            }
            System.err.println("|");
            // Empties the row buffer and moves the address on to the next 16-byte row.
            bytePtr = 0;
            offset += 16;
        }
    }
    private static void println(String txt) {
        if (debugEnabled) {
            System.err.println(txt);
        }
    }

    /**
     * The file name is relative, so the file is created in the process's working directory; if
     * opening it fails, the exception is dropped and output stays on the console only.
     */
    public static void startSystemLog() {
        if (debugEnabled && debugCaptureSystem) {
            try {
                SaveOutput.start("appxlog.txt");
            } catch(Exception ex1) { }
        }
    }
    /**
     * Call only after startSystemLog, since SaveOutput.stop reinstalls whichever streams start
     * saved.
     */
    public static void stopSystemLog() {
        if (debugEnabled && debugCaptureSystem) {
            SaveOutput.stop();
        }
    }
}
