/*
 * Handles a method call on an existing object in two rounds on one instance. The first start reads
 * an MObjBlock header and as many MArgBlock arguments as it counts, and the getters expose the
 * handle, method name and arguments. The caller then sets a return value, and a later start writes
 * the MInvokeReturn status followed by that value.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MInvokeReturn;
import comm.msg.MObjBlock;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TInvokeMethod extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TInvokeMethod.java,v 1.2 1999/08/23 13:50:30 jdoe Exp $";

    public static final byte type = 65;

    private MObjBlock   header;
    private Vector      argBlocks;
    private MInvokeReturn retBlock;
    private MArgBlock   retArg;

    public TInvokeMethod() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TInvokeMethod Created");
    }

    /**
     * Any exception, such as a null header before start, gives 0.
     */
    public int getArgCount() {
        try {
            return header.getArgCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public Vector getArgList() {
        return argBlocks;
    }

    public Object getArgument(int which) {
        Object retVal;
        try {
            MArgBlock block = (MArgBlock)argBlocks.elementAt(which);
            retVal = block.getDataObject();
        } catch (Exception e) {
            retVal = null;
        }
        return retVal;
    }


    /**
     * An int overload beside Object.getClass(). It gives null on a bad index, on a null data
     * object, or before start.
     */
    public Class getClass(int which) {
        Class   retVal;
        try {
            MArgBlock block = (MArgBlock)argBlocks.elementAt(which);
            retVal = block.getDataObject().getClass();
        } catch (Exception e) {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Throws NullPointerException if called before start has read the header.
     */
    public int getHandle() {
        return header.getHandle();
    }

    public String getMethodName() {
        String methodName;
        try {
            methodName = header.getMethodName();
        } catch (Exception e) {
            methodName = null;
        }
        return methodName;
    }

    /**
     * This also records status 0, so one call prepares a complete successful reply.
     */
    public void setReturnArg(Object retVal) {
        if (retArg == null) {
            retArg = new MArgBlock();
        }
        // Send an empty String instead if Object is null.
        if (retVal == null) {
            retVal = new String("");
        }
        retArg.setDataObject(retVal);
        setReturnError(0);
    }

    /**
     * On its own this only sets the status. start writes nothing until a return argument exists
     * too, so an error with no setReturnArg call sends no reply.
     */
    public void setReturnError(int status) {
        if (retBlock == null)
            retBlock = new MInvokeReturn();
        retBlock.setError(status);
    }

    public void start()
            throws IOException {
        if (retBlock == null) {
            MArgBlock data;
            argBlocks = new Vector();
            header = new MObjBlock();
            header.read(in);
            // For example, a header counting 2 makes two argument reads before start returns.
            for (int i = 0; i < header.getArgCount(); i++) {
                data = new MArgBlock();
                data.read(in);
                argBlocks.addElement(data);
            }
        } else if (retArg != null){
            retBlock.write(out);
            retArg.write(out);
        } 
    }

}
