/*
 * Exchanges a feature bit mask as one int. If a client mask has been set, start writes it.
 * Otherwise start reads the server's mask from the input.
 */
package comm;

import debug.AppxDebug;

import java.io.IOException;

public class TFeatureExch extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TFeatureExch.java,v 1.2 1999/08/24 12:08:15 jdoe Exp $";

    public static final byte type = 68;

    private Integer     cliMask;
    private Integer     srvMask;

    public TFeatureExch() {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TLoadUrl Created");
    }

    /**
     * An unset mask reads as 0, the same as a mask with no bits set.
     */
    public int getCliMask() {
        return (cliMask == null) ? 0 : cliMask.intValue();
    }

    public int getSrvMask() {
        return (srvMask == null) ? 0 : srvMask.intValue();
    }

    public void setCliMask(int value) {
        cliMask = new Integer(value);
    }

    public void setSrvMask(int value) {
        srvMask = new Integer(value);
    }

    public void start()
            throws IOException {
        // Only cliMask chooses the direction. Setting the server mask alone still leads to a read,
        // and that read replaces it.
        if (cliMask == null) {
            srvMask = new Integer(in.readInt());
        } else {
            out.writeInt(cliMask.intValue());
        }
    }

}
