// Replacement for the vendor cloud's device-sharing endpoints (http-api.md §5).
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Shares of an owner's camera with other accounts (access 1 watch, 2 watch and control), at most 16 per
 * camera. A share belongs to the device binding it was made on: when the camera leaves the owner, its shares
 * no longer count. Share codes (QR): getSign gives HmacSHA256, with a key made per server process, over did,
 * deviceId, access, time and the owner's id; shareByQrcode checks it and its age (-Dstubserver.shareCodeTtlMs,
 * default 300000, the app's refresh period). -Dstubserver.store=FILE keeps the shares in FILE.shares.
 */
public class Shares {

    static final int MAX_SHARES = 16;

    /** One share: device (binding id and did), owner, the account it is shared with, access. */
    public static class Share {
        public int id;
        public int deviceId;
        public String did = "";
        public int owner;
        public int friend;
        public int access;
    }

    private final Accounts accounts;
    private final Devices devices;
    private final File store;
    private final List<Share> shares = new ArrayList<>();
    private final byte[] key = new byte[32];
    private int nextId = 1;

    Shares(Accounts accounts, Devices devices, File store) {
        this.accounts = accounts;
        this.devices = devices;
        this.store = store;
        new SecureRandom().nextBytes(key);
        load();
    }

    void install(StubServer s) {
        devices.shares = this;
        s.route("/deviceShare/v2/share.html", locked(this::share));
        s.route("/deviceShare/shareUserList.html", locked(this::userList));
        s.route("/deviceShare/unshare.html", locked(this::unshare));
        s.route("/deviceShare/updateaccess.html", locked(this::updateAccess));
        s.route("/deviceShare/getSign.html", locked(this::getSign));
        s.route("/deviceShare/v2/shareByQrcode.html", locked(this::shareByQrcode));
    }

    // one lock with Devices (its queryDevs reads the shares)
    private StubServer.Route locked(StubServer.Route h) {
        return r -> {
            synchronized (devices) {
                return h.handle(r);
            }
        };
    }

    /** The share of this device binding with a user, or null. */
    public Share of(Devices.Device d, int friend) {
        for (Share s : of(d)) {
            if (s.friend == friend) {
                return s;
            }
        }
        return null;
    }

    /** The shares of this device binding. */
    public List<Share> of(Devices.Device d) {
        List<Share> list = new ArrayList<>();
        synchronized (devices) {
            for (Share s : shares) {
                if (s.deviceId == d.id && s.owner == d.owner) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /** The caller's own device named by did (and deviceId when sent), or null. */
    private Devices.Device own(Accounts.User u, Req r) {
        Devices.Device d = devices.find(r.p("did"));
        if (d == null || d.owner != u.id || (!r.p("deviceId").isEmpty() && !r.p("deviceId").equals(String.valueOf(d.id)))) {
            return null;
        }
        return d;
    }

    private Share add(Devices.Device d, int friend, int access) {
        Share s = new Share();
        s.id = nextId++;
        s.deviceId = d.id;
        s.did = d.did;
        s.owner = d.owner;
        s.friend = friend;
        s.access = access;
        shares.add(s);
        save();
        StubServer.log("device " + d.did + " shared with user " + friend + " (access " + access + ")");
        return s;
    }

    private static boolean accessOk(String a) {
        return a.equals("1") || a.equals("2");
    }

    // "0" + share id; "-4" unknown account; "-6" the owner's own account; "-7" already shared;
    // "-8" 16 shares; "-2" not your device; "-3" token expired
    Reply share(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", null);
        }
        Devices.Device d = own(u, r);
        if (d == null || !accessOk(r.p("access"))) {
            return Reply.result("-2", "not your device", null);
        }
        Accounts.User friend = accounts.find(r.p("toAccount"));
        if (friend == null) {
            return Reply.result("-4", "no such account", null);
        }
        if (friend.id == u.id) {
            return Reply.result("-6", "the device is your own", null);
        }
        if (of(d, friend.id) != null) {
            return Reply.result("-7", "already shared", null);
        }
        if (of(d).size() >= MAX_SHARES) {
            return Reply.result("-8", "share limit reached", null);
        }
        return Reply.ok(add(d, friend.id, Integer.parseInt(r.p("access"))).id);
    }

    // "0" + [{id, sharedId, phone, email, access}]; "-2" not your device; "-3" token expired
    Reply userList(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", null);
        }
        Devices.Device d = own(u, r);
        if (d == null) {
            return Reply.result("-2", "not your device", null);
        }
        List<Object> list = new ArrayList<>();
        for (Share s : of(d)) {
            Accounts.User f = accounts.byId(s.friend);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.friend);
            m.put("sharedId", s.id);
            m.put("phone", f == null ? "" : f.phone);
            m.put("email", f == null ? "" : f.email);
            m.put("access", s.access);
            list.add(m);
        }
        return Reply.ok(list);
    }

    /** The share named by shareId, friendId and did on the caller's own device, or null. */
    private Share named(Accounts.User u, Req r) {
        Devices.Device d = own(u, r);
        if (d != null) {
            for (Share s : of(d)) {
                if (String.valueOf(s.id).equals(r.p("shareId")) && String.valueOf(s.friend).equals(r.p("friendId"))) {
                    return s;
                }
            }
        }
        return null;
    }

    // "0" removed; "-2" no such share; "-3" token expired
    Reply unshare(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Share s = named(u, r);
        if (s == null) {
            return Reply.result("-2", "no such share", "");
        }
        shares.remove(s);
        save();
        return Reply.ok("");
    }

    /** The receiver deletes a shared device (delDev): the share ends. */
    void remove(Share s) {
        synchronized (devices) {
            shares.remove(s);
            save();
        }
    }

    // "0" changed; "-2" no such share or access not 1/2; "-3" token expired
    Reply updateAccess(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Share s = named(u, r);
        if (s == null || !accessOk(r.p("access"))) {
            return Reply.result("-2", "no such share", "");
        }
        s.access = Integer.parseInt(r.p("access"));
        save();
        return Reply.ok("");
    }

    // "0" + sign; "-2" not your device or fields invalid; "-3" token expired
    Reply getSign(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Devices.Device d = own(u, r);
        if (d == null || r.p("deviceId").isEmpty() || !accessOk(r.p("access")) || !r.p("time").matches("\\d+")) {
            return Reply.result("-2", "not your device", "");
        }
        return Reply.ok(sign(d.did, r.p("deviceId"), r.p("access"), r.p("time"), String.valueOf(u.id)));
    }

    // "0" + share id; "-5" sign wrong (code altered); "-6" code expired; "-4" the code's device or owner
    // no longer match, or it is the caller's own device; "-8" 16 shares; "-3" token expired
    Reply shareByQrcode(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", null);
        }
        String sign = sign(r.p("did"), r.p("deviceId"), r.p("access"), r.p("time"), r.p("masterId"));
        if (!sign.equals(r.p("sign")) || !accessOk(r.p("access")) || !r.p("time").matches("\\d+")) {
            return Reply.result("-5", "invalid code", null);
        }
        if (System.currentTimeMillis() - Long.parseLong(r.p("time")) > Long.getLong("stubserver.shareCodeTtlMs", 300_000L)) {
            return Reply.result("-6", "code expired", null);
        }
        Devices.Device d = devices.find(r.p("did"));
        if (d == null || !String.valueOf(d.id).equals(r.p("deviceId")) || !String.valueOf(d.owner).equals(r.p("masterId"))
                || d.owner == u.id) {
            return Reply.result("-4", "invalid code", null);
        }
        Share s = of(d, u.id);
        if (s != null) {
            s.access = Integer.parseInt(r.p("access"));
            save();
            return Reply.ok(s.id);
        }
        if (of(d).size() >= MAX_SHARES) {
            return Reply.result("-8", "share limit reached", null);
        }
        return Reply.ok(add(d, u.id, Integer.parseInt(r.p("access"))).id);
    }

    private String sign(String did, String deviceId, String access, String time, String masterId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] h = mac.doFinal(String.join("|", did.toUpperCase(), deviceId, access, time, masterId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // store file: {"nextId":3,"shares":[{"id":1,"deviceId":2,"did":"..","owner":1001,"friend":1002,"access":1}]}
    private void save() {
        if (store == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Share s : shares) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id);
            m.put("deviceId", s.deviceId);
            m.put("did", s.did);
            m.put("owner", s.owner);
            m.put("friend", s.friend);
            m.put("access", s.access);
            list.add(m);
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("nextId", nextId);
        all.put("shares", list);
        Json.save(store, all);
    }

    private void load() {
        Map<String, Object> all = Json.load(store);
        if (all == null) {
            return;
        }
        nextId = ((Number) all.get("nextId")).intValue();
        for (Object o : (List<?>) all.get("shares")) {
            Map<?, ?> m = (Map<?, ?>) o;
            Share s = new Share();
            s.id = ((Number) m.get("id")).intValue();
            s.deviceId = ((Number) m.get("deviceId")).intValue();
            s.did = String.valueOf(m.get("did"));
            s.owner = ((Number) m.get("owner")).intValue();
            s.friend = ((Number) m.get("friend")).intValue();
            s.access = ((Number) m.get("access")).intValue();
            shares.add(s);
        }
        StubServer.log("loaded " + shares.size() + " shares from " + store);
    }
}
