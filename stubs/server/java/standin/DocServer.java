// Stand-in for the app's document, file and media-support services: the document library and
// whiteboard images (a.common.classroom.example/api/), document conversion to HTML (common/task/
// transfer.do), the gateway over TLS (api.gateway.example: document upload, recording start/stop),
// the file server (manager.example: uploads and stored files, e.g. avatars) and the media
// scheduler (scheduler.example: server groups).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns.Part;
import standin.StandIns.Reply;
import standin.StandIns.Req;

import static standin.StandIns.blank;
import static standin.StandIns.err;
import static standin.StandIns.json;
import static standin.StandIns.str;
import static standin.StandIns.toInt;

public final class DocServer implements StandIns.Api {
    static final String FILE_BASE = "http://manager.example/file/load/";
    static final String RESULT_BASE = "http://a.common.classroom.example/api/common/task/result/";

    /** A stored file. */
    public static final class Stored {
        public final String name, type, md5;
        public final byte[] data;

        Stored(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
            this.md5 = md5(data);
        }
    }

    private final Map<String, Stored> files = new LinkedHashMap<>(); // "dir/name" -> file
    private final Map<Integer, List<JsonObject>> library = new LinkedHashMap<>(), boards = new LinkedHashMap<>();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>(), records = new LinkedHashMap<>();
    private final Map<String, byte[]> pages = new LinkedHashMap<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final List<String> namespaces = new ArrayList<>();
    private int docSeq, taskSeq;

    DocServer() {
        addMediaServer("default", "0.0.0.0".equals(StandIns.BIND) ? "127.0.0.1" : StandIns.BIND);
    }

    @Override
    public synchronized Reply handle(Req r) throws Exception {
        switch (r.host) {
            case "a.common.classroom.example":
                if (!r.path.startsWith("api/")) return null;
                return common(r, r.path.substring(4));
            case "common.classroom.example":
                return r.path.equals("task/transfer.do") ? transfer(r.form) : null;
            case "manager.example":
                if (r.path.equals("file/upload.do")) {
                    Part p = r.parts.get("file");
                    if (p == null || p.data.length == 0) return err(4001, "没有上传文件");
                    String name = store("3".equals(r.form.get("file_directory_id")) ? "avatar" : "doc", p, r.form.get("type"));
                    JsonArray a = new JsonArray();
                    a.add(name.substring(name.indexOf('/') + 1));
                    return json(a);
                }
                if (r.path.startsWith("file/load/")) {
                    Stored s = files.get(r.path.substring(10));
                    return s == null ? new Reply(404, "text/plain", "not found".getBytes()) : new Reply(200, s.type, s.data);
                }
                return null;
            case "scheduler.example": {
                if (!r.path.equals("v1/server/group")) return null;
                JsonObject b = r.json();
                String ns = str(b, "namespace");
                if (blank(ns)) return err(400, "namespace missing");
                if (!namespaces.contains(ns)) namespaces.add(ns);
                JsonObject map = new JsonObject();
                for (Map.Entry<String, List<String>> g : groups.entrySet()) {
                    JsonArray a = new JsonArray();
                    for (String s : g.getValue()) a.add(s);
                    map.add(g.getKey(), a);
                }
                JsonObject d = new JsonObject(), o = new JsonObject();
                d.addProperty("namespace", ns);
                d.add("server_map", map);
                o.addProperty("Code", 0);
                o.add("Data", d);
                return json(o);
            }
            case "api.gateway.example":
                return gateway(r);
        }
        return null;
    }

    private Reply common(Req r, String path) {
        if (path.equals("common/task/transfer.do")) return transfer(r.form);
        if (path.startsWith("common/task/result/")) {
            byte[] p = pages.get(path.substring(19));
            return p == null ? new Reply(404, "text/plain", "not found".getBytes()) : new Reply(200, "text/html;charset=UTF-8", p);
        }
        JsonObject b = r.json();
        if (b == null) return err(400, "body is not a JSON object");
        int roomId = toInt(str(b, "room_id"), -1);
        boolean room = roomOk(roomId);
        switch (path) {
            case "document/getrooms": {
                JsonObject o = new JsonObject();
                if (!room) {
                    o.addProperty("code", 1);
                    o.addProperty("msg", "教室不存在");
                    return json(o);
                }
                JsonArray list = new JsonArray();
                for (JsonObject d : get(library, roomId)) list.add(d);
                JsonObject data = new JsonObject();
                data.add("list", list);
                o.addProperty("code", 0);
                o.addProperty("msg", "success");
                o.add("data", data);
                return json(o);
            }
            case "www/document/select.do": {
                if (!room) return err(2001, "教室不存在");
                JsonArray a = new JsonArray();
                boolean byRoom = "1".equals(str(b, "flag_room"));
                for (List<JsonObject> l : boards.values())
                    for (JsonObject d : l)
                        if (byRoom ? d.get("room_id").getAsInt() == roomId : String.valueOf(str(d, "login_id")).equals(str(b, "login_id"))) {
                            JsonObject e = new JsonObject();
                            e.addProperty("document_name", str(d, "document_name"));
                            e.addProperty("document_url", str(d, "document_url"));
                            a.add(e);
                        }
                return json(a);
            }
            case "www/document/add.do": {
                if (!room) return err(2001, "教室不存在");
                String url = str(b, "url");
                if (blank(url)) return err(4002, "url不能为空");
                JsonObject d = new JsonObject();
                d.addProperty("room_id", roomId);
                d.addProperty("type", str(b, "type"));
                d.addProperty("document_name", blank(str(b, "name")) ? url.substring(url.lastIndexOf('/') + 1) : str(b, "name"));
                d.addProperty("document_url", url);
                d.addProperty("login_id", str(b, "login_id"));
                get(boards, roomId).add(d);
                JsonObject o = new JsonObject();
                o.addProperty("document_url", url);
                return json(o);
            }
        }
        return null;
    }

    /** Converts a stored document to an HTML page: the first poll starts the job, the next finds it done. */
    private Reply transfer(Map<String, String> q) {
        JsonObject o = new JsonObject(), d = new JsonObject();
        String url = q.get("download_url"), src = q.get("source_type");
        Stored s = url != null && url.startsWith(FILE_BASE) ? files.get(url.substring(FILE_BASE.length())) : null;
        if (s == null) return answer(o, 2, "源文件不存在", null);
        if (!blank(q.get("md5")) && !q.get("md5").equalsIgnoreCase(s.md5)) return answer(o, 3, "文件校验失败", null);
        if (!"html".equals(q.get("target_type"))) return answer(o, 4, "不支持的目标格式", null);
        if (blank(src)) return answer(o, 5, "缺少源格式", null);
        if (!readable(s.data, src)) return answer(o, 6, "文件已损坏，无法转换", null);
        String key = url + "|" + src;
        JsonObject t = tasks.get(key);
        if (t == null) {
            tasks.put(key, t = new JsonObject());
            t.addProperty("file_transfer_id", ++taskSeq);
            d.addProperty("file_transfer_id", taskSeq);
            return answer(o, 0, "转换中", d);
        }
        int id = t.get("file_transfer_id").getAsInt();
        String page = id + ".html";
        if (!pages.containsKey(page)) pages.put(page, html(s, src, url));
        JsonArray res = new JsonArray();
        res.add(page);
        d.addProperty("file_transfer_id", id);
        d.add("file_transfer_result", res);
        d.addProperty("file_transfer_to", "html");
        d.addProperty("file_transfer_from", src);
        d.addProperty("file_transfer_root", RESULT_BASE);
        return answer(o, 1, "success", d);
    }

    private static Reply answer(JsonObject o, int code, String msg, JsonObject data) {
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return json(o);
    }

    /** The converter reads the file itself: a PDF starts with "%PDF", an Office file is a zip or an OLE file. */
    private static boolean readable(byte[] d, String src) {
        String head = new String(d, 0, Math.min(4, d.length), StandardCharsets.ISO_8859_1);
        return "pdf".equals(src) ? head.startsWith("%PDF") : head.equals("PK\u0003\u0004") || head.equals("\u00d0\u00cf\u0011\u00e0");
    }

    private static byte[] html(Stored s, String src, String url) {
        String n = s.name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        String body = "pdf".equals(src)
                ? "<object data=\"" + url + "\" type=\"application/pdf\" width=\"100%\" height=\"90%\"><a href=\"" + url + "\">" + n + "</a></object>"
                : "<p><a href=\"" + url + "\">" + n + "</a></p>";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n + "</title></head><body><h1>" + n + "</h1><p>"
                + src + ", " + s.data.length + " bytes, md5 " + s.md5 + "</p>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private Reply gateway(Req r) {
        Map<String, String> f = r.form;
        int roomId = toInt(f.get("room_id"), -1);
        switch (r.path) {
            case "testdoc/upload": {
                Part p = r.parts.get("file");
                JsonObject o = new JsonObject();
                if (!roomOk(roomId)) return answer(o, 2001, "教室不存在", null);
                if (blank(f.get("login_id"))) return answer(o, 4003, "login_id不能为空", null);
                if (p == null || p.data.length == 0) return answer(o, 4001, "没有上传文件", null);
                JsonArray a = new JsonArray();
                a.add(libraryDoc(roomId, f.get("login_id"), f.get("file_directory_id"), p, f.get("type")));
                o.addProperty("code", 0);
                o.addProperty("msg", "success");
                o.add("data", a);
                return json(o);
            }
            case "document/library/select.do": {
                if (StandIns.app().userIdOf(f.get("token")) == null) return err(401, "登录已失效，请重新登录");
                JsonArray a = new JsonArray();
                for (JsonObject d : get(library, roomId))
                    if ("1".equals(f.get("flag_room")) || String.valueOf(f.get("login_id")).equals(str(d, "login_id"))) a.add(d);
                JsonObject o = new JsonObject();
                o.add("data", a);
                return answer(o, 0, "success", null);
            }
            case "sig/v3/room/record/started":
            case "sig/v3/room/record/stopped": {
                JsonObject o = new JsonObject(), d = new JsonObject();
                if (!roomOk(roomId)) return rec(o, 2001, "教室不存在", null);
                if (blank(f.get("namespace")) || !f.getOrDefault("aid", "").matches("\\d+") || !f.getOrDefault("vid", "").matches("\\d+"))
                    return rec(o, 400, "参数不完整", null);
                if (r.path.endsWith("started")) {
                    JsonObject rec = new JsonObject();
                    String id = StandIns.hex(8);
                    rec.addProperty("record_id", id);
                    rec.addProperty("room_id", roomId);
                    rec.addProperty("aid", Long.parseLong(f.get("aid")));
                    rec.addProperty("vid", Long.parseLong(f.get("vid")));
                    rec.addProperty("started", System.currentTimeMillis());
                    records.put(id, rec);
                    d.addProperty("record_id", id);
                    return rec(o, 0, "success", d);
                }
                JsonObject rec = records.get(f.get("record_id"));
                if (rec == null || rec.get("room_id").getAsInt() != roomId) return rec(o, 404, "录制不存在", null);
                if (rec.has("stopped")) return rec(o, 409, "录制已结束", null);
                rec.addProperty("stopped", System.currentTimeMillis());
                d.addProperty("record_id", str(rec, "record_id"));
                d.addProperty("duration", (rec.get("stopped").getAsLong() - rec.get("started").getAsLong()) / 1000);
                return rec(o, 0, "success", d);
            }
        }
        return null;
    }

    private static Reply rec(JsonObject o, int code, String msg, JsonObject data) {
        o.addProperty("Code", code);
        o.addProperty("Msg", msg);
        if (data != null) o.add("Data", data);
        return json(o);
    }

    private JsonObject libraryDoc(int roomId, String loginId, String dirId, Part p, String type) {
        String key = store("doc", p, type);
        Stored s = files.get(key);
        JsonObject d = new JsonObject();
        d.addProperty("document_library_id", String.valueOf(++docSeq));
        d.addProperty("document_library_file_id", StandIns.hex(16));
        d.addProperty("document_library_file_name", s.name);
        d.addProperty("document_library_file_size", String.valueOf(s.data.length));
        d.addProperty("document_library_file_type_id", dirId == null ? "" : dirId);
        d.addProperty("document_library_md5", s.md5);
        d.addProperty("document_library_transfer_type", "1");
        d.addProperty("document_library_url", FILE_BASE + key);
        d.addProperty("document_create_time", String.valueOf(System.currentTimeMillis() / 1000));
        d.addProperty("login_id", loginId);
        d.addProperty("user_id", loginId);
        d.addProperty("room_id", String.valueOf(roomId));
        get(library, roomId).add(d);
        return d;
    }

    /** Stores an uploaded file under dir/<random>.<ext>; returns "dir/name". */
    private String store(String dir, Part p, String type) {
        String fn = p.filename == null ? "file" : p.filename.replaceAll(".*[/\\\\]", "");
        String ext = type != null && type.matches("[A-Za-z0-9]{1,8}") ? type
                : fn.matches(".*\\.[A-Za-z0-9]{1,8}") ? fn.substring(fn.lastIndexOf('.') + 1) : "bin";
        String key = dir + "/" + StandIns.hex(12) + "." + ext.toLowerCase();
        String ct = p.type != null ? p.type : ext.equalsIgnoreCase("png") ? "image/png" : "application/octet-stream";
        files.put(key, new Stored(fn, ct, p.data));
        return key;
    }

    private static boolean roomOk(int id) {
        AppServer.Room rm = StandIns.app().room(id);
        return rm != null && !rm.deleted;
    }

    private static List<JsonObject> get(Map<Integer, List<JsonObject>> m, int roomId) {
        List<JsonObject> l = m.get(roomId);
        if (l == null) m.put(roomId, l = new ArrayList<>());
        return l;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accessors for tests ----

    /** Adds a document to a room's library, as an upload from the desktop client would. */
    public synchronized JsonObject addDocument(int roomId, String loginId, String fileName, byte[] data) {
        if (!roomOk(roomId)) throw new IllegalArgumentException("no room " + roomId);
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        return libraryDoc(roomId, loginId, "1", new Part(fileName, null, data), ext);
    }

    /** A stored file by "dir/name" (e.g. "avatar/ab12.png"), or null. */
    public synchronized Stored file(String key) {
        return files.get(key);
    }

    public synchronized List<String> fileKeys() {
        return new ArrayList<>(files.keySet());
    }

    public synchronized List<JsonObject> library(int roomId) {
        return new ArrayList<>(get(library, roomId));
    }

    public synchronized List<JsonObject> whiteboardImages(int roomId) {
        return new ArrayList<>(get(boards, roomId));
    }

    public synchronized Map<String, JsonObject> records() {
        return new LinkedHashMap<>(records);
    }

    /** Registers a media server address in a scheduler group. */
    public synchronized void addMediaServer(String group, String address) {
        List<String> l = groups.get(group);
        if (l == null) groups.put(group, l = new ArrayList<>());
        if (!l.contains(address)) l.add(address);
    }
}
