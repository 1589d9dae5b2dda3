// Replacement for the vendor mall (http-api.md §7.2-§7.4, §7.6): plan and AI-suit pages, orders, the recording switch.
package stubs.server;

import com.rennero.ipcam.android.httputil.AESUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * The mall the app shows in its WebViews: plain HTML pages whose links and buttons reach the app the way
 * CloudStorageActivity / AIStorageActivity handle them (links the WebViewClient sees, the JS bridge
 * {@code webkit}). A plan or AI suit bought from a page is an order kept per account and device. The
 * payment services are not rebuilt: every order stays unpaid; only a test's own call {@link #markPaid}
 * pays one, which sets the device's plan (suitState "0", bucketName) or AI suit in what queryDevs reports.
 */
public class Mall {

    /** One order: who, which device, what (plan bucket, or AI position 0..8), paid or not. */
    public static class Order {
        public String no;
        public int user;
        public String did;
        public String bucket;
        public int aiPos = -1;
        public String price;
        public boolean paid;
    }

    // plans: name, days kept, price, China bucket, overseas bucket (the names HuaweiObsUtil / AliyunOssUtil read)
    private static final String[][] PLANS = {
            {"3-day loop recording, 30 days", "19.90", "seebox-china-3day-bucket", "seebox-frank-3day-bucket"},
            {"7-day loop recording, 30 days", "39.90", "seebox-china-seven-bucket", "seebox-frank-seven-bucket"},
            {"30-day loop recording, 30 days", "99.90", "seebox-china-month-bucket", "seebox-frank-month-bucket"}};
    private static final String[] AI = {"Car", "Fire and smoke", "Mask", "Person", "Pet", "Package", "Bird", "E-bike", "Wildlife"};

    private final Accounts accounts;
    private final Devices devices;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextOrder = 1;

    Mall(Accounts accounts, Devices devices) {
        this.accounts = accounts;
        this.devices = devices;
    }

    void install(StubServer s) {
        s.route("/suit/new_index", r -> plans(r, false));
        s.route("/suit/new_index_en", r -> plans(r, true));
        s.route("/suit/index_ai", r -> aiSuit(r, false));
        s.route("/suit/index_ai_en", r -> aiSuit(r, true));
        s.route("/suit/buy", this::buy);
        s.route("/suit/cloudServiceDesc", r -> Reply.html(page("Cloud service", "<p>Recordings are kept in the cloud for the"
                + " days of the plan; a plan runs 30 days from payment.</p>")));
        s.route("/suit/paypalpaidsuccess", r -> Reply.html(page("PayPal", "<p>Back from PayPal.</p>")));
        s.route("/suit/paypalpaidfail", r -> Reply.html(page("PayPal", "<p>Payment cancelled.</p>")));
        s.route("/pay/check", r -> Reply.html(page("Payment", "<p>Checking the payment...</p>")));
        s.route("/drp/order/getInfo", this::drpOrderInfo);
        s.route("/order/getInfo", this::orderInfo);
        s.route("/suitDevice/switchState", this::switchState);
    }

    /** For tests alone: the order is paid; the device gets its plan or AI suit. False when there is no such order. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) {
            return false;
        }
        o.paid = true;
        Devices.Device d = devices.find(o.did);
        if (d != null) {
            if (o.aiPos < 0) {
                d.suitState = "0";
                d.bucketName = o.bucket;
            } else {
                StringBuilder ai = new StringBuilder(d.aiSuit);
                ai.setCharAt(o.aiPos, '1');
                d.aiSuit = ai.toString();
            }
            devices.save();
        }
        StubServer.log("order " + orderNo + " marked paid");
        return true;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    // the caller's own device named by the page's did (AES), or null
    private Devices.Device device(Req r, Accounts.User u) {
        Devices.Device d = u == null ? null : devices.find(AESUtil.decryptDataweb(r.p("did")).trim());
        return d != null && d.owner == u.id ? d : null;
    }

    // plan list; a bad token calls the bridge's onError (the app logs out)
    private Reply plans(Req r, boolean en) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        Devices.Device d = device(r, u);
        if (d == null) {
            return Reply.html(page("Cloud plans", u == null ? "<script>webkit.onError(1);</script><p>Please log in again.</p>"
                    : "<p>This camera is not yours.</p>"));
        }
        StringBuilder b = new StringBuilder("<p>Camera: " + esc(r.p("deviceName").isEmpty() ? d.name : r.p("deviceName")) + "</p>");
        if ("0".equals(d.suitState)) {
            b.append("<p>Plan active (").append(esc(d.bucketName)).append(")</p><button onclick=\"webkit.getSuitOk()\">OK</button>");
        }
        for (int i = 0; i < PLANS.length; i++) {
            b.append("<div class=\"plan\"><h3>").append(PLANS[i][0]).append("</h3><p>").append(PLANS[i][1]).append("</p>");
            String buy = "/suit/buy?token=" + enc(r.p("token")) + "&did=" + enc(r.p("did")) + "&plan=" + i + "&pay=";
            b.append(en ? link(buy + "paypal", "Pay with PayPal")
                    : link(buy + "wx", "WeChat Pay") + " " + link(buy + "alipay", "Alipay")).append("</div>");
        }
        b.append(link("/suit/cloudServiceDesc", "Service description"));
        return Reply.html(page("Cloud plans", b.toString()));
    }

    // one AI suit (aiSuitId 7..15 = position + 7), for a camera that has or had a cloud plan
    private Reply aiSuit(Req r, boolean en) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        Devices.Device d = device(r, u);
        int pos = r.p("aiSuitId").matches("\\d+") ? Integer.parseInt(r.p("aiSuitId")) - 7 : -1;
        if (d == null || pos < 0 || pos >= AI.length) {
            return Reply.html(page("Cloud AI", u == null ? "<script>webkit.onError(1);</script><p>Please log in again.</p>"
                    : "<p>No such suit for this camera.</p>"));
        }
        if ("-2".equals(d.suitState)) { // the AI clips are kept in the plan's bucket: no plan ever, nowhere to keep them
            return Reply.html(page("Cloud AI: " + AI[pos], "<p>A cloud plan comes first: the AI clips are kept in the plan's cloud storage.</p>"));
        }
        String buy = "/suit/buy?token=" + enc(r.p("token")) + "&did=" + enc(r.p("did")) + "&ai=" + pos + "&pay=";
        String state = d.aiSuit.charAt(pos) == '0' ? "not active" : "active";
        return Reply.html(page("Cloud AI: " + AI[pos], "<div class=\"plan\"><h3>" + AI[pos] + " recognition, 30 days</h3><p>9.90</p>"
                + "<p>Now " + state + "</p>" + (en ? link(buy + "paypal", "Pay with PayPal")
                : link(buy + "wx", "WeChat Pay") + " " + link(buy + "alipay", "Alipay")) + "</div>"));
    }

    // a new unpaid order and the page of its payment way
    private synchronized Reply buy(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        Devices.Device d = device(r, u);
        if (d == null) {
            return Reply.html(page("Order", "<script>webkit.onError(1);</script><p>Please log in again.</p>"));
        }
        Order o = new Order();
        o.no = String.format("%020d", System.currentTimeMillis() / 1000 * 1000 + nextOrder++ % 1000);
        o.user = u.id;
        o.did = d.did;
        boolean en = "paypal".equals(r.p("pay"));
        if (r.p("ai").isEmpty()) {
            String[] plan = PLANS[r.p("plan").matches("[0-2]") ? Integer.parseInt(r.p("plan")) : 0];
            o.bucket = plan[en ? 3 : 2];
            o.price = plan[1];
        } else {
            o.aiPos = Integer.parseInt(r.p("ai"));
            o.price = "9.90";
        }
        orders.put(o.no, o);
        StubServer.log("order " + o.no + " for " + d.did + " by user " + u.id + " (unpaid)");
        String body = "<p>Order " + o.no + ", " + o.price + "</p>";
        switch (r.p("pay")) {
            case "paypal": // PayPal itself is not rebuilt: its return URLs, the order stays unpaid
                body += "<p>PayPal checkout</p>" + link("/suit/paypalpaidsuccess?o=" + o.no, "Return to the shop")
                        + " " + link("/suit/paypalpaidfail?o=" + o.no, "Cancel");
                break;
            case "alipay": // the Alipay H5 cashier URL the app hands to the Alipay SDK's interceptor
                body += "<a href=\"https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + o.no
                        + "&total_fee=" + o.price + "\">Pay with Alipay</a>";
                break;
            default: // WeChat: the bridge call the app turns into a WeChat pay request
                body += "<button onclick=\"webkit.wxPayNative('WECHAT_APP_ID_PLACEHOLDER','1900000000','wx" + o.no
                        + "','" + Long.toHexString(o.no.hashCode()) + "','" + System.currentTimeMillis() / 1000
                        + "','Sign=WXPay','unsigned','" + o.no + "')\">Open WeChat</button>";
        }
        return Reply.html(page("Order", body));
    }

    // GET orderNo = AES("order_crc-" + n): {"state":1} paid, {"state":2} not paid
    private synchronized Reply drpOrderInfo(Req r) {
        String plain = AESUtil.decryptDataweb(r.p("orderNo")).trim();
        Order o = orders.get(plain.startsWith("order_crc-") ? plain.substring("order_crc-".length()) : plain);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", o != null && o.paid ? 1 : 2);
        m.put("orderNo", o == null ? "" : o.no);
        return Reply.json(m);
    }

    // POST token, orderNo: {"code":0,"data":{"state":1|0,...}}
    private synchronized Reply orderInfo(Req r) {
        Accounts.User u = accounts.userByToken(r.p("token"));
        Order o = orders.get(r.p("orderNo"));
        Map<String, Object> m = new LinkedHashMap<>();
        if (u == null) {
            m.put("code", -3);
            m.put("error", "token expired");
        } else if (o == null || o.user != u.id) {
            m.put("code", -2);
            m.put("error", "no such order");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("state", o.paid ? 1 : 0);
            data.put("price", o.price);
            data.put("orderNo", o.no);
            data.put("retain1", o.no);
            m.put("code", 0);
            m.put("data", data);
        }
        return Reply.json(m);
    }

    // POST userId, did (AES), state 1|0: {"code":"0"}; the owner's device with an active plan only
    private Reply switchState(Req r) {
        Devices.Device d = devices.find(AESUtil.decryptDataweb(r.p("did")).trim());
        Map<String, Object> m = new LinkedHashMap<>();
        if (d == null || !String.valueOf(d.owner).equals(r.p("userId"))) {
            m.put("code", "-2");
            m.put("error", "No such device");
        } else if (!"0".equals(d.suitState) && !"-4".equals(d.suitState)) {
            m.put("code", "-3");
            m.put("error", "The cloud plan is not active");
        } else if (!r.p("state").matches("[01]")) {
            m.put("code", "-1");
            m.put("error", "Bad state");
        } else {
            d.recordSwitch = r.p("state");
            devices.save();
            m.put("code", "0");
            m.put("error", "success");
        }
        return Reply.json(m);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title><style>body{font-family:sans-serif;margin:12px}.plan{border:1px solid #ccc;"
                + "padding:8px;margin:8px 0}a,button{display:inline-block;padding:8px;background:#1e88e5;color:#fff}</style>"
                + "</head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a>";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
