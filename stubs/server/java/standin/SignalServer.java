// Stand-in for the signalling service the SDK talks to (server list, probe, session subscribe,
// room users / chat / rpc / status over HTTP, and frames pushed over a TCP channel). Keeps real
// per-room state. Wire: TCP messages are [u32 big-endian length][frame], a frame being
// [1 byte type][u32 big-endian length][UTF-8 JSON].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import standin.StandIns.Reply;
import standin.StandIns.Req;

import static standin.StandIns.blank;
import static standin.StandIns.err;
import static standin.StandIns.json;
import static standin.StandIns.str;

public final class SignalServer implements StandIns.Api {
    public final int httpPort, tcpPort;
    private HttpServer http;
    private ServerSocket tcp;
    private final Map<String, Sess> byId = new LinkedHashMap<>(), byToken = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private long statusSeq;

    /** One TCP connection and the session it carries. */
    public static final class Sess {
        public final String id = StandIns.hex(8), token = StandIns.hex(16);
        public String useId, room, extend;
        public boolean subscribed, off, alive = true;
        final Socket sock;
        final DataOutputStream out;

        Sess(Socket s) throws IOException {
            sock = s;
            out = new DataOutputStream(s.getOutputStream());
        }

        void send(char type, JsonObject o) {
            if (!alive) return;
            byte[] c = o.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.writeInt(c.length + 5);
                    out.writeByte(type);
                    out.writeInt(c.length);
                    out.write(c);
                    out.flush();
                } catch (IOException e) {
                    StandIns.log("signal: send to " + id + " failed: " + e);
                }
            }
        }
    }

    /** A room: members (session id -> user_extend) and statuses (status id -> status). */
    public static final class Room {
        public final Map<String, String> members = new LinkedHashMap<>();
        public final Map<String, JsonObject> statuses = new LinkedHashMap<>();
    }

    SignalServer(int httpPort, int tcpPort) {
        this.httpPort = httpPort;
        this.tcpPort = tcpPort;
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(StandIns.BIND, httpPort), 64);
        http.createContext("/", StandIns.handler(this));
        http.setExecutor(StandIns.POOL);
        http.start();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(StandIns.BIND, tcpPort));
        StandIns.POOL.execute(() -> {
            while (!tcp.isClosed()) {
                try {
                    Socket s = tcp.accept();
                    StandIns.POOL.execute(() -> serve(s));
                } catch (IOException e) {
                    if (!tcp.isClosed()) StandIns.log("signal accept: " + e);
                }
            }
        });
    }

    void stop() {
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        List<Sess> all;
        synchronized (this) {
            all = new ArrayList<>(byId.values());
        }
        for (Sess s : all) close(s.sock);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Address this listener advertises: the bind address, or loopback when bound to all. */
    private static String advertised() {
        return "0.0.0.0".equals(StandIns.BIND) ? "127.0.0.1" : StandIns.BIND;
    }

    private void serve(Socket sock) {
        Sess s;
        try {
            sock.setTcpNoDelay(true);
            s = new Sess(sock);
        } catch (IOException e) {
            close(sock);
            return;
        }
        synchronized (this) {
            byId.put(s.id, s);
            byToken.put(s.token, s);
            JsonObject r = new JsonObject();
            r.addProperty("session_id", s.id);
            r.addProperty("session_token", s.token);
            r.addProperty("server_ip", sock.getLocalAddress().getHostAddress());
            r.addProperty("server_port", httpPort);
            s.send('R', r);
        }
        try {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            while (true) {
                int n = in.readInt();
                if (n < 0 || n > (1 << 20)) break;
                byte[] f = new byte[n];
                in.readFully(f);
                if (n < 5) continue;
                int len = Math.min(((f[1] & 255) << 24) | ((f[2] & 255) << 16) | ((f[3] & 255) << 8) | (f[4] & 255), n - 5);
                JsonObject body;
                try {
                    body = JsonParser.parseString(new String(f, 5, len, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    continue;
                }
                char t = (char) f[0];
                if (t == 'S' || t == 'T') {
                    JsonObject a = call(t == 'S' ? "room/rpc/broadcast.do" : "room/rpc/unicast.do", body);
                    if (a.has("errorcode")) StandIns.log("signal: socket rpc refused: " + a);
                }
            }
        } catch (IOException ignored) {
        } finally {
            dropped(s);
            close(sock);
        }
    }

    private synchronized void dropped(Sess s) {
        s.alive = false;
        byId.remove(s.id);
        byToken.remove(s.token);
        if (s.room != null) leave(s, 'g');
    }

    @Override
    public Reply handle(Req r) {
        if (r.path.endsWith("signaling/server/select.do")) {
            JsonObject o = new JsonObject();
            o.addProperty("http_port", httpPort);
            o.addProperty("socket_port", tcpPort);
            JsonArray a = new JsonArray();
            a.add(advertised());
            o.add("server", a);
            return json(o);
        }
        if (r.path.equals("assist/ok.do")) return new Reply(200, "text/plain", new byte[0]);
        if (!"POST".equals(r.method)) return null;
        JsonObject b = r.json();
        return b == null ? err(400, "body is not a JSON object") : json(call(r.path, b));
    }

    private static JsonObject e(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("errormsg", msg);
        return o;
    }

    private static JsonObject user(String sid, String extend) {
        JsonObject o = new JsonObject();
        o.addProperty("session_id", sid);
        o.addProperty("user_extend", extend);
        return o;
    }

    private static JsonObject sid(String sid) {
        JsonObject o = new JsonObject();
        o.addProperty("session_id", sid);
        return o;
    }

    private void toRoom(Room rm, char type, JsonObject o, String except) {
        for (String m : rm.members.keySet()) {
            Sess t = byId.get(m);
            if (t != null && !m.equals(except)) t.send(type, o);
        }
    }

    private void count(Room rm) {
        JsonObject n = new JsonObject();
        n.addProperty("num", rm.members.size());
        toRoom(rm, 'c', n, null);
    }

    /** Takes a session out of its room and tells the others with frame {@code type} ('e' or 'g'). */
    private void leave(Sess s, char type) {
        Room rm = rooms.get(s.room);
        s.room = null;
        if (rm == null) return;
        rm.members.remove(s.id);
        rm.statuses.values().removeIf(st -> s.id.equals(str(st, "session_id")));
        toRoom(rm, type, sid(s.id), null);
        count(rm);
    }

    /** Handles one signalling call (HTTP path and JSON body); the answer is a JSON object. */
    public synchronized JsonObject call(String path, JsonObject b) {
        if (path.equals("session/subscribe.do")) {
            Sess s = byId.get(str(b, "session_id"));
            if (s == null || !s.alive || s.off) return e(404, "no such session");
            String use = str(b, "use_id");
            if (blank(use)) return e(400, "use_id missing");
            for (Sess o : new ArrayList<>(byId.values())) {
                if (o != s && o.subscribed && !o.off && use.equals(o.useId)) {
                    o.send('b', new JsonObject());
                    o.off = true;
                    if (o.room != null) leave(o, 'e');
                }
            }
            s.subscribed = true;
            s.useId = use;
            return sid(s.id);
        }
        Sess s = byToken.get(str(b, "session_token"));
        if (s == null || !s.alive || s.off || !s.subscribed) return e(401, "invalid session_token");
        if (path.equals("room/user/add.do")) {
            String id = str(b, "room_sdk_id");
            if (blank(id)) return e(400, "room_sdk_id missing");
            if (s.room != null && !s.room.equals(id)) leave(s, 'e');
            Room rm = rooms.get(id);
            if (rm == null) rooms.put(id, rm = new Room());
            boolean fresh = !rm.members.containsKey(s.id);
            s.room = id;
            s.extend = str(b, "user_extend");
            rm.members.put(s.id, s.extend);
            toRoom(rm, fresh ? 'a' : 'd', user(s.id, s.extend), s.id);
            count(rm);
            JsonObject a = new JsonObject();
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> m : rm.members.entrySet()) list.add(user(m.getKey(), m.getValue()));
            a.add("user_list", list);
            JsonObject map = new JsonObject();
            for (JsonObject st : rm.statuses.values()) {
                String tag = str(st, "tag");
                if (!map.has(tag)) map.add(tag, new JsonArray());
                map.getAsJsonArray(tag).add(st.deepCopy());
            }
            a.add("status_map", map);
            return a;
        }
        if (path.equals("room/user/select.do")) {
            Sess t = byId.get(str(b, "session_id"));
            return t == null || t.room == null ? e(404, "no such user") : user(t.id, t.extend);
        }
        Room rm = s.room == null ? null : rooms.get(s.room);
        if (rm == null) return e(409, "not in a room");
        long now = System.currentTimeMillis();
        switch (path) {
            case "room/user/update.do": {
                s.extend = str(b, "user_extend");
                rm.members.put(s.id, s.extend);
                toRoom(rm, 'd', user(s.id, s.extend), null);
                return new JsonObject();
            }
            case "room/user/delete.do":
                leave(s, 'e');
                return new JsonObject();
            case "room/chat/broadcast.do":
            case "room/chat/unicast.do":
            case "room/rpc/broadcast.do":
            case "room/rpc/unicast.do": {
                boolean rpc = path.startsWith("room/rpc/");
                String to = str(b, "to_session_id");
                boolean uni = path.endsWith("unicast.do");
                if (uni && (blank(to) || !rm.members.containsKey(to))) return e(404, "target not in the room");
                JsonObject m = new JsonObject();
                m.addProperty("send_session_id", s.id);
                m.addProperty("receive_session_id", uni ? to : "");
                m.addProperty("message", str(b, "message"));
                m.addProperty("add_time", now);
                if (rpc) {
                    try {
                        m.addProperty("type", b.get("type").getAsLong());
                        m.addProperty("delay", b.has("delay") ? b.get("delay").getAsInt() : 0);
                    } catch (Exception x) {
                        return e(400, "type/delay must be numbers");
                    }
                }
                m.addProperty("send_type", uni ? 1 : 0);
                char f = rpc ? 'h' : 'f';
                if (!uni) toRoom(rm, f, m, null);
                else {
                    byId.get(to).send(f, m);
                    if (!rpc && !to.equals(s.id)) s.send(f, m);
                }
                return new JsonObject();
            }
            case "room/status/add.do": {
                String tag = str(b, "tag");
                if (blank(tag)) return e(400, "tag missing");
                JsonObject st = new JsonObject();
                st.addProperty("status_id", "st" + (++statusSeq));
                st.addProperty("tag", tag);
                st.addProperty("session_id", s.id);
                st.addProperty("status_extend", str(b, "status_extend"));
                rm.statuses.put(str(st, "status_id"), st);
                toRoom(rm, 'i', st, null);
                JsonObject a = new JsonObject();
                a.addProperty("status_id", str(st, "status_id"));
                return a;
            }
            case "room/status/delete.do": {
                JsonObject st = rm.statuses.remove(str(b, "status_id"));
                if (st == null) return e(404, "no such status");
                JsonObject d = new JsonObject();
                for (String k : new String[]{"status_id", "tag", "session_id"}) d.addProperty(k, str(st, k));
                toRoom(rm, 'p', d, null);
                return new JsonObject();
            }
            default:
                return e(404, "no such call: " + path);
        }
    }

    // ---- accessors for tests ----

    /** Session ids with their room (null when not in one). */
    public synchronized Map<String, String> sessions() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Sess s : byId.values()) m.put(s.id, s.room);
        return m;
    }

    /** Members of a room: session id -> user_extend (a copy; empty if the room is unknown). */
    public synchronized Map<String, String> members(String roomSdkId) {
        Room rm = rooms.get(roomSdkId);
        return rm == null ? new LinkedHashMap<>() : new LinkedHashMap<>(rm.members);
    }

    /** Statuses of a room (copies). */
    public synchronized List<JsonObject> statuses(String roomSdkId) {
        List<JsonObject> l = new ArrayList<>();
        Room rm = rooms.get(roomSdkId);
        if (rm != null) for (JsonObject o : rm.statuses.values()) l.add(o.deepCopy());
        return l;
    }

    /** Opens a second signalling client over TCP and subscribes it as {@code useId}. */
    public Client client(String useId) throws IOException, InterruptedException {
        return new Client(useId);
    }

    /** A plain signalling client: the same TCP channel and calls the SDK uses. */
    public final class Client implements AutoCloseable {
        public final String sessionId, token;
        private final Socket sock;
        private final LinkedBlockingQueue<String[]> frames = new LinkedBlockingQueue<>();

        Client(String useId) throws IOException, InterruptedException {
            sock = new Socket(advertised(), tcpPort);
            final DataInputStream in = new DataInputStream(sock.getInputStream());
            StandIns.POOL.execute(() -> {
                try {
                    while (true) {
                        byte[] f = new byte[in.readInt()];
                        in.readFully(f);
                        frames.add(new String[]{String.valueOf((char) f[0]), new String(f, 5, f.length - 5, StandardCharsets.UTF_8)});
                    }
                } catch (IOException ignored) {
                }
            });
            JsonObject r = JsonParser.parseString(await('R', 5000)).getAsJsonObject();
            sessionId = str(r, "session_id");
            token = str(r, "session_token");
            JsonObject sub = new JsonObject();
            sub.addProperty("session_id", sessionId);
            sub.addProperty("use_id", useId);
            JsonObject a = SignalServer.this.call("session/subscribe.do", sub);
            if (a.has("errorcode")) throw new IOException("subscribe refused: " + a);
        }

        /** Makes a signalling call with this client's token, e.g. ("room/chat/broadcast.do", {"message":"hi"}). */
        public JsonObject call(String path, JsonObject body) {
            JsonObject b = body == null ? new JsonObject() : body.deepCopy();
            b.addProperty("session_token", token);
            return SignalServer.this.call(path, b);
        }

        public JsonObject join(String roomSdkId, String userExtend) {
            JsonObject b = new JsonObject();
            b.addProperty("room_sdk_id", roomSdkId);
            b.addProperty("user_extend", userExtend);
            return call("room/user/add.do", b);
        }

        /** Waits for the next frame of the given type (skipping others) and returns its JSON, or null. */
        public String await(char type, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                String[] f = frames.poll(left, TimeUnit.MILLISECONDS);
                if (f != null && f[0].charAt(0) == type) return f[1];
            }
            return null;
        }

        @Override
        public void close() {
            SignalServer.close(sock);
        }
    }
}
