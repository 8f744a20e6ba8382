/*
 * Sends a login message and reads up to two status replies. The first says whether the login was
 * accepted. Only then is a second read, which says whether the server started; its version goes
 * into remote_version. Progress text goes to the optional UserDialog at each stage. The type code
 * comes from the static type() method rather than a type field.
 */
package comm;

import comm.msg.MLogin;
import comm.msg.MStatus;

import debug.AppxDebug;

import java.io.IOException;

import view.UserDialog;

public class TLogin extends Transaction {

    public static final String  what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TLogin.java,v 1.10 1999/08/24 12:08:16 jdoe Exp $";

    public boolean loginOK = false;
    public boolean serverOK = false;
    public byte remote_version;

    private MLogin login;
    private UserDialog ud;

    public TLogin(String user, String passwd, String domain, String window,
      String cmap, String wmgr, boolean detached, int part_mask, UserDialog ud) {
        super();
        AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TLogin Created");
        this.ud = ud;
        login = new MLogin(user,passwd,domain,window,cmap,wmgr,detached,part_mask);
    }

    public void start()
            throws IOException {
        // The one MStatus is reused for both reads, so after the second read it holds the server
        // reply.
        MStatus msgStatus = new MStatus();
        if (ud!=null) ud.updateStat("Sending Login transaction");
        login.write(out);
        if (ud!=null) ud.updateStat("Login sent, waiting for reply");
        msgStatus.read(in);
        loginOK = msgStatus.success;
        if (loginOK) {
            if (ud!=null) ud.updateStat("Login OK, starting server");
            msgStatus.read(in);
            serverOK = msgStatus.success;
            if (serverOK) {
                // remote_version stays 0 unless both replies succeed.
                remote_version = msgStatus.version;
            }
        }
    }

    public static byte type() {
        return 2;
    }

}
