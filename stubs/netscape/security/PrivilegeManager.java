package netscape.security;

/**
 * Plain stand-in for the Netscape browser's privilege manager, which can't be had here. The
 * client asks it for privileges only when it runs as an applet in a Netscape browser; outside
 * such a browser every privilege is already granted, so this does nothing.
 */
public class PrivilegeManager {
    public static void enablePrivilege(String target) {
    }
}
