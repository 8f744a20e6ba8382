/*
 * One menu item read from the wire: a label, then a command, both length-prefixed strings.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MMnu {

    public String label, command;

    public void read(DataInputStream in)
            throws IOException {
        label = MDataBlock.readString(in);
        command = MDataBlock.readString(in);
    }

}
