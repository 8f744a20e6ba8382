/*
 * ScriptedServer: a plain stand-in for the application server, which can't be had. It plays a
 * script of server commands against one client and prints, one line each, what the client sends
 * back. It writes and reads the bytes of the wire format itself; it uses none of the client's
 * classes.
 *
 *   java -cp target/classes server.ScriptedServer [--port N] [--user U --password P]
 *        [--version V] [--log FILE] SCRIPT [-x=HOST:PORT]
 *
 * Listens on 127.0.0.1:N (default 8060; 0 picks a free port). A login whose user or password
 * differs from --user / --password (when given) gets a failed status and is closed, and the next
 * connection is awaited; a good one gets two good statuses carrying V (default 4), then the script
 * runs once and main returns. -x=HOST:PORT connects to the client instead (local mode), sends one
 * status and runs the script. Every printed line also goes to FILE (flushed per line).
 *
 * Script: one command a line; blank lines and # lines are skipped. Words are split at blanks;
 * "double quotes" keep blanks in a word (also inside one: NAME="two words"). For text and
 * setfield, TEXT is the rest of the line (enclosing quotes removed). Numbers are decimal or 0x
 * hex. Rows and columns count from 0, as on the wire.
 *   init                      10; the client's version (its reply) is used from then on
 *   features MASK             68; common mask = MASK & the client's mask
 *   attach                    17; the client's rows x cols become the screen size (21x80 before)
 *   procid PID | loadurl URL  69 | 26
 *   lang ID Y y N n           74 (language id, upper/lower yes, upper/lower no)
 *   keymap ID KEY=CODE ...    19; KEY is a KeyEvent name without VK_ (ENTER, F1) or a number.
 *                             Once the client holds more than 3 maps (distinct ids), one extra
 *                             function header (command 4) follows each map, as the client reads it
 *   text ROW COL TEXT         into the server's screen image (cut at the row's end)
 *   update                    21: the cells that differ from what the client was last given
 *   attr ROW COL LEN VALUE    22 (ints when the version > 2, else shorts; -1 elsewhere)
 *   extattr ROW COL LEN VALUE 27 (ints)
 *   field ROW COL COLS [text|token|date|yesno [GROUP [SIG]]]   collected; fields sends them (72)
 *   box ROW COL W H [TOP ROWS] | item ROW COL W H TEXT|- IMAGE|-   collected for the next show;
 *                             IMAGE is a resource location "AP.VER.CACHEID.STATE,CTX.ID.TYPE,NAME"
 *   token GROUP V1|V2|...     the answer to token requests for GROUP (none known: 0 values)
 *   resource AP.VER.CACHEID FILE   the answer to resource requests: location type 3 (direct),
 *                             the bytes of FILE; unknown or unreadable: location type 0, length 0
 *   menu NO LABEL|- KEY|- LABEL=COMMAND ...   81 (- : no label / no shortcut)
 *   button ROW COL W LABEL COMMAND            75
 *   show MODE [ROW COL]       12 (cursor default 0 0); with the wait bit (8) it then serves the
 *                             client's requests until the answer. Only then are requests read:
 *                             a show whose update asks for tokens or images needs the wait bit
 *   setfield ROW COL TEXT     85 (the server's image of that field is updated when it knows it)
 *   apps AP=NAME ... | files NAME=DESC ... | fieldnames NAME=DESC ...   lists (replace the last)
 *   sendapps | sendfiles | sendfieldnames     push a list (28, 29, 49); requests push them too
 *   download FILE [CLIENTNAME]  71 (no CLIENTNAME, or one outside the client's working folder:
 *                             the client asks the user)
 *   upload [CLIENTPATH] SAVEAS  73 (likewise for CLIENTPATH)
 *   create CLASS ARG... | invoke HANDLE METHOD ARG... | destroy HANDLE    64 | 65 | 66;
 *                             ARG is s:text, i:42, b:true (no prefix: a string)
 *   event                     reads one object event (int handle, int error, no header); object
 *                             events are read here only
 *   ping | sleep MS | finish (14, then close) | drop (close without a word)
 * Format date requests are answered with a SetField (85) of the date as yyyy-MM-dd. Every server
 * command goes out as a function header (int 0, byte command) and its body. Relative file names
 * are taken from the current directory. Box and field widget data are sent when 0x10000 is
 * common, the long data after an answer is read when 0x40000 is.
 *
 * Printed lines (tests match them):
 *   listening 127.0.0.1:PORT | connecting HOST:PORT       first line
 *   login user=U ok | login user=U failed
 *   init version=V | features client=0xHEX common=0xHEX | attach ROWSxCOLS | keymap ID ack
 *   ping status
 *   answer key=K row=R col=C            then per run of changed cells in one row:
 *   changed R,C "TEXT"                  then per long data entry:
 *   longdata window=W ttl=T "TEXT"
 *   token request group=G | resource request AP.VER.CACHEID.STATE CTX.ID.TYPE bytes=N (hex parts)
 *   formatdate ROW COL yyyyMMdd | applist request | filelist request ap=AP
 *   fieldlist request ap=AP file=FILE
 *   additem "URL" "DISPLAY" TAG FLAGS | moveitem A B C D | resizeitem A B C D E F
 *   deferedit A B C D E | guiedit A B C D E F G H "S1" "S2"
 *   download NAME BYTES ok|failed | upload NAME BYTES ok|failed   (NAME as the client reports it;
 *                                       - and 0 when it refused at once)
 *   create handle=H error=E | invoke error=E result=s:..|i:..|b:.. | event handle=H error=E
 *   unknown request CMD | error line N: MESSAGE | closed (the client went away) | done (the end)
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScriptedServer {

    private static final int BOX_WIDGETS = 0x10000, LONG_DATA = 0x40000;

    private PrintStream log;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private OutputStream raw;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int version = 4, common, rows = 21, cols = 80;
    private byte[] screen, sent;
    private final Set<Integer> mapIds = new HashSet<>();
    private List<int[]> fields = new ArrayList<>(), lastFields = new ArrayList<>();
    private final List<String> sigs = new ArrayList<>();
    private List<Box> boxes = new ArrayList<>();
    private final Map<Integer, String[]> tokens = new HashMap<>();
    private final Map<String, String> resources = new HashMap<>();
    private final Map<String, List<String[]>> lists = new HashMap<>();

    private static class Box {
        int[] shape;
        List<String[]> items = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        new ScriptedServer().run(args);
    }

    private void run(String[] args) throws Exception {
        int port = 8060;
        String user = null, password = null, script = null, local = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--port"))
                port = Integer.parseInt(args[++i]);
            else if (a.equals("--user"))
                user = args[++i];
            else if (a.equals("--password"))
                password = args[++i];
            else if (a.equals("--version"))
                version = Integer.parseInt(args[++i]);
            else if (a.equals("--log"))
                log = new PrintStream(new FileOutputStream(args[++i]), true);
            else if (a.startsWith("-x="))
                local = a.substring(3);
            else
                script = a;
        }
        if (script == null) {
            System.err.println("usage: ScriptedServer [--port N] [--user U --password P]"
                    + " [--version V] [--log FILE] SCRIPT [-x=HOST:PORT]");
            return;
        }
        List<String> lines = Files.readAllLines(Path.of(script));
        resize(rows, cols);
        if (local != null) {
            int c = local.lastIndexOf(':');
            say("connecting " + local);
            open(new Socket(local.substring(0, c), Integer.parseInt(local.substring(c + 1))));
            writeStatus(0, true);
        } else {
            try (ServerSocket listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
                say("listening 127.0.0.1:" + listener.getLocalPort());
                while (!login(listener.accept(), user, password))
                    ;
            }
        }
        try {
            play(lines);
        } catch (IOException e) {
            say("closed");
        } finally {
            socket.close();
        }
        say("done");
        if (log != null)
            log.close();
    }

    private boolean login(Socket s, String user, String password) throws IOException {
        open(s);
        try {
            String u = readStr(), p = readStr();
            for (int i = 0; i < 4; i++)
                readStr();
            in.readByte();
            int partMask = in.readInt();
            boolean ok = (user == null || user.equals(u)) && (password == null || password.equals(p));
            writeStatus(2, ok);
            if (ok) {
                writeStatus(2, true);
                if (partMask >= 2)
                    version = Math.min(version, partMask);
            }
            send();
            say("login user=" + u + (ok ? " ok" : " failed"));
            if (!ok)
                s.close();
            return ok;
        } catch (IOException e) {
            s.close();
            return false;
        }
    }

    private void open(Socket s) throws IOException {
        socket = s;
        in = new DataInputStream(s.getInputStream());
        raw = s.getOutputStream();
        out = new DataOutputStream(pending);
    }

    private void say(String line) {
        System.out.println(line);
        System.out.flush();
        if (log != null)
            log.println(line);
    }

    private void play(List<String> lines) throws IOException {
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            List<String> w = words(line);
            try {
                if (!step(w.get(0), w, line))
                    return;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                pending.reset();
                say("error line " + (n + 1) + ": " + e);
            }
            send();
        }
    }

    /** Runs one script command; false ends the script. */
    private boolean step(String cmd, List<String> w, String line) throws Exception {
        switch (cmd) {
        case "init":
            head(10);
            out.writeByte(0);
            in().readInt();
            in.readByte();
            byte[] st = readN(3);
            version = st[2];
            say("init version=" + version);
            break;
        case "features":
            head(68);
            out.writeInt(num(w.get(1)));
            int cli = in().readInt();
            common = num(w.get(1)) & cli;
            say("features client=0x" + Integer.toHexString(cli) + " common=0x" + Integer.toHexString(common));
            break;
        case "attach":
            head(17);
            int r = in().readInt(), c = in.readInt();
            for (int i = 0; i < 4; i++)
                in.readInt();
            resize(r, c);
            say("attach " + r + "x" + c);
            break;
        case "procid":
        case "loadurl":
            head(cmd.equals("procid") ? 69 : 26);
            writeStr(w.get(1));
            break;
        case "lang":
            head(74);
            out.write(fixed(w.get(1), 3));
            out.writeByte(w.get(3).charAt(0));
            out.writeByte(w.get(5).charAt(0));
            out.writeByte(w.get(2).charAt(0));
            out.writeByte(w.get(4).charAt(0));
            break;
        case "keymap":
            keymap(w);
            break;
        case "text":
            put(num(w.get(1)), num(w.get(2)), rest(line, 3), cols);
            break;
        case "update":
            head(21);
            out.writeInt(screen.length);
            for (int i = 0; i < screen.length; i++) {
                out.writeByte(screen[i] == sent[i] ? 0 : screen[i]);
                sent[i] = screen[i];
            }
            break;
        case "attr":
        case "extattr":
            attr(cmd.equals("attr"), num(w.get(1)) * cols + num(w.get(2)), num(w.get(3)), num(w.get(4)));
            break;
        case "field":
            int type = w.size() < 5 ? 0 : List.of("text", "token", "date", "yesno").indexOf(w.get(4));
            if (type < 0)
                throw new IllegalArgumentException("field type " + w.get(4));
            fields.add(new int[] {num(w.get(1)), num(w.get(2)), num(w.get(3)), type,
                w.size() > 5 ? num(w.get(5)) : 0});
            sigs.add(w.size() > 6 ? w.get(6) : "");
            break;
        case "fields":
            head(72);
            for (int i = 0; i <= fields.size(); i++) {
                int[] f = i < fields.size() ? fields.get(i) : new int[5];
                out.writeShort(f[0]);
                out.writeShort(f[1]);
                out.writeShort(f[2]);
                if ((common & BOX_WIDGETS) != 0) {
                    out.writeByte(f[3]);
                    out.writeInt(f[4]);
                    writeStr(i < fields.size() ? sigs.get(i) : "");
                }
            }
            lastFields = fields;
            fields = new ArrayList<>();
            sigs.clear();
            break;
        case "box":
            Box b = new Box();
            b.shape = new int[] {num(w.get(1)), num(w.get(2)), num(w.get(3)), num(w.get(4)),
                w.size() > 6 ? num(w.get(5)) : 0, w.size() > 6 ? num(w.get(6)) : 0};
            boxes.add(b);
            break;
        case "item":
            boxes.get(boxes.size() - 1).items.add(w.subList(1, 7).toArray(new String[0]));
            break;
        case "token":
            tokens.put(num(w.get(1)), w.get(2).split("\\|"));
            break;
        case "resource":
            resources.put(w.get(1).toLowerCase(), w.get(2));
            break;
        case "menu":
            head(81);
            out.writeByte(num(w.get(1)));
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(w.get(3).equals("-") ? 0 : w.get(3).charAt(0));
            writeStr(w.get(2).equals("-") ? "" : w.get(2));
            writeStr("");
            out.writeShort(w.size() - 4);
            for (String m : w.subList(4, w.size())) {
                writeStr(m.substring(0, m.indexOf('=')));
                writeStr(m.substring(m.indexOf('=') + 1));
            }
            break;
        case "button":
            head(75);
            for (int i = 1; i <= 3; i++)
                out.writeShort(num(w.get(i)));
            writeStr(w.get(4));
            writeStr(w.get(5));
            break;
        case "show":
            show(num(w.get(1)), w.size() > 3 ? num(w.get(2)) : 0, w.size() > 3 ? num(w.get(3)) : 0);
            break;
        case "setfield":
            setField(num(w.get(1)), num(w.get(2)), rest(line, 3));
            break;
        case "apps":
        case "files":
        case "fieldnames":
            List<String[]> l = new ArrayList<>();
            for (String p : w.subList(1, w.size()))
                l.add(new String[] {p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1)});
            lists.put(cmd, l);
            break;
        case "sendapps":
        case "sendfiles":
        case "sendfieldnames":
            sendList(cmd.substring(4));
            break;
        case "download":
            download(w.get(1), w.size() > 2 ? w.get(2) : "");
            break;
        case "upload":
            upload(w.size() > 2 ? w.get(1) : "", w.get(w.size() - 1));
            break;
        case "create":
            head(64);
            objBlock(0, w.get(1), w.subList(2, w.size()));
            int h = in().readInt(), e = in.readInt();
            say("create handle=" + h + " error=" + e);
            break;
        case "invoke":
            head(65);
            objBlock(num(w.get(1)), w.get(2), w.subList(3, w.size()));
            int err = in().readInt();
            say("invoke error=" + err + " result=" + readArg());
            break;
        case "destroy":
            head(66);
            objBlock(num(w.get(1)), "", List.of());
            break;
        case "event":
            int eh = in().readInt(), ee = in.readInt();
            say("event handle=" + eh + " error=" + ee);
            break;
        case "ping":
            head(25);
            in().readFully(new byte[3]);
            say("ping status");
            break;
        case "sleep":
            send();
            Thread.sleep(num(w.get(1)));
            break;
        case "finish":
            head(14);
            send();
            return false;
        case "drop":
            return false;
        default:
            throw new IllegalArgumentException("unknown command " + cmd);
        }
        return true;
    }

    private void keymap(List<String> w) throws Exception {
        int id = num(w.get(1)), n = w.size() - 2;
        int[] codes = new int[2 * n];
        for (int i = 0; i < n; i++) {
            String p = w.get(i + 2), key = p.substring(0, p.indexOf('='));
            codes[2 * i] = Character.isDigit(key.charAt(0)) ? num(key)
                    : Class.forName("java.awt.event.KeyEvent").getField("VK_" + key.toUpperCase()).getInt(null);
            codes[2 * i + 1] = num(p.substring(p.indexOf('=') + 1));
        }
        head(19);
        out.writeByte(id);
        out.writeShort(n);
        for (int v : codes)
            out.writeShort(v);
        in().readInt();
        say("keymap " + id + " ack");
        mapIds.add(id);
        if (mapIds.size() > 3)
            head(4);
    }

    private void attr(boolean plain, int at, int len, int value) throws IOException {
        head(plain ? 22 : 27);
        out.writeInt(rows * cols);
        for (int i = 0; i < rows * cols; i++) {
            int v = i >= at && i < at + len ? value : -1;
            if (!plain || version > 2)
                out.writeInt(v);
            else
                out.writeShort(v);
        }
    }

    private void show(int mode, int row, int col) throws IOException {
        head(12);
        out.writeByte(mode);
        out.writeShort(row);
        out.writeShort(col);
        out.writeInt(0);
        if ((common & BOX_WIDGETS) != 0) {
            out.writeShort(boxes.size());
            for (Box b : boxes) {
                for (int v : b.shape)
                    out.writeShort(v);
                out.writeShort(b.items.size());
                for (String[] it : b.items) {
                    for (int i = 0; i < 4; i++)
                        out.writeShort(num(it[i]));
                    writeStr(it[4].equals("-") ? "" : it[4]);
                    writeStr(it[5].equals("-") ? "" : it[5]);
                }
            }
        }
        boxes = new ArrayList<>();
        if ((mode & 8) != 0)
            serve();
    }

    /** Answers the client's requests until its answer to the show arrives. */
    private void serve() throws IOException {
        for (;;) {
            in().readInt();
            int cmd = in.readByte();
            switch (cmd) {
            case 12:
                answer();
                return;
            case 79:
                int group = in.readShort();
                in.readInt();
                in.readInt();
                say("token request group=" + group);
                String[] vals = tokens.getOrDefault(group, new String[0]);
                out.writeShort(vals.length);
                for (String v : vals)
                    writeStr(v);
                break;
            case 83:
                resource();
                break;
            case 84:
                int r = in.readByte(), c = in.readByte();
                String d = new String(readN(8));
                say("formatdate " + r + " " + c + " " + d);
                setField(r, c, d.matches("\\d{8}")
                        ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) : d);
                break;
            case 28:
                say("applist request");
                sendList("apps");
                break;
            case 29:
                say("filelist request ap=" + new String(readN(3)).trim());
                sendList("files");
                break;
            case 49:
                String ap = new String(readN(3)).trim();
                say("fieldlist request ap=" + ap + " file=" + new String(readN(8)).trim());
                sendList("fieldnames");
                break;
            case 70:
                say("additem \"" + readStr() + "\" \"" + readStr() + "\" " + ints(2).trim());
                break;
            case 76:
                say("moveitem" + ints(4));
                break;
            case 77:
                say("resizeitem" + ints(6));
                break;
            case 78:
                say("deferedit" + ints(5));
                break;
            case 82:
                say("guiedit" + ints(8) + " \"" + readStr() + "\" \"" + readStr() + "\"");
                break;
            default:
                say("unknown request " + cmd);
                break;
            }
            send();
        }
    }

    private void answer() throws IOException {
        byte[] data = readN(in.readInt());
        in.readByte();
        int row = in.readShort(), col = in.readShort(), key = in.readInt();
        in.readByte();
        say("answer key=" + key + " row=" + row + " col=" + col);
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0)
                continue;
            int start = i;
            while (i + 1 < data.length && data[i + 1] != 0 && (i + 1) % cols != 0)
                i++;
            say("changed " + start / cols + "," + start % cols + " \""
                    + new String(data, start, i - start + 1) + "\"");
            if (i < screen.length)
                for (int k = start; k <= i; k++)
                    screen[k] = sent[k] = data[k];
        }
        if ((common & LONG_DATA) != 0) {
            in.readInt();
            in.readByte();
            for (int n = in.readInt(); n > 0; n--)
                say("longdata window=" + in.readInt() + " ttl=" + in.readInt() + " \"" + readStr() + "\"");
        }
    }

    private void resource() throws IOException {
        byte[] ap = readN(3), ver = readN(2), cache = readN(8);
        int state = in.readByte() & 0xFF, id = in.readShort() & 0xFFFF, ctx = in.readInt();
        int type = in.readByte() & 0xFF;
        readN(3);
        String sig = new String(ap).trim() + "." + new String(ver).trim() + "." + new String(cache).trim();
        String file = resources.get(sig.toLowerCase());
        byte[] data = null;
        try {
            data = file == null ? null : Files.readAllBytes(Path.of(file));
        } catch (IOException e) {
            // unreadable: answered as unknown
        }
        say("resource request " + sig + "." + Integer.toHexString(state) + " " + Integer.toHexString(ctx)
                + "." + Integer.toHexString(id) + "." + Integer.toHexString(type) + " bytes="
                + (data == null ? 0 : data.length));
        out.write(ap);
        out.write(ver);
        out.write(cache);
        out.writeByte(state);
        out.writeByte(data == null ? 0 : 3);
        String f = file == null ? "" : file.toLowerCase();
        out.writeByte(f.endsWith(".jpg") || f.endsWith(".jpeg") ? 1 : f.endsWith(".gif") ? 2 : 0);
        out.writeInt(data == null ? 0 : data.length);
        if (data != null)
            out.write(data);
    }

    private void setField(int row, int col, String text) throws IOException {
        head(85);
        out.writeByte(row);
        out.writeByte(col);
        writeStr(text);
        for (int[] f : lastFields)
            if (f[0] == row && col >= f[1] && col < f[1] + f[2]) {
                put(row, f[1], String.format("%-" + f[2] + "s", text).substring(0, f[2]), f[1] + f[2]);
                System.arraycopy(screen, row * cols + f[1], sent, row * cols + f[1], Math.min(f[2], cols - f[1]));
            }
    }

    /** Pushes the list "apps" (28), "files" (29) or "fieldnames" (49). */
    private void sendList(String name) throws IOException {
        int width = name.equals("apps") ? 3 : 8;
        head(name.equals("apps") ? 28 : name.equals("files") ? 29 : 49);
        for (String[] p : lists.getOrDefault(name, List.of())) {
            out.write(fixed(p[0], width));
            writeStr(p[1]);
        }
        out.write(new byte[width]);
        writeStr("");
    }

    private void download(String file, String name) throws IOException {
        byte[] data;
        try {
            data = Files.readAllBytes(Path.of(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        head(71);
        out.writeInt(data.length);
        out.writeInt(name.getBytes().length);
        out.write(name.getBytes());
        if (!readStatus()) {
            say("download - 0 failed");
            return;
        }
        for (int at = 0; at < data.length; at += 2048) {
            out.writeInt(Math.min(2048, data.length - at));
            out.write(data, at, Math.min(2048, data.length - at));
        }
        out.writeInt(0);
        String got = new String(readN(in().readInt()));
        say("download " + got + " " + data.length + (readStatus() ? " ok" : " failed"));
    }

    private void upload(String path, String saveAs) throws IOException {
        head(73);
        out.writeInt(path.getBytes().length);
        out.write(path.getBytes());
        if (!readStatus()) {
            say("upload - 0 failed");
            return;
        }
        in.readInt();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int n = in.readInt(); n != 0; n = in.readInt())
            data.write(readN(n));
        String got = new String(readN(in.readInt()));
        boolean ok = readStatus();
        try {
            if (ok)
                Files.write(Path.of(saveAs), data.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        say("upload " + got + " " + data.size() + (ok ? " ok" : " failed"));
    }

    private void objBlock(int handle, String name, List<String> args) throws IOException {
        out.writeInt(handle);
        writeStr(name);
        out.writeShort(args.size());
        for (String a : args) {
            if (a.startsWith("i:")) {
                out.writeByte(2);
                out.writeInt(num(a.substring(2)));
            } else if (a.startsWith("b:")) {
                out.writeByte(3);
                out.writeByte(Boolean.parseBoolean(a.substring(2)) ? 1 : 0);
            } else {
                out.writeByte(1);
                writeStr(a.startsWith("s:") ? a.substring(2) : a);
            }
        }
    }

    private String readArg() throws IOException {
        int type = in.readByte();
        return type == 1 ? "s:" + readStr() : type == 2 ? "i:" + in.readInt()
                : type == 3 ? "b:" + (in.readByte() != 0) : "?";
    }

    private void resize(int r, int c) {
        byte[] s = new byte[r * c], t = new byte[r * c];
        Arrays.fill(s, (byte) ' ');
        Arrays.fill(t, (byte) ' ');
        for (int y = 0; screen != null && y < Math.min(r, rows); y++) {
            System.arraycopy(screen, y * cols, s, y * c, Math.min(c, cols));
            System.arraycopy(sent, y * cols, t, y * c, Math.min(c, cols));
        }
        screen = s;
        sent = t;
        rows = r;
        cols = c;
    }

    /** Writes text into the screen image at row/col, cut at column end. */
    private void put(int row, int col, String text, int end) {
        byte[] b = text.getBytes();
        for (int i = 0; i < b.length && col + i < Math.min(end, cols) && row < rows; i++)
            screen[row * cols + col + i] = b[i];
    }

    private static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false, any = false;
        for (char ch : (line + " ").toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                any = true;
            } else if (!quoted && Character.isWhitespace(ch)) {
                if (any)
                    w.add(b.toString());
                b.setLength(0);
                any = false;
            } else {
                b.append(ch);
                any = true;
            }
        }
        return w;
    }

    /** The line after its first n words, one pair of enclosing quotes removed. */
    private static String rest(String line, int n) {
        String s = line;
        for (int i = 0; i < n; i++)
            s = s.trim().replaceFirst("^\\S+", "");
        s = s.trim();
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int num(String s) {
        return Long.decode(s).intValue();
    }

    private static byte[] fixed(String s, int n) {
        byte[] b = String.format("%-" + n + "s", s).getBytes();
        return Arrays.copyOf(b, n);
    }

    private String ints(int n) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
            b.append(' ').append(in.readInt());
        return b.toString();
    }

    /** Sends what was written so far (a half-written command is dropped on a script error). */
    private void send() throws IOException {
        pending.writeTo(raw);
        pending.reset();
    }

    private DataInputStream in() throws IOException {
        send();
        return in;
    }

    private void head(int cmd) throws IOException {
        out.writeInt(0);
        out.writeByte(cmd);
    }

    private void writeStatus(int type, boolean ok) throws IOException {
        out.writeByte(type);
        out.writeByte(ok ? 1 : 0);
        out.writeByte(version);
        send();
    }

    private boolean readStatus() throws IOException {
        return readN(3)[1] != 0;
    }

    private void writeStr(String s) throws IOException {
        byte[] b = s.getBytes();
        out.writeShort(b.length);
        out.write(b);
    }

    private String readStr() throws IOException {
        return new String(readN(in.readShort()));
    }

    private byte[] readN(int n) throws IOException {
        byte[] b = new byte[n];
        in().readFully(b);
        return b;
    }
}
