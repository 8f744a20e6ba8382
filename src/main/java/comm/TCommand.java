/*
 * Carries one MFunction in either direction. With no preset function, start reads one from the
 * input and copies its command byte into command. With one built from an int and a byte, start
 * writes it instead.
 */
package comm;

import comm.msg.MFunction;

import debug.AppxDebug;

import java.io.IOException;

public class TCommand extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TCommand.java,v 1.5 1999/08/24 12:08:13 jdoe Exp $";

    public static final byte type = 4;

    private MFunction   function;
    public byte         command;

    public TCommand() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TCommand Created");
    }

    public TCommand(int ival, byte commWhich) {
        this();
        function = new MFunction(ival, commWhich);
    }

    public void start()
            throws IOException {

        if (function == null) {
            function = new MFunction();
            function.read(in);
            // command is set only on this read path; after a write it stays 0.
            command = function.command;
        } else {
            function.write(out);
        }
    }

}
