// Replacement for the vendor cloud HTTP server: the account endpoints.
package stubs.server;

import com.rennero.ipcam.android.httputil.AESUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Account endpoints (http-api.md §3): checkaccount, getvfcode, check_vfcode, reg, login, checktoken, forgetpwd.
 * Accounts and login tokens live in memory and, when a store file is given, in that file (JSON).
 * Passwords are kept the way the app sends them (AESUtil.encryptDataweb form). Verification codes are
 * "sent" by writing them to the log; a code belongs to the session id getvfcode returns. One code per account
 * per minute (-Dstubserver.codeIntervalMs=N changes that, 0 = no limit).
 */
public class Accounts {

    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final long VERIFIED_TTL_MS = 15 * 60 * 1000L;
    static final int MAX_CODE_TRIES = 5;

    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RND = new SecureRandom();

    /** One account. phone or email is "" (never null); pwd is the encrypted form. */
    public static class User {
        public int id;
        public String name = "";
        public String phone = "";
        public String email = "";
        public String pwd = "";
        public String country = "";
    }

    /** One getvfcode request: the code sent to an account, and whether check_vfcode accepted it. */
    static class Session {
        String account;
        String type;
        String code;
        long sentAt;
        long verifiedAt;
        int failures;
    }

    private final File store;
    /** set by StubServer: unregister forgets the account's devices */
    Devices devices;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Long> lastSend = new HashMap<>();
    private int nextId = 1001;

    public Accounts(File store) {
        this.store = store;
        load();
    }

    void install(StubServer s) {
        s.route("/user/checkaccount.html", this::checkAccount);
        s.route("/user/getvfcode.html", this::getVfCode);
        s.route("/user/check_vfcode.html", this::checkVfCode);
        s.route("/user/reg.html", this::reg);
        s.route("/user/login.html", this::login);
        s.route("/user/checktoken.html", this::checkToken);
        s.route("/user/forgetpwd.html", this::forgetPwd);
        s.route("/user/modphone.html", r -> modAccount(r, "phone", "2"));
        s.route("/user/modemail.html", r -> modAccount(r, "email", "4"));
        s.route("/user/unregister.html", this::unregister);
    }

    /** The code last sent to an account, also when asked without the dial code getvfcode got; null if none. */
    public static String lastCode(String account) {
        String c = LAST_CODES.get(account);
        if (c == null) {
            for (Map.Entry<String, String> e : LAST_CODES.entrySet()) {
                if (sameAccount(e.getKey(), account)) {
                    c = e.getValue();
                }
            }
        }
        return c;
    }

    /** The user a login token belongs to, or null (for endpoints that take token/utoken). */
    public synchronized User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    /** The user with this id, or null. */
    public synchronized User byId(int id) {
        return users.get(id);
    }

    /** The user whose name, phone or e-mail this is (a phone also with a dial-code prefix), or null. */
    public synchronized User find(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.name) || account.equals(u.phone) || account.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (!u.phone.isEmpty() && sameAccount(account, u.phone)) {
                return u;
            }
        }
        return null;
    }

    // "8613812345678" (dial code + number, as Register sends it to getvfcode) is the same as "13812345678"
    static boolean sameAccount(String sent, String plain) {
        if (sent.equals(plain)) {
            return true;
        }
        int extra = sent.length() - plain.length();
        return extra >= 1 && extra <= 4 && sent.endsWith(plain) && plain.matches("\\d+")
                && sent.substring(0, extra).matches("\\d+");
    }

    static boolean isEmail(String a) {
        return a.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
    }

    static boolean isPhone(String a) {
        return a.matches("\\d{5,20}");
    }

    /** Password rule of the app: 6-20 characters, checked on the decrypted value. */
    static boolean pwdOk(String encrypted) {
        String plain = AESUtil.decryptDataweb(encrypted);
        return plain.length() >= 6 && plain.length() <= 20;
    }

    // "-3" free, "-4" registered, "-2" neither phone nor e-mail, "-5" bad e-mail
    synchronized Reply checkAccount(Req r) {
        String a = r.p("email_phone");
        if (a.contains("@") && !isEmail(a)) {
            return Reply.result("-5", "email is invalid", "");
        }
        if (!isEmail(a) && !a.matches("\\d+")) {
            return Reply.result("-2", "email or phone is invalid", "");
        }
        return find(a) != null ? Reply.result("-4", "account already registered", "")
                : Reply.result("-3", "account not registered", "");
    }

    // type 0 register, 1 forgotten password, 2 phone, 4 e-mail; data = session id
    synchronized Reply getVfCode(Req r) {
        String a = r.p("email_phone");
        String type = r.p("type");
        if (a.isEmpty() || (a.contains("@") && !isEmail(a)) || (!a.contains("@") && !a.matches("\\d+"))) {
            return Reply.result("-2", "email or phone is wrong", "");
        }
        if (!a.contains("@") && !isPhone(a)) {
            return Reply.result("-6", "phone number format is wrong", "");
        }
        if ("0".equals(type) && find(a) != null) {
            return Reply.result("-4", "account already registered", "");
        }
        if ("1".equals(type) && find(a) == null) {
            return Reply.result("-4", "account not registered", "");
        }
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type) && !"4".equals(type)) {
            return Reply.result("-4", "unknown type " + type, "");
        }
        long now = System.currentTimeMillis();
        long resendMs = Long.getLong("stubserver.codeIntervalMs", 60 * 1000L);
        Long last = lastSend.get(a);
        if (last != null && now - last < resendMs) {
            return Reply.result("-3", "too frequent, wait " + (resendMs - (now - last)) / 1000 + " s", "");
        }
        sessions.values().removeIf(x -> now - x.sentAt > CODE_TTL_MS + VERIFIED_TTL_MS);
        Session s = new Session();
        s.account = a;
        s.type = type;
        s.code = String.format("%06d", RND.nextInt(1000000));
        s.sentAt = now;
        String sid = randomHex(16);
        sessions.put(sid, s);
        lastSend.put(a, now);
        LAST_CODES.put(a, s.code);
        StubServer.log("verification code for " + a + ": " + s.code);
        return Reply.ok(sid).header("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }

    // "-3" no such session, "-2" code expired, "-4" wrong code
    synchronized Reply checkVfCode(Req r) {
        String sid = r.sid();
        Session s = sessions.get(sid);
        if (s == null) {
            return Reply.result("-3", "no verification code for this session", "");
        }
        long now = System.currentTimeMillis();
        if (now - s.sentAt > CODE_TTL_MS) {
            sessions.remove(sid);
            return Reply.result("-2", "verification code expired", "");
        }
        if (!s.code.equals(r.p("vfcode"))) {
            if (++s.failures >= MAX_CODE_TRIES) {
                sessions.remove(sid);
            }
            return Reply.result("-4", "wrong verification code", "");
        }
        s.verifiedAt = now;
        return Reply.ok("");
    }

    synchronized Reply reg(Req r) {
        String sid = r.sid();
        Session s = sessions.get(sid);
        String name = r.p("name");
        String pwd = r.p("pwd");
        if (s == null || System.currentTimeMillis() - s.sentAt > CODE_TTL_MS) {
            sessions.remove(sid);
            return Reply.result("-2", "verification code expired", "");
        }
        if (!"0".equals(s.type) || !s.code.equals(r.p("vfcode")) || !sameAccount(s.account, name)) {
            return Reply.result("-3", "verification code invalid", "");
        }
        if (name.contains("@") && !isEmail(name)) {
            return Reply.result("-6", "email invalid", "");
        }
        if (!name.contains("@") && name.matches("\\d+") && !isPhone(name)) {
            return Reply.result("-7", "phone invalid", "");
        }
        if (name.isEmpty() || !(isEmail(name) || isPhone(name)) || find(name) != null) {
            return Reply.result("-4", "user name invalid or taken", "");
        }
        if (!pwdOk(pwd)) {
            return Reply.result("-5", "password invalid", "");
        }
        User u = new User();
        u.id = nextId++;
        u.name = name;
        if (isEmail(name)) {
            u.email = name;
        } else {
            u.phone = name;
        }
        u.pwd = pwd;
        u.country = r.p("countryCode");
        users.put(u.id, u);
        sessions.remove(sid);
        save();
        StubServer.log("registered user " + u.id + " " + name);
        return Reply.ok("");
    }

    // data = UserInfo {id, username (URL-encoded), phone, email, pwd (encrypted), ip, token}
    synchronized Reply login(Req r) {
        User u = find(r.p("name"));
        String pwd = r.p("pwd");
        if (u == null || pwd.isEmpty() || !pwd.equals(u.pwd)) {
            return Reply.result("-2", "wrong user name or password", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.id);
        d.put("username", URLEncoder.encode(u.name, StandardCharsets.UTF_8));
        d.put("phone", u.phone);
        d.put("email", u.email);
        d.put("pwd", u.pwd);
        d.put("ip", r.ip);
        d.put("token", newToken(u));
        save();
        return Reply.ok(d);
    }

    // tk = login token; data uses "name" (not "username"), all values strings
    synchronized Reply checkToken(Req r) {
        User u = userByToken(r.p("tk"));
        if (u == null) {
            return Reply.result("-3", "token invalid", null);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", String.valueOf(u.id));
        d.put("name", URLEncoder.encode(u.name, StandardCharsets.UTF_8));
        d.put("ip", r.ip);
        d.put("phone", u.phone);
        d.put("email", u.email);
        d.put("pwd", u.pwd);
        return Reply.ok(d);
    }

    // Reset (ForgetPWD: email_phone verified by a type-1 code, token ignored) or change (PwdChange: token + oldp).
    // data = the new token; every older token of the user stops working.
    synchronized Reply forgetPwd(Req r) {
        String a = r.p("email_phone");
        String newp = r.p("newp");
        String oldp = r.p("oldp");
        if (newp.isEmpty() || oldp.isEmpty()) {
            return Reply.result("-6", "new or old password empty", "");
        }
        if (!pwdOk(newp)) {
            return Reply.result("-7", "password must be 6-20 characters", "");
        }
        User u = find(a);
        String sid = u == null ? null : verifiedSession("1", a);
        if (sid == null) {
            // a password change goes by the token; email_phone may be the profile's "unbound" text
            String token = r.p("token");
            if (token.isEmpty()) {
                return Reply.result(u == null ? "-2" : "-4", u == null ? "email or phone wrong" : "not logged in", "");
            }
            u = userByToken(token);
            if (u == null) {
                return Reply.result("-3", "token expired", "");
            }
            if (!oldp.equals(u.pwd)) {
                return Reply.result("-5", "old password wrong", "");
            }
        } else {
            sessions.remove(sid);
        }
        User user = u;
        user.pwd = newp;
        tokens.values().removeIf(id -> id == user.id);
        String token = newToken(user);
        save();
        StubServer.log("password changed for user " + user.id + (sid != null ? " (by code)" : ""));
        return Reply.ok(token);
    }

    // PhoneNumberChange step 2: the new phone (code type 2) or e-mail (type 4) proved by a code;
    // "-2" not proved or held by another account, "-3" token expired
    synchronized Reply modAccount(Req r, String field, String type) {
        User u = userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        String value = r.p(field);
        String sid = verifiedSession(type, value);
        User holder = find(value);
        if (value.isEmpty() || sid == null || (holder != null && holder != u)) {
            return Reply.result("-2", field + " not verified or already used", "");
        }
        sessions.remove(sid);
        String before = field.equals("phone") ? u.phone : u.email;
        if (u.name.equals(before)) { // an account named by its phone or e-mail is named by the new one
            u.name = value;
        }
        if (field.equals("phone")) {
            u.phone = value;
        } else {
            u.email = value;
        }
        save();
        StubServer.log("user " + u.id + " " + field + " is now " + value);
        return Reply.ok("");
    }

    // the account, its tokens and its device bindings are gone
    synchronized Reply unregister(Req r) {
        User u = userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        devices.forgetOwner(u.id);
        save();
        StubServer.log("user " + u.id + " unregistered");
        return Reply.ok("");
    }

    /** Session id of a code of this type for this account that check_vfcode accepted lately, or null. */
    synchronized String verifiedSession(String type, String account) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            Session s = e.getValue();
            if (s.verifiedAt > 0 && now - s.verifiedAt <= VERIFIED_TTL_MS && type.equals(s.type)
                    && sameAccount(s.account, account)) {
                return e.getKey();
            }
        }
        return null;
    }

    private String newToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u.id);
        return t;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // store file: {"nextId":1003,"users":[{"id":1001,"name":..,"phone":..,"email":..,"pwd":..,"country":..}],"tokens":{"<t>":1001}}
    private void save() {
        if (store == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("name", u.name);
            m.put("phone", u.phone);
            m.put("email", u.email);
            m.put("pwd", u.pwd);
            m.put("country", u.country);
            list.add(m);
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("nextId", nextId);
        all.put("users", list);
        all.put("tokens", tokens);
        Json.save(store, all);
    }

    private void load() {
        Map<String, Object> all = Json.load(store);
        if (all == null) {
            return;
        }
        nextId = ((Number) all.get("nextId")).intValue();
        for (Object o : (List<?>) all.get("users")) {
            Map<?, ?> m = (Map<?, ?>) o;
            User u = new User();
            u.id = ((Number) m.get("id")).intValue();
            u.name = str(m.get("name"));
            u.phone = str(m.get("phone"));
            u.email = str(m.get("email"));
            u.pwd = str(m.get("pwd"));
            u.country = str(m.get("country"));
            users.put(u.id, u);
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) all.get("tokens")).entrySet()) {
            tokens.put(String.valueOf(e.getKey()), ((Number) e.getValue()).intValue());
        }
        StubServer.log("loaded " + users.size() + " accounts from " + store);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
