/*
 * Reply to a method invocation: only the error code, as one big-endian int; it is 0 unless
 * setError was called.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MInvokeReturn {

    public int error;

    public void setError(int error) {
        this.error = error;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(error);
    }

}
