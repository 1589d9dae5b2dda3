// Replacement for the vendor's WeChat access-token service and WeChat's subscribe-message API (http-api.md §7.7).
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * WXEntryActivity, after the user confirmed a subscribe message in WeChat, asks the vendor's service
 * (http://auth.service.example:8080/access/wxAccessToken) for an access token: {"data":{"access_token":"…"}},
 * a new one each time, kept here. It then posts the message as JSON to
 * https://api.weixin.qq.com/cgi-bin/message/template/subscribe?access_token=…; a token given out here is
 * answered {"errcode":0,"errmsg":"ok"} and the message kept (its fields, "data" as JSON text), any other
 * {"errcode":40001,"errmsg":"invalid credential"}.
 */
public final class WeChat {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

    void install(StubServer s) {
        s.route("/access/wxAccessToken", this::accessToken);
        s.route("/cgi-bin/message/template/subscribe", this::subscribe);
    }

    /** The subscribe messages WeChat accepted, oldest first. */
    public List<Map<String, String>> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    Reply accessToken(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return Reply.json(Map.of("data", Map.of("access_token", token, "expires_in", 7200)));
    }

    Reply subscribe(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (!tokens.contains(r.p("access_token"))) {
            m.put("errcode", 40001);
            m.put("errmsg", "invalid credential");
            return Reply.json(m);
        }
        Map<String, String> message = new LinkedHashMap<>(r.params);
        message.remove("access_token");
        sent.add(message);
        m.put("errcode", 0);
        m.put("errmsg", "ok");
        return Reply.json(m);
    }
}
