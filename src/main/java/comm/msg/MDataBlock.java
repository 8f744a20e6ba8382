/*
 * Wire helpers shared by the message classes: an int-counted byte block, int-counted arrays of
 * ints or of shorts, and short-length-prefixed strings. All numbers are big-endian, as DataInput
 * and DataOutput define them.
 */
package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MDataBlock {

    public byte[] data;

    public MDataBlock() {
    }

    public MDataBlock(byte[] data) {
        this.data = data;
    }

    public byte[] readBytes(DataInputStream in)
            throws IOException {
        // A negative count makes the array allocation throw before any data byte is read.
        data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    public int[] readInts(DataInputStream in)
            throws IOException {
        int[] ints = new int[in.readInt()];
        for (int i = 0; i < ints.length; i++)
            ints[i] = in.readInt();
        return ints;
    }

    /**
     * The shorts are sign-extended, so -1 ("unchanged") stays -1.
     */
    public int[] readShortsToInts(DataInputStream in)
            throws IOException {
        int[] ints = new int[in.readInt()];
        for (int i = 0; i < ints.length; i++)
            ints[i] = in.readShort();
        return ints;
    }

    public void write(DataOutputStream out)
            throws IOException {
        // data must not be null; its length is sent as the count.
        out.writeInt(data.length);
        out.write(data);
    }

    /**
     * A string on the wire: short n, then n bytes in the default charset.
     */
    public static String readString(DataInputStream in)
            throws IOException {
        // The length is a signed short, so a length above 32767 on the wire reads as negative and
        // the allocation throws.
        byte[] b = new byte[in.readShort()];
        in.readFully(b);
        // Decoded with the platform default charset, the same charset writeString encodes with.
        return new String(b);
    }

    public static void writeString(DataOutputStream out, String s)
            throws IOException {
        // A null string is written with length 0 and therefore reads back as "", not null.
        byte[] b = (s == null) ? new byte[0] : s.getBytes();
        // For readString to read the string back, the encoded length must fit a short: at most
        // 32767 bytes.
        out.writeShort(b.length);
        out.write(b);
    }

}
