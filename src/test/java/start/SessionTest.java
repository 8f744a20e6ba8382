/*
 * Runs two whole sessions against the scripted server: a login that checks the startup exchange,
 * window title and keymaps, and a typed field answered with Enter.
 */
package start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import view.Harness;

public class SessionTest {
    @AfterEach
    void close() {
        Harness.closeWindows();
    }

    /** Log in with user and password; init, features, attach, keymaps, pid in the title. */
    @Test
    void loginStartsTheSession() throws Exception {
        Harness h = new Harness("init\nfeatures 0x10000\nattach\nkeymap 0 ENTER=13\nkeymap 1 F1=11\n"
                + "keymap 2 Q=17\nkeymap 3 X=24\nkeymap 3 X=24\nprocid 4711\nping\nfinish\n",
                "--user", "demo", "--password", "secret");
        // The title template's $(user), $(host), $(port) and $(pid) are filled from the login, the
        // connection and the procid line.
        h.start("user=demo", "password=secret", "title=$(user)@$(host):$(port) pid $(pid)");
        h.waitFor("login user=demo ok");
        h.waitFor("init version=4");
        assertTrue(h.waitFor("features client=").endsWith("common=0x10000"));
        h.waitFor("attach 21x80");
        h.waitFor("keymap 3 ack");
        h.waitFor("ping status");
        h.waitFor("done");
        Harness.waitUntil("session end", () -> !Appx.connected && h.doc.finish);
        assertEquals("demo@127.0.0.1:" + h.port + " pid 4711", h.view.getTitle());
        // Keymap 3 is sent twice, yet there are only 4 entries, so the repeated map adds none.
        assertEquals(4, h.doc.keymap.size());
        assertFalse(h.lines().stream().anyMatch(l -> l.startsWith("error")));
    }

    /** Typing into a field and the mapped Enter key send the screen back. */
    @Test
    void typedTextIsAnswered() throws Exception {
        Harness h = new Harness("init\nattach\nkeymap 0 ENTER=13\nfield 5 10 8\nfields\nshow 0x1A 5 10\nfinish\n");
        h.start("user=u", "password=p");
        Harness.waitUntil("unlocked", () -> !doc.Document.locked);
        h.type("abc\n");
        // The field starts at column 10, so after three typed characters the cursor is at column
        // 13.
        h.waitFor("answer key=13 row=5 col=13");
        h.waitFor("changed 5,10 \"abc\"");
    }
}
