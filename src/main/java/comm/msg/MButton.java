/*
 * Button read from the wire: row, col and width as signed shorts, then the label and command
 * strings.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.IOException;

public class MButton {

    public int row, col, width;
    public String label, command;

    public void read(DataInputStream in)
            throws IOException {
        row = in.readShort();
        col = in.readShort();
        width = in.readShort();
        label = MDataBlock.readString(in);
        command = MDataBlock.readString(in);
    }

}
