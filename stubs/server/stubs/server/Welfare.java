// Replacement for the vendor cloud's welfare centre: its page, reward points for watched videos, and their exchange for a cloud plan (http-api.md §7.5, §7.6).
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * The page AUTH_URL/backstage/welfareCenter?payload=<user id> (WelfareCenterActivity) shows the user's
 * points, the task "watch a video" (its button calls webkit.showAd('{"wcId":"1"}')) and, per camera the
 * user owns, a link exchanging PLAN_COST points for a cloud plan. POST MALL_URL/drp/welfare/change (after a
 * reward video) adds `quantity` points when its sign checks out as the app signs it: key =
 * HmacSHA256(SECRET, "userId:timestamp"), sign = HmacSHA256(key, "nonce=…&timestamp=…&userId=…"), both hex;
 * reply {"code":0,"state":"0"}, a wrong sign or unknown task {"code":-1,"state":"-1"}. The exchange page
 * (/backstage/welfareCenter/exchange?payload=&did=) takes the points and records the plan on the camera
 * (its suitState "0", as the device list reports it), then calls webkit.exchangeSuccess(did); too few
 * points are refused and nothing changes. Points are kept per user id while the server runs.
 */
public final class Welfare {

    static final String SECRET = "YOUR_SIGN_SECRET";
    static final int PLAN_COST = 1;

    private final Devices devices;
    private final Map<String, Integer> points = new ConcurrentHashMap<>();

    Welfare(Devices devices) {
        this.devices = devices;
    }

    void install(StubServer s) {
        s.route("/backstage/welfareCenter", this::page);
        s.route("/backstage/welfareCenter/exchange", this::exchange);
        s.route("/drp/welfare/change", this::change);
    }

    public int points(String userId) {
        return points.getOrDefault(userId, 0);
    }

    Reply page(Req r) {
        String user = r.p("payload");
        StringBuilder html = new StringBuilder(head("Welfare centre"));
        html.append("<p id=\"points\">Points: ").append(points(user)).append("</p>\n<h2>Tasks</h2>\n")
                .append("<p>Watch a video: +1 point <button onclick=\"window.webkit.showAd('{&quot;wcId&quot;:&quot;1&quot;}')\">Watch</button></p>\n")
                .append("<h2>Exchange</h2>\n");
        for (Devices.Device d : devices.ownedBy(user.matches("\\d+") ? Integer.parseInt(user) : -1)) {
            html.append("<p>7-day cloud recording for ").append(esc(d.name)).append(" (").append(PLAN_COST)
                    .append(" point) <a href=\"/backstage/welfareCenter/exchange?payload=").append(user)
                    .append("&amp;did=").append(d.did).append("\">Exchange</a></p>\n");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    synchronized Reply exchange(Req r) {
        String user = r.p("payload");
        Devices.Device d = devices.find(r.p("did"));
        if (d == null || !String.valueOf(d.owner).equals(user)) {
            return Reply.html(head("Exchange") + "<p>No such camera</p></body></html>");
        }
        if (points(user) < PLAN_COST) {
            return Reply.html(head("Exchange") + "<p>Not enough points: " + points(user) + " of " + PLAN_COST + "</p></body></html>");
        }
        points.put(user, points(user) - PLAN_COST);
        devices.startPlan(d);
        StubServer.log("welfare: user " + user + " exchanged a cloud plan for " + d.did);
        return Reply.html(head("Exchange") + "<p>7-day cloud recording for " + esc(d.name) + "</p><p id=\"points\">Points: "
                + points(user) + "</p><script>window.webkit.exchangeSuccess('" + d.did + "')</script></body></html>");
    }

    synchronized Reply change(Req r) {
        Map<String, Object> m = new TreeMap<>();
        String user = r.p("userId");
        Map<String, String> signed = new TreeMap<>();
        signed.put("nonce", r.p("nonce"));
        signed.put("timestamp", r.p("timestamp"));
        signed.put("userId", user);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String sign = hmac(hmac(SECRET, user + ":" + r.p("timestamp")), text.toString());
        if (!sign.equals(r.p("sign")) || !"1".equals(r.p("wcId")) || !r.p("quantity").matches("[1-9]")) {
            m.put("code", -1);
            m.put("state", "-1");
            m.put("data", "sign or task invalid");
            return Reply.json(m);
        }
        points.put(user, points(user) + Integer.parseInt(r.p("quantity")));
        m.put("code", 0);
        m.put("state", "0");
        m.put("data", String.valueOf(points(user)));
        return Reply.json(m);
    }

    private static String head(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
