// Replacement for the vendor push server's firmware check (http-api.md §6, /app/checkversion.html).
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/** The newest firmware per camera model (the stand-in cameras' upgrade= versions in cameras.txt). */
public class Firmware {

    static final Map<String, String> NEWEST = Map.of(
            "IPC-S1", "1.2.11", "IPC-D2", "2.0.3", "IPC-4G", "1.0.7", "DB-V5", "3.1.4");

    // form: type "3", version x.y.z, pkgname = model -> {"status":"0","version":"<newest>"}; "-1" unknown model
    static Reply checkVersion(Req r) {
        String newest = NEWEST.get(r.p("pkgname"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", newest == null ? "-1" : "0");
        m.put("error", newest == null ? "unknown model" : "success");
        if (newest != null) {
            m.put("version", newest);
        }
        return Reply.json(m);
    }
}
