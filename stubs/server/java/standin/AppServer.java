// Stand-in for the app's user and room API (www.classroom.example): accounts, SMS codes (sent to a
// log and kept for readers, as an SMS gateway would deliver them), tokens, rooms, room logins,
// roll calls and tests. Form-encoded POSTs in, JSON out; errors as {"errorcode":N,"errormsg":"..."}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandIns.Reply;
import standin.StandIns.Req;

import static standin.StandIns.GSON;
import static standin.StandIns.blank;
import static standin.StandIns.err;
import static standin.StandIns.json;
import static standin.StandIns.ok;
import static standin.StandIns.toInt;

public final class AppServer implements StandIns.Api {
    public static final int PAGE_SIZE = Integer.getInteger("standin.pageSize", 10);
    private static final long CODE_TTL = 5 * 60 * 1000L;

    public static final class User {
        public int user_id, user_sex, user_identity = 1, user_room_max_user_num = 50, user_area, employee_teacher_num,
                user_create_id;
        public String phone_num, user_nickname, user_avatar_url = "", user_name = "", user_birthday = "";
        transient String salt, hash;
    }

    public static final class Room {
        public int room_id, user_id, room_type, room_encryption, room_like_num, room_screen_type = 1;
        public String room_alias, room_name, room_img_url = "", room_description = "", room_sdk_id,
                room_ban_json = "{\"room_speak\":false}";
        public long room_create_time;
        public transient String password, serverGroup = "default";
        public transient boolean deleted;
        /** user id -> role (1 owner/teacher, 2 other) of everyone who logged in. */
        public final transient Map<Integer, Integer> members = new LinkedHashMap<>();
        public final transient Set<Integer> whitelist = new HashSet<>();
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone/type -> {code, expiry}
    private final Map<String, String> lastCode = new HashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> rollcalls = new LinkedHashMap<>(), tests = new LinkedHashMap<>();
    private int userSeq, roomSeq, rollSeq, testSeq;

    /** Loads the accounts the service already holds: lines of "phone password nickname" (standin.accounts). */
    AppServer() throws java.io.IOException {
        java.nio.file.Path seed = java.nio.file.Paths.get(System.getProperty("standin.accounts", "stubs/accounts.txt"));
        if (java.nio.file.Files.exists(seed)) {
            for (String line : java.nio.file.Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                String[] a = line.trim().split("\\s+", 3);
                if (a.length == 3 && !line.startsWith("#")) addUser(a[0], a[1], a[2]);
            }
        }
    }

    @Override
    public synchronized Reply handle(Req r) throws Exception {
        Map<String, String> f = r.form;
        switch (r.path) {
            case "user/code.do":
                return code(f.get("phone_num"), f.get("type"));
            case "user/register.do": {
                String phone = f.get("phone_num");
                if (!phoneOk(phone)) return err(1005, "手机号格式不正确");
                if (byPhone(phone) != null) return err(1003, "该手机号已注册");
                Reply bad = checkPwd(f.get("pwd"));
                if (bad != null) return bad;
                if (!useCode(phone, "1", f.get("code"))) return err(1004, "验证码错误或已过期");
                User u = addUser(phone, f.get("pwd"), blank(f.get("nickname")) ? phone : f.get("nickname").trim());
                JsonObject o = new JsonObject();
                o.addProperty("errorcode", 0);
                o.addProperty("errormsg", "注册成功");
                o.addProperty("user_id", u.user_id);
                return json(o);
            }
            case "user/forget.do": {
                User u = byPhone(f.get("phone_num"));
                if (u == null) return err(1001, "账号不存在");
                Reply bad = checkPwd(f.get("pwd"));
                if (bad != null) return bad;
                if (!useCode(u.phone_num, "2", f.get("code"))) return err(1004, "验证码错误或已过期");
                setPwd(u, f.get("pwd"));
                return ok("密码重置成功");
            }
            case "user/login.do": {
                User u = byPhone(f.get("phone_num"));
                if (u == null) return err(1001, "账号不存在");
                if (!pwdOk(u, f.get("pwd"))) return err(1002, "密码错误");
                String t = StandIns.hex(16);
                tokens.put(t, u.user_id);
                JsonObject o = new JsonObject();
                o.addProperty("token", t);
                o.add("user", GSON.toJsonTree(u));
                return json(o);
            }
            case "room/info.do": {
                Room rm;
                if (f.containsKey("room_alias")) {
                    rm = null;
                    for (Room x : rooms.values()) if (!x.deleted && x.room_alias.equals(f.get("room_alias").trim())) rm = x;
                } else rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                return json(info(rm, tokens.get(f.get("token"))));
            }
            case "room/add/test.do": {
                Room rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                JsonArray items;
                try {
                    items = JsonParser.parseString(f.get("items")).getAsJsonArray();
                } catch (Exception e) {
                    return err(3001, "选项格式不正确");
                }
                JsonObject t = new JsonObject();
                t.addProperty("room_test_id", ++testSeq);
                t.addProperty("room_id", rm.room_id);
                t.addProperty("title", f.get("title"));
                t.add("items", items);
                tests.put(testSeq, t);
                JsonObject o = new JsonObject();
                o.addProperty("room_test_id", testSeq);
                return json(o);
            }
            case "room/add/rollcall.do": {
                Room rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                int size = toInt(f.get("size"), 0);
                if (size <= 0) return err(3002, "点名人数不正确");
                JsonObject c = new JsonObject();
                c.addProperty("room_rollcall_id", ++rollSeq);
                c.addProperty("room_rollcall_login_id", String.valueOf(rm.user_id));
                c.addProperty("room_rollcall_room_id", rm.room_id);
                c.addProperty("room_rollcall_size", size);
                c.addProperty("room_rollcall_time", System.currentTimeMillis() / 1000);
                rollcalls.put(rollSeq, c);
                JsonObject copy = c.deepCopy();
                c.add("signed", new JsonObject());
                return json(copy);
            }
        }
        User me = user(f.get("token"));
        if (me == null) return err(401, "登录已失效，请重新登录");
        switch (r.path) {
            case "user/password.do":
                if (!pwdOk(me, f.get("old_pwd"))) return err(1002, "原密码错误");
                Reply bad = checkPwd(f.get("new_pwd"));
                if (bad != null) return bad;
                setPwd(me, f.get("new_pwd"));
                return ok("密码修改成功");
            case "user/update/info.do":
                if (f.containsKey("name")) {
                    String n = f.get("name").trim();
                    if (n.isEmpty() || n.length() > 20) return err(1006, "昵称长度应为1-20个字符");
                    me.user_nickname = n;
                } else if (f.containsKey("avatar")) {
                    if (!f.get("avatar").matches("https?://\\S+")) return err(1007, "头像地址无效");
                    me.user_avatar_url = f.get("avatar");
                } else return err(400, "没有要修改的内容");
                return json(me);
            case "room/select.do": {
                int uid = toInt(f.get("user_id"), me.user_id), page = Math.max(1, toInt(f.get("page"), 1));
                List<Room> mine = new ArrayList<>();
                for (Room x : rooms.values()) if (!x.deleted && (x.user_id == uid || x.members.containsKey(uid))) mine.add(0, x);
                JsonArray a = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) a.add(info(mine.get(i), me.user_id));
                return json(a);
            }
            case "room/add.do": {
                String name = f.get("name") == null ? "" : f.get("name").trim();
                int type = toInt(f.get("type"), 0), enc = toInt(f.get("room_encryption"), 0);
                if (name.isEmpty() || name.length() > 30) return err(2002, "教室名称应为1-30个字符");
                if (type < 1 || type > 3) return err(2008, "教室类型不正确");
                if (enc == 1 && blank(f.get("password"))) return err(2009, "密码不能为空");
                Room rm = addRoom(me.user_id, name, type, enc, f.get("password"));
                if (f.get("room_img_url") != null) rm.room_img_url = f.get("room_img_url");
                JsonObject o = GSON.toJsonTree(rm).getAsJsonObject();
                o.add("room_role_encryption", new JsonArray());
                o.remove("room_ban_json");
                return json(o);
            }
            case "room/update.do":
            case "room/delete.do": {
                Room rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                if (rm.user_id != me.user_id) return err(2003, "无权操作此教室");
                if (r.path.equals("room/delete.do")) {
                    rm.deleted = true;
                    return ok("删除成功");
                }
                String name = f.get("name");
                if (name != null) {
                    if (name.trim().isEmpty() || name.trim().length() > 30) return err(2002, "教室名称应为1-30个字符");
                    rm.room_name = name.trim();
                }
                if ("1".equals(f.get("encryption"))) {
                    if (blank(f.get("pwd"))) return err(2009, "密码不能为空");
                    rm.room_encryption = 1;
                    rm.password = f.get("pwd");
                } else if ("0".equals(f.get("encryption"))) {
                    rm.room_encryption = 0;
                    rm.password = null;
                }
                return json(info(rm, me.user_id));
            }
            case "room/login.do": {
                Room rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                boolean owner = rm.user_id == me.user_id;
                if (!owner && rm.room_encryption == 1 && (rm.password == null || !rm.password.equals(f.get("pwd")))) return err(2005, "教室密码错误");
                if (!owner && rm.room_encryption == 2 && !rm.whitelist.contains(me.user_id)) return err(2006, "您不在此教室的白名单中");
                if (!owner && rm.room_encryption == 3) return err(2007, "此教室需通过链接进入");
                return json(login(rm, me, owner ? 1 : 2));
            }
            case "room/login/callback.do": {
                Room rm = room(toInt(f.get("room_id"), -1));
                if (rm == null || rm.deleted) return err(2001, "教室不存在");
                if (!String.valueOf(me.user_id).equals(f.get("login_id"))) return err(2010, "login_id与登录用户不符");
                int role = toInt(f.get("role"), 0);
                if (role != 1 && role != 2) return err(2011, "角色不正确");
                if (role == 1 && rm.user_id != me.user_id) return err(2003, "无权以老师身份进入");
                if (!blank(f.get("nickname"))) me.user_nickname = f.get("nickname").trim();
                return json(login(rm, me, role));
            }
            case "room/add/rollcall/result.do": {
                JsonObject c = rollcalls.get(toInt(f.get("rollcall_id"), -1));
                if (c == null || c.get("room_rollcall_room_id").getAsInt() != toInt(f.get("room_id"), -2))
                    return err(3003, "点名不存在");
                JsonObject signed = c.getAsJsonObject("signed");
                if ("1".equals(f.get("flag_true"))) signed.addProperty(String.valueOf(me.user_id), blank(f.get("nickname")) ? me.user_nickname : f.get("nickname"));
                JsonObject o = new JsonObject();
                o.addProperty("errorcode", 0);
                o.addProperty("errormsg", "签到成功");
                o.addProperty("signed", signed.size());
                return json(o);
            }
        }
        return null;
    }

    private JsonObject login(Room rm, User me, int role) {
        rm.members.put(me.user_id, role);
        JsonObject o = info(rm, me.user_id);
        o.addProperty("role", role);
        // A room login answers for the user who logged in: the room screen takes user_id as its own.
        o.addProperty("user_id", me.user_id);
        JsonObject cfg = new JsonObject();
        cfg.addProperty("server_group", rm.serverGroup);
        o.add("user_config_json", cfg);
        return o;
    }

    /** A room as RoomInfoEntity reads it, seen by {@code viewer} (null when unknown). */
    private JsonObject info(Room rm, Integer viewer) {
        JsonObject o = GSON.toJsonTree(rm).getAsJsonObject();
        User owner = users.get(rm.user_id);
        o.addProperty("user_nickname", owner.user_nickname);
        o.addProperty("teacher_nickame", owner.user_nickname);
        o.addProperty("user_avatar_url", owner.user_avatar_url);
        o.addProperty("user_room_max_user_num", owner.user_room_max_user_num);
        boolean own = viewer != null && viewer == rm.user_id;
        o.addProperty("role", own ? 1 : 2);
        if (own && rm.password != null) o.addProperty("room_password", rm.password);
        return o;
    }

    private Reply code(String phone, String type) {
        if (!phoneOk(phone)) return err(1005, "手机号格式不正确");
        if (!"1".equals(type) && !"2".equals(type)) return err(1008, "验证码类型不正确");
        if ("1".equals(type) && byPhone(phone) != null) return err(1003, "该手机号已注册");
        if ("2".equals(type) && byPhone(phone) == null) return err(1001, "账号不存在");
        String c = String.format("%06d", StandIns.RND.nextInt(1000000));
        codes.put(phone + "/" + type, new String[]{c, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        lastCode.put(phone, c);
        StandIns.log("SMS to " + phone + ": verification code " + c);
        return ok("验证码已发送");
    }

    private boolean useCode(String phone, String type, String code) {
        String[] c = codes.get(phone + "/" + type);
        if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(code)) return false;
        codes.remove(phone + "/" + type);
        return true;
    }

    private static boolean phoneOk(String p) {
        return p != null && p.matches("1\\d{10}");
    }

    private static Reply checkPwd(String p) {
        return p == null || p.length() < 6 ? err(1009, "密码长度不能小于6位") : null;
    }

    private static String sha(String salt, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean pwdOk(User u, String pwd) {
        return pwd != null && sha(u.salt, pwd).equals(u.hash);
    }

    /** Sets a new password and ends every session of the user. */
    private void setPwd(User u, String pwd) {
        u.salt = StandIns.hex(8);
        u.hash = sha(u.salt, pwd);
        tokens.values().removeIf(id -> id == u.user_id);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone_num.equals(phone)) return u;
        return null;
    }

    private User user(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---- accessors for tests ----

    /** The last SMS code sent to a phone number, or null. */
    public synchronized String smsCode(String phone) {
        return lastCode.get(phone);
    }

    /** Creates an account (as registration does, without the SMS step). */
    public synchronized User addUser(String phone, String pwd, String nickname) {
        if (byPhone(phone) != null) throw new IllegalArgumentException("phone already registered: " + phone);
        User u = new User();
        u.user_id = ++userSeq;
        u.user_create_id = u.user_id;
        u.phone_num = phone;
        u.user_nickname = nickname;
        setPwd(u, pwd);
        users.put(u.user_id, u);
        return u;
    }

    /** Creates a room for an owner (as room/add.do does). */
    public synchronized Room addRoom(int ownerId, String name, int type, int encryption, String password) {
        if (!users.containsKey(ownerId)) throw new IllegalArgumentException("no user " + ownerId);
        Room rm = new Room();
        rm.room_id = ++roomSeq;
        rm.user_id = ownerId;
        rm.room_name = name;
        rm.room_type = type;
        rm.room_encryption = encryption;
        rm.password = encryption == 1 ? password : null;
        rm.room_sdk_id = String.valueOf(rm.room_id);
        rm.room_create_time = System.currentTimeMillis() / 1000;
        do rm.room_alias = String.valueOf(10000000 + StandIns.RND.nextInt(90000000)); while (aliasUsed(rm.room_alias));
        rm.members.put(ownerId, 1);
        rooms.put(rm.room_id, rm);
        return rm;
    }

    private boolean aliasUsed(String a) {
        for (Room x : rooms.values()) if (x.room_alias.equals(a)) return true;
        return false;
    }

    /** The user id a token belongs to, or null. */
    public synchronized Integer userIdOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phone) {
        return byPhone(phone);
    }

    public synchronized Room room(int id) {
        return rooms.get(id);
    }

    public synchronized List<Room> rooms() {
        return new ArrayList<>(rooms.values());
    }

    /** Roll calls by id, each with "signed": {user id: nickname}. */
    public synchronized Map<Integer, JsonObject> rollcalls() {
        return new LinkedHashMap<>(rollcalls);
    }

    public synchronized Map<Integer, JsonObject> tests() {
        return new LinkedHashMap<>(tests);
    }
}
