/*
 * Wraps an input stream so that each byte read through it is also passed to AppxDebug's input log.
 * The data returned to the caller is unchanged.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;
import java.io.InputStream;

public class AppxInputStream extends InputStream {

    private InputStream stream;

    public AppxInputStream(InputStream stream) {
        this.stream = stream;
    }

    public void close()
            throws IOException {
        stream.close();
    }

    public int read()
            throws IOException {
        int b = stream.read();
        // The -1 returned at end of stream is not logged.
        if (b >= 0)
            AppxDebug.logInByte((byte) b);
        return b;
    }

    public int read(byte b[], int off, int len)
            throws IOException {
        int n = stream.read(b, off, len);
        // Only the n bytes actually read are logged; a result of 0 or -1 logs nothing.
        if (n > 0)
            AppxDebug.logInBytes(b, off, n);
        return n;
    }

}
