// Replacement for the vendor cloud's device binding and push-mapping endpoints (http-api.md §4.1-§4.5, §6).
package stubs.server;

import com.rennero.ipcam.android.httputil.AESUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Cameras bound to accounts (did plain, device password in the app's encrypted form) and the push
 * mappings (mapping id per push token and did). A did belongs to one account; -Dstubserver.store=FILE
 * keeps them in FILE.devices.
 */
public class Devices {

    /** One bound camera. suitState -2 = no cloud plan, aiSuit one character per AI kind. */
    public static class Device {
        public int id;
        public int owner;
        public String did = "";
        public String pwd = "";
        public String name = "";
        public String type = "03";
        public String suitState = "-2";
        public String aiSuit = "000000000";
        public String bucketName = "";
        public String recordSwitch = "1";
    }

    private final Accounts accounts;
    /** The shares of the devices (set by Shares.install); queryDevs lists a user's shared devices. */
    Shares shares;
    private final File store;
    private final Map<String, Device> byDid = new LinkedHashMap<>();
    /** mapping id -> {did, push token} */
    private final Map<Integer, String[]> mappings = new LinkedHashMap<>();
    private int nextId = 1;
    private int nextMid = 1;

    Devices(Accounts accounts, File store) {
        this.accounts = accounts;
        this.store = store;
        load();
    }

    void install(StubServer s) {
        s.route("/device/suit/queryDevs.html", this::queryDevs);
        s.route("/device/addDev2.html", this::addDev);
        s.route("/device/editDevPwd.html", this::editPwd);
        s.route("/device/editDevName.html", this::editName);
        s.route("/device/delDev.html", this::delDev);
        s.route("/app/checkversion.html", Firmware::checkVersion);
        s.route("/icp/mapping.html", this::mapping);
        s.route("/icp/unmapping.html", this::unmapping);
        s.route("/icp/sync.html", this::sync);
        s.route("/icp/delmappings.html", this::delMappings);
    }

    /** Binds a camera to an account as addDev2 does (for a test's own setup); the new device. */
    public synchronized Device bind(int owner, String did, String plainPwd, String name) {
        Device d = new Device();
        d.id = nextId++;
        d.owner = owner;
        d.did = did;
        d.pwd = AESUtil.encryptDataweb(plainPwd);
        d.name = name;
        byDid.put(did.toUpperCase(), d);
        save();
        return d;
    }

    /** Forgets a binding (for a test's own call); true when there was one. */
    public synchronized boolean unbind(String did) {
        boolean had = byDid.remove(did.toUpperCase()) != null;
        save();
        return had;
    }

    /** An unregistered account's devices lose their binding. */
    synchronized void forgetOwner(int owner) {
        byDid.values().removeIf(d -> d.owner == owner);
        save();
    }

    public synchronized Device find(String did) {
        return byDid.get(did.toUpperCase());
    }

    /** The cameras an account owns (the welfare centre's exchange). */
    public synchronized List<Device> ownedBy(int owner) {
        List<Device> list = new ArrayList<>();
        for (Device d : byDid.values()) {
            if (d.owner == owner) {
                list.add(d);
            }
        }
        return list;
    }

    /** A cloud plan starts on the camera: the device list reports suitState "0". */
    synchronized void startPlan(Device d) {
        d.suitState = "0";
        save();
    }

    /** The push mappings now held for a did. */
    public synchronized List<Integer> mappingsOf(String did) {
        List<Integer> mids = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : mappings.entrySet()) {
            if (e.getValue()[0].equalsIgnoreCase(did)) {
                mids.add(e.getKey());
            }
        }
        return mids;
    }

    // "0" + list; "-2" the account has no device; "-3" token expired; "-4" not logged in
    synchronized Reply queryDevs(Req r) {
        if (r.p("token").isEmpty()) {
            return Reply.result("-4", "not logged in", null);
        }
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "token expired", null);
        }
        List<Object> list = new ArrayList<>();
        for (Device d : byDid.values()) {
            Shares.Share share = shares == null ? null : shares.of(d, u.id);
            if (d.owner != u.id && share == null) {
                continue;
            }
            Map<String, Object> m = fields(d);
            m.put("id", String.valueOf(d.id));
            m.put("name", d.name);
            m.put("uid", AESUtil.encryptDataweb(d.did));
            m.put("pwd", d.pwd);
            m.put("type", d.type);
            m.put("isShareDevice", String.valueOf(share != null));
            m.put("shareDeviceId", share == null ? "0" : String.valueOf(share.id));
            m.put("shareAccess", share == null ? "0" : String.valueOf(share.access));
            m.put("masterId", share == null ? "0" : String.valueOf(d.owner));
            list.add(m);
        }
        return list.isEmpty() ? Reply.result("-2", "no device", null) : Reply.ok(list);
    }

    private static Map<String, Object> fields(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("suitState", d.suitState);
        m.put("recordSwitch", d.recordSwitch);
        m.put("bucketName", d.bucketName);
        m.put("aiSuit", d.aiSuit);
        return m;
    }

    // "-2" did invalid, "-3" name invalid, "-4" password invalid, "-5" bound to another account,
    // "-6" not logged in, "-7" token expired
    synchronized Reply addDev(Req r) {
        if (r.p("utoken").isEmpty()) {
            return Reply.result("-6", "not logged in", null);
        }
        Accounts.User u = accounts.userByToken(r.p("utoken"));
        if (u == null) {
            return Reply.result("-7", "token expired", null);
        }
        String did = AESUtil.decryptDataweb(r.p("did")).trim();
        if (!did.matches("[A-Za-z]+-\\d+-[A-Za-z]+")) {
            return Reply.result("-2", "did invalid", null);
        }
        if (r.p("name").isEmpty()) {
            return Reply.result("-3", "name invalid", null);
        }
        if (AESUtil.decryptDataweb(r.p("pwd")).isEmpty()) {
            return Reply.result("-4", "password invalid", null);
        }
        Device d = find(did);
        if (d != null && d.owner != u.id) {
            return Reply.result("-5", "device already added by another account", null);
        }
        if (d == null) {
            d = bind(u.id, did, "", r.p("name"));
        }
        d.name = r.p("name");
        d.pwd = r.p("pwd");
        d.type = r.p("type").isEmpty() ? "03" : r.p("type");
        save();
        StubServer.log("device " + did + " bound to user " + u.id);
        Map<String, Object> data = fields(d);
        data.put("deviceId", String.valueOf(d.id));
        data.put("shareId", "0");
        return Reply.ok(data);
    }

    // "0" changed; "-2" not your device; "-3" token expired
    synchronized Reply editPwd(Req r) {
        Accounts.User u = accounts.userByToken(r.p("utoken"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Device d = find(AESUtil.decryptDataweb(r.p("did")));
        if (d == null || d.owner != u.id || AESUtil.decryptDataweb(r.p("pwd")).isEmpty()) {
            return Reply.result("-2", "no such device", "");
        }
        d.pwd = r.p("pwd");
        save();
        return Reply.ok("");
    }

    // "0" renamed (the app sends the name URL-encoded once more); "-2" not your device; "-3" token expired
    synchronized Reply editName(Req r) throws Exception {
        Accounts.User u = accounts.userByToken(r.p("utoken"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Device d = find(AESUtil.decryptDataweb(r.p("did")));
        String name = URLDecoder.decode(r.p("name"), "UTF-8");
        if (d == null || d.owner != u.id || name.isEmpty()) {
            return Reply.result("-2", "no such device", "");
        }
        d.name = name;
        save();
        return Reply.ok("");
    }

    // "0" own device unbound; "-2" delete failed; "-3" token expired; "-4" not logged in
    synchronized Reply delDev(Req r) {
        if (r.p("utoken").isEmpty()) {
            return Reply.result("-4", "not logged in", "");
        }
        Accounts.User u = accounts.userByToken(r.p("utoken"));
        if (u == null) {
            return Reply.result("-3", "token expired", "");
        }
        Device d = find(AESUtil.decryptDataweb(r.p("did")));
        Shares.Share share = d == null || shares == null ? null : shares.of(d, u.id);
        if (share != null) { // a device shared to the caller: the caller's share ends
            shares.remove(share);
            return Reply.ok("");
        }
        if (d == null || d.owner != u.id) {
            return Reply.result("-2", "delete failed", "");
        }
        unbind(d.did);
        StubServer.log("device " + d.did + " deleted by user " + u.id);
        return Reply.ok("");
    }

    // {"status":"0","mid":"<id>"}: one mapping per push token and did
    synchronized Reply mapping(Req r) {
        if (r.p("token").isEmpty() || r.p("did").isEmpty()) {
            return Reply.json(status("-1", "push token or did missing"));
        }
        Map<String, Object> m = status("0", "success");
        m.put("mid", String.valueOf(map(r.p("token"), r.p("did"))));
        return Reply.json(m);
    }

    private int map(String pushToken, String did) {
        for (Map.Entry<Integer, String[]> e : mappings.entrySet()) {
            if (e.getValue()[0].equalsIgnoreCase(did) && e.getValue()[1].equals(pushToken)) {
                return e.getKey();
            }
        }
        int mid = nextMid++;
        mappings.put(mid, new String[]{did, pushToken});
        save();
        return mid;
    }

    // the mapping is gone afterwards, also when it was gone before
    synchronized Reply unmapping(Req r) {
        if (!r.p("mid").matches("\\d+")) {
            return Reply.json(status("-1", "mid invalid"));
        }
        mappings.remove(Integer.parseInt(r.p("mid")));
        save();
        Map<String, Object> m = status("0", "success");
        m.put("mid", r.p("mid"));
        return Reply.json(m);
    }

    // the push token's mappings become the listed dids: {"status":"0","count":"N","data":[{"<did>":"<mid>"}]}
    synchronized Reply sync(Req r) {
        String pushToken = r.p("token");
        if (pushToken.isEmpty()) {
            return Reply.json(status("-1", "push token missing"));
        }
        List<String> dids = new ArrayList<>();
        Object list = Json.parseObject(r.p("dids").isEmpty() ? "{}" : r.p("dids")).get("data");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                dids.add(String.valueOf(((Map<?, ?>) o).get("did")));
            }
        }
        mappings.values().removeIf(v -> v[1].equals(pushToken) && !dids.contains(v[0]));
        List<Object> data = new ArrayList<>();
        for (String did : dids) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put(did, String.valueOf(map(pushToken, did)));
            data.add(one);
        }
        save();
        Map<String, Object> m = status("0", "success");
        m.put("count", String.valueOf(data.size()));
        m.put("data", data);
        return Reply.json(m);
    }

    // logout: the listed mapping ids are gone
    synchronized Reply delMappings(Req r) {
        for (String mid : r.p("mids").split(",")) {
            if (mid.trim().matches("\\d+")) {
                mappings.remove(Integer.parseInt(mid.trim()));
            }
        }
        save();
        return Reply.ok("");
    }

    private static Map<String, Object> status(String status, String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("error", error);
        return m;
    }

    // store file: {"nextId":3,"nextMid":2,"devices":[{field: value}],"mappings":{"<mid>":["<did>","<push token>"]}}
    void save() {
        if (store == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Device d : byDid.values()) {
            Map<String, Object> m = fields(d);
            m.put("id", d.id);
            m.put("owner", d.owner);
            m.put("did", d.did);
            m.put("pwd", d.pwd);
            m.put("name", d.name);
            m.put("type", d.type);
            list.add(m);
        }
        Map<String, Object> maps = new LinkedHashMap<>();
        for (Map.Entry<Integer, String[]> e : mappings.entrySet()) {
            maps.put(String.valueOf(e.getKey()), List.of(e.getValue()));
        }
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("nextId", nextId);
        all.put("nextMid", nextMid);
        all.put("devices", list);
        all.put("mappings", maps);
        Json.save(store, all);
    }

    private void load() {
        Map<String, Object> all = Json.load(store);
        if (all == null) {
            return;
        }
        nextId = ((Number) all.get("nextId")).intValue();
        nextMid = ((Number) all.get("nextMid")).intValue();
        for (Object o : (List<?>) all.get("devices")) {
            Map<?, ?> m = (Map<?, ?>) o;
            Device d = new Device();
            d.id = ((Number) m.get("id")).intValue();
            d.owner = ((Number) m.get("owner")).intValue();
            d.did = String.valueOf(m.get("did"));
            d.pwd = String.valueOf(m.get("pwd"));
            d.name = String.valueOf(m.get("name"));
            d.type = String.valueOf(m.get("type"));
            d.suitState = String.valueOf(m.get("suitState"));
            d.aiSuit = String.valueOf(m.get("aiSuit"));
            d.bucketName = String.valueOf(m.get("bucketName"));
            d.recordSwitch = String.valueOf(m.get("recordSwitch"));
            byDid.put(d.did.toUpperCase(), d);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) all.get("mappings")).entrySet()) {
            List<?> v = (List<?>) e.getValue();
            mappings.put(Integer.parseInt(e.getKey()), new String[]{String.valueOf(v.get(0)), String.valueOf(v.get(1))});
        }
        StubServer.log("loaded " + byDid.size() + " devices from " + store);
    }
}
