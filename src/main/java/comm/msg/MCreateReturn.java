/*
 * Reply to an object creation request: handle, then error, as two big-endian ints; MObjectEvent
 * uses the same layout.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MCreateReturn {

    public int handle;
    public int error;

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(handle);
        out.writeInt(error);
    }

}
