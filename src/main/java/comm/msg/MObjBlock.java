/*
 * Object request header read from the wire: a handle int, a name string and a short argument
 * count. flags is set only by the constructor; read never touches it.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MObjBlock {

    public int flags;
    public int handle;
    /** class name (create) or method name (invoke) */
    public String name;
    public int argCount;

    public MObjBlock() {
    }

    public MObjBlock(int flags) {
        this.flags = flags;
    }

    public int getArgCount() {
        return argCount;
    }

    /**
     * getClassName and getMethodName both return name; which one applies depends on the kind of
     * request.
     */
    public String getClassName() {
        return name;
    }

    public String getMethodName() {
        return name;
    }

    public int getHandle() {
        return handle;
    }

    public void read(DataInputStream in)
            throws IOException {
        handle = in.readInt();
        name = MDataBlock.readString(in);
        argCount = in.readShort();
    }

}
