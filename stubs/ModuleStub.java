// Stand-in for the alarm console with its Wi-Fi module (a device, not rebuilt: just enough for the
// app to run against). JDK only; run: java stubs/ModuleStub.java
// Settings (system properties): module.serial (A0B1C2D3E4F5), module.udp (48899), module.tcp
// (18081, the module's JSON envelope), console.tcp (18082, the console's plain frames),
// mqtt.port (1883, broker on 127.0.0.1), console.master (1234), console.user (1111).
// - UDP "find" -> {"type":"ALARM","firm":"FRONTI","IP","PROT","state":1,"SERIAL","MAC"};
//   UDP "esptouch,<ssid>,<bssid>,<password>" -> "<serial>,127.0.0.1" (the ESP-Touch stand-in).
// - TCP envelope: <msgtype byte>{"devices":..,"payload":{"R2D":"<frame>"}}\n, one reply line per
//   frame: {"devices":"<serial>","payload":{"D2R":"<frame>"}}
// - MQTT: connects as dev-<serial>, takes {"payload":{"R2D"},"fromUuid"} on topic dev-<serial>,
//   answers on topic <fromUuid>.
// - The console: $START, $FCIDREQ, $OPENREQ, $ALMLIST, $READALL, $STBREQ, $SETDATE, $SETTIME and
//   $SET (SETOK, or SETNG for a wrong password). Each command is printed, decoded.
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleStub {
    static final String SERIAL = System.getProperty("module.serial", "A0B1C2D3E4F5");
    static final int UDP = Integer.getInteger("module.udp", 48899);
    static final int TCP = Integer.getInteger("module.tcp", 18081);
    static final int CONSOLE = Integer.getInteger("console.tcp", 18082);
    static final int MQTT = Integer.getInteger("mqtt.port", 1883);
    static final String MASTER = System.getProperty("console.master", "1234");
    static final String USER = System.getProperty("console.user", "1111");
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    // console state
    static final List<String> events = new ArrayList<>(List.of("01150C01081E", "05160C010900,2"));
    static int outputs = 0; // bit 0..4 = outputs 1..5
    static String armState = "03";

    public static void main(String[] args) throws Exception {
        thread(ModuleStub::udp);
        thread(() -> serve(TCP, ModuleStub::envelope));
        thread(() -> serve(CONSOLE, ModuleStub::plain));
        thread(ModuleStub::mqtt);
        System.out.println("module " + SERIAL + " up: udp " + UDP + ", tcp " + TCP + ", console " + CONSOLE + ", broker " + MQTT);
    }

    interface Body { void run() throws Exception; }
    interface Conn { void run(Socket s) throws Exception; }

    static void thread(Body b) {
        new Thread(() -> { try { b.run(); } catch (Exception e) { e.printStackTrace(); } }).start();
    }

    static void serve(int port, Conn c) throws Exception {
        ServerSocket ss = new ServerSocket(port, 50, LOCAL);
        while (true) {
            Socket s = ss.accept();
            thread(() -> { try (s) { c.run(s); } });
        }
    }

    static void udp() throws Exception {
        DatagramSocket ds = new DatagramSocket(new InetSocketAddress(LOCAL, UDP));
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            ds.receive(p);
            String in = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            String out;
            if (in.equals("find")) {
                out = "{\"type\":\"ALARM\",\"firm\":\"FRONTI\",\"IP\":\"127.0.0.1\",\"PROT\":" + TCP
                        + ",\"state\":1,\"SERIAL\":\"" + SERIAL + "\",\"MAC\":\"" + SERIAL + "\"}";
            } else if (in.startsWith("esptouch,")) {
                String[] f = in.split(",", 4);
                System.out.println("esptouch: joined ssid " + f[1] + " (bssid " + f[2] + ")");
                out = SERIAL + ",127.0.0.1";
            } else continue;
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ds.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
        }
    }

    /** The module's TCP envelope: one JSON line per message, replies one line per frame. */
    static void envelope(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b != '\n') { line.write(b); continue; }
            String msg = line.toString(StandardCharsets.UTF_8);
            line.reset();
            String r2d = field(msg, "R2D");
            if (r2d == null) continue;
            for (String frame : console(r2d)) {
                out.write(("{\"devices\":\"" + SERIAL + "\",\"payload\":{\"D2R\":\"" + frame + "\"}}\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    /** The console's own port: frames in, frames out. */
    static void plain(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        StringBuilder frame = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            frame.append((char) b);
            if (b != '/') continue;
            for (String reply : console(frame.toString())) {
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            frame.setLength(0);
        }
    }

    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    static String xor(String s) {
        int x = 0;
        for (char c : s.toCharArray()) x ^= c;
        return String.format("%02X", x);
    }

    static String frame(String body) {
        return body + "*" + xor(body) + "/";
    }

    /** Undoes the app's digit encoding ("003" + char per character) and code.convert's hex. */
    static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 4 <= s.length(); i += 4) {
            String g = s.substring(i, i + 4);
            sb.append(g.matches("[0-9A-Fa-f]{4}") ? (char) Integer.parseInt(g, 16) : g.charAt(3));
        }
        return sb.toString();
    }

    /** Plays the console: one command frame in, the reply frames out. */
    static synchronized List<String> console(String raw) {
        List<String> out = new ArrayList<>();
        int star = raw.lastIndexOf('*');
        int dollar = raw.indexOf('$');
        if (star < 0 || dollar < 0 || dollar > star) return out;
        if (!xor(raw.substring(0, star)).equals(raw.substring(star + 1, Math.min(raw.length(), star + 3)))) {
            System.out.println("console: bad checksum in " + raw);
            return out;
        }
        String body = raw.substring(dollar, star);
        String word = body.contains(",") ? body.substring(0, body.indexOf(',')) : body;
        String[] args = body.contains(",") ? body.substring(body.indexOf(',') + 1).split(",") : new String[0];
        StringBuilder shown = new StringBuilder(word);
        for (String a : args) shown.append(',').append(decode(a));
        System.out.println("console got " + shown);
        String pw = args.length > 0 ? decode(args[0]) : "";
        boolean master = pw.startsWith(MASTER), user = pw.startsWith(USER);
        switch (word) {
            case "$START":
                out.add(frame("$READY,00" + "CONSOLE-1.00"));
                break;
            case "$FCIDREQ":
                out.add(frame("$FCID," + (master || user ? "0012AB34" : "FFFFFFFF")));
                break;
            case "$OPENREQ":
                out.add(frame("$OPEN," + "000000000000000000"));
                break;
            case "$ALMLIST":
                out.add(frame("$ALMDSPSTART"));
                for (String e : events) out.add(frame("$DSP," + e));
                out.add(frame("$ALMDSPEND"));
                break;
            case "$READALL":
                out.add(frame("$SENDSTART"));
                for (String d : new String[]{"22,30", "23,20", "26,0", "56,02," + hex("BURGLAR"), "69,21," + hex("Front door"), "89,2"})
                    out.add(frame("$DATA,0" + d));
                out.add(frame("$SENDEND"));
                break;
            case "$STBREQ":
                out.add(frame("$STB," + ((outputs & 16) != 0 ? "1" : "0") + Integer.toHexString(outputs & 15).toUpperCase() + armState + "14" + "0A"));
                break;
            case "$SETDATE":
            case "$SETTIME":
                out.add(frame(master ? "$SETOK" : "$SETNG"));
                break;
            case "$SET":
                if (!master && !user) {
                    out.add(frame("$SETNG"));
                    break;
                }
                String cmd = pw.substring(4);
                if (cmd.matches("1[1-5][01]")) {
                    int bit = 1 << (cmd.charAt(1) - '1');
                    outputs = cmd.charAt(2) == '1' ? outputs | bit : outputs & ~bit;
                } else if (cmd.matches("16[01]")) {
                    outputs = cmd.charAt(2) == '1' ? 31 : 0;
                } else if (cmd.matches("0[1-9]")) {
                    armState = cmd;
                    events.add(cmd + "000C0F0C00");
                }
                out.add(frame("$SETOK"));
                break;
            default:
                System.out.println("console: unknown command " + word);
        }
        return out;
    }

    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(String.format("%04X", (int) c));
        return sb.toString();
    }

    // ---- a minimal MQTT 3.1.1 client (QoS 0), enough to be reachable through the broker
    static OutputStream mqttOut;

    static void mqtt() throws Exception {
        String me = "dev-" + SERIAL;
        while (true) {
            try (Socket s = new Socket(LOCAL, MQTT)) {
                mqttOut = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                v.write(str("MQTT"));
                v.write(new byte[]{4, (byte) 0x82, 0, 60}); // level 4, user name + clean session, 60 s
                v.write(str(me));
                v.write(str(me));
                packet(0x10, v.toByteArray());
                ByteArrayOutputStream sub = new ByteArrayOutputStream();
                sub.write(new byte[]{0, 1});
                sub.write(str(me));
                sub.write(0);
                packet(0x82, sub.toByteArray());
                thread(() -> { while (!s.isClosed()) { Thread.sleep(30000); packet(0xC0, new byte[0]); } });
                System.out.println("module connected to the broker as " + me);
                while (true) {
                    int type = in.readUnsignedByte();
                    int len = 0, mul = 1, d;
                    do { d = in.readUnsignedByte(); len += (d & 127) * mul; mul *= 128; } while ((d & 128) != 0);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    if ((type >> 4) != 3) continue;
                    int tl = ((body[0] & 255) << 8) | (body[1] & 255);
                    int start = 2 + tl + (((type >> 1) & 3) > 0 ? 2 : 0);
                    String msg = new String(body, start, body.length - start, StandardCharsets.UTF_8);
                    String r2d = field(msg, "R2D"), from = field(msg, "fromUuid");
                    if (r2d == null || from == null) continue;
                    for (String f : console(r2d)) {
                        String reply = "{\"fromUuid\":\"" + me + "\",\"devices\":\"" + SERIAL + "\",\"payload\":{\"D2R\":\"" + f + "\"}}";
                        ByteArrayOutputStream p = new ByteArrayOutputStream();
                        p.write(str(from));
                        p.write(reply.getBytes(StandardCharsets.UTF_8));
                        packet(0x30, p.toByteArray());
                    }
                }
            } catch (Exception e) {
                Thread.sleep(2000);
            }
        }
    }

    static byte[] str(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[b.length + 2];
        r[0] = (byte) (b.length >> 8);
        r[1] = (byte) b.length;
        System.arraycopy(b, 0, r, 2, b.length);
        return r;
    }

    static synchronized void packet(int type, byte[] body) throws Exception {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(type);
        int len = body.length;
        do { int d = len % 128; len /= 128; p.write(len > 0 ? d | 128 : d); } while (len > 0);
        p.write(body);
        mqttOut.write(p.toByteArray());
        mqttOut.flush();
    }
}
