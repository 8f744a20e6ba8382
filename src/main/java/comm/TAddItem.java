/*
 * Sends one MAddItem message built from a description, a position, a window and a field. An
 * instance made with no arguments holds no message, so its start writes nothing.
 */
package comm;

import comm.msg.MAddItem;

import debug.AppxDebug;

import java.io.IOException;

public class TAddItem extends Transaction {

    public static final String what_str =
        "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TAddItem.java,v 1.2 1999/08/23 13:50:26 jdoe Exp $";

    public static final byte type = 70;

    public boolean success = true;
    /**
     * Only the four-argument constructor sets this, and it is what start checks.
     */
    private MAddItem addItem;

      public TAddItem() {
        super();
          AppxDebug.log(AppxDebug.T_CLASS_CREATION, "TAddItem Created");
      }

      public TAddItem(String desc, String pos, int win, int fld) {
        this();
          addItem = new MAddItem(desc, pos, win, fld);
      }

      public void start()
          throws IOException {
        if (addItem != null) {
            addItem.write(out);
        }
      }


 }
