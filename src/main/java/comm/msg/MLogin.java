/*
 * Login request: user, passwd, domain, window, cmap and wmgr as length-prefixed strings in that
 * order. Then come a detached byte (1 or 0) and part_mask as a big-endian int. A null string is
 * sent as empty.
 */
package comm.msg;

import java.io.DataOutputStream;
import java.io.IOException;

public class MLogin {

    public String user, passwd, domain, window, cmap, wmgr;
    public boolean detached;
    public int part_mask;

    public MLogin(String user, String passwd, String domain, String window,
                  String cmap, String wmgr, boolean detached, int part_mask) {
        this.user = user;
        this.passwd = passwd;
        this.domain = domain;
        this.window = window;
        this.cmap = cmap;
        this.wmgr = wmgr;
        this.detached = detached;
        this.part_mask = part_mask;
    }

    public void write(DataOutputStream out)
            throws IOException {
        MDataBlock.writeString(out, user);
        MDataBlock.writeString(out, passwd);
        MDataBlock.writeString(out, domain);
        MDataBlock.writeString(out, window);
        MDataBlock.writeString(out, cmap);
        MDataBlock.writeString(out, wmgr);
        out.writeByte(detached ? 1 : 0);
        out.writeInt(part_mask);
    }

}
