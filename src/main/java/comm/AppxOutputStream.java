/*
 * Passes every written byte straight to the wrapped stream and then hands the same bytes to
 * AppxDebug for logging, while close and flush only delegate. Logging always comes after the
 * write, so a write that throws is never logged.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;
import java.io.OutputStream;

public class AppxOutputStream extends OutputStream {

    public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/AppxOutputStream.java,v 1.1 2000/01/27 19:10:07 jdoe Exp $";

    private OutputStream stream;

    public AppxOutputStream(OutputStream stream) {
        this.stream = stream;
    }

    public void close()
            throws IOException {
        stream.close();
    }

    public void flush()
            throws IOException {
        stream.flush();
    }

    public void write(int b)
            throws IOException {
        stream.write(b);
        // The int is narrowed to its low 8 bits, the same byte OutputStream.write(int) sends, so
        // 0x141 is logged as 0x41.
        AppxDebug.logOutByte((byte) b);
    }

    public void write(byte b[])
            throws IOException {
        // AppxDebug counts the logged bytes, as it does for the other two write methods.
        stream.write(b);
        AppxDebug.logOutBytes(b, 0, b.length);
    }

    public void write(byte b[], int off, int len)
            throws IOException {
        stream.write(b, off, len);
        AppxDebug.logOutBytes(b, off, len);
    }

}
