/*
 * Handles an object-creation exchange in two rounds on one instance. The first start, with no
 * reply block yet, reads an MObjBlock header and then exactly as many MArgBlock arguments as the
 * header counts, and the getters expose the class name and arguments. Once the caller records a
 * handle or an error status, the next start writes that MCreateReturn reply instead of reading.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MCreateReturn;
import comm.msg.MObjBlock;

import debug.AppxDebug;

import java.io.IOException;
import java.util.Vector;

public class TCreateObject extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCreateObject.java,v 1.2 1999/08/24 12:08:14 jdoe Exp $";

    public static final byte type = 64;

    private MObjBlock   header;
    private Vector      argBlocks;
    private MCreateReturn retBlock;

    public TCreateObject() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TCreateObject Created");
    }

    public TCreateObject(int flags) {
        this();
        header = new MObjBlock(flags);
    }

    /**
     * Any exception, such as header still being null before start, gives 0 arguments.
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

    /**
     * Gives null for an index out of range, for a call before start has filled argBlocks, or on
     * any other exception.
     */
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
     * This overload takes an int, so it sits beside Object.getClass(). It gives the runtime class
     * of the chosen argument, or null when the index is bad or the argument's data object is null.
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

    public String getClassName() {
        String className;
        try {
            className = header.getClassName();
        } catch (Exception e) {
            className = null;
        }
        return className;
    }

    /**
     * Both setters create the shared reply block on first use, and its presence is what switches
     * start from reading to writing.
     */
    public void setReturnError(int status) {
        if (retBlock == null)
            retBlock = new MCreateReturn();
        retBlock.setError(status);
    }

    public void setReturnHandle(int retVal) {
        if (retBlock == null)
            retBlock = new MCreateReturn();
        retBlock.setHandle(retVal);
    }

    public void start()
            throws IOException {
        if (retBlock == null) {
            MArgBlock data;
            argBlocks = new Vector();
            header = new MObjBlock();
            header.read(in);
            // The count is taken from the header on each pass, so a header counting 3 makes three
            // MArgBlock reads before start returns.
            for (int i = 0; i < header.getArgCount(); i++) {
                data = new MArgBlock();
                data.read(in);
                argBlocks.addElement(data);
            }
        } else {
            retBlock.write(out);
        }
    }

}
