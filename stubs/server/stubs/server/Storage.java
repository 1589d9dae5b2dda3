// Replacement for the cloud's storage keys (/access/ast, http-api.md §7.1) and for the object storage (Huawei OBS, Aliyun OSS) the served SDKs reach.
package stubs.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Storage keys and object storage. /access/ast hands a logged-in user temporary keys (access key id,
 * secret, security token) valid for keyTtlSeconds (-Dstubserver.astTtlS, default 3600). The buckets
 * are reached by host: "<bucket>.obs.cn-south-1.myhuaweicloud.com" (OBS) and
 * "<bucket>.oss-eu-central-1.aliyuncs.com" (OSS), virtual-host style, as both SDKs address them.
 * Served: list objects (prefix, delimiter, marker, max-keys), get, put, copy (x-oss-copy-source /
 * x-obs-copy-source / x-amz-copy-source), and presigned GET URLs (OSSAccessKeyId / AccessKeyId in
 * the query). Every request must name an access key /access/ast issued that has not expired; the
 * signature itself is not checked. OBS objects may also be read without keys (the app links
 * thumbnails as plain http://<bucket>.obs... URLs, as for a public-read bucket).
 * A camera with an active plan (suitState "0" or "-4") whose bucketName names the bucket gets its
 * cloud recordings generated there per day on first use, as the camera stand-in generates its SD
 * recordings: <did>/<userid>/<yyyyMM>/<dd>/<00|12>/<HH>0000.m3u8 with segments named
 * <event type hex digit><HHMMSS>.ts, one day per day of the bucket's retention (3, 7 or 30 days),
 * today's up to the current time and its playlists still open (no #EXT-X-ENDLIST). The segments
 * are the event clips too: types 1-5 (motion, human, car, pet) feed the cloud tab, 6-14 are the AI
 * clips of each active suit (aiSuit character '1' or '2'); the app takes a clip's thumbnail from
 * the segment itself.
 */
public class Storage {

    /** Seconds the keys /access/ast issues stay valid. */
    public volatile long keyTtlSeconds = Long.getLong("stubserver.astTtlS", 3600L);

    private final Accounts accounts;
    private final Devices devices;
    private final SecureRandom random = new SecureRandom();
    /** access key id -> expiry (ms) */
    private final Map<String, Long> keys = new ConcurrentHashMap<>();
    /** bucket -> key -> content */
    private final Map<String, NavigableMap<String, String>> buckets = new ConcurrentHashMap<>();
    /** "<bucket>|<did>|<yyyy-MM-dd>|<hh>" halves already generated */
    private final Map<String, Boolean> generated = new ConcurrentHashMap<>();

    /** The day's recording: seconds of day and event type (0 plain, 1 motion, 2 human, 3 car, 5 pet). */
    static final int[][] SEGMENTS = {{0, 0}, {10, 1}, {20, 2}, {3 * 3600 + 20 * 60 + 40, 1}, {7 * 3600 + 45 * 60 + 10, 2},
            {12 * 3600, 0}, {15 * 3600 + 30 * 60 + 20, 3}, {21 * 3600 + 10 * 60 + 5, 5}};
    /** AI clips of suit i (aiSuit character i '1' or '2', type 6 + i): at 00:00:30 + 10 s * i and 13:00 + 1 min * i. */
    static final int AI_MORNING = 30;
    static final int AI_AFTERNOON = 13 * 3600;
    static final int SEGMENT_SECONDS = 10;

    Storage(Accounts accounts, Devices devices) {
        this.accounts = accounts;
        this.devices = devices;
    }

    void install(StubServer s) {
        s.route("/access/ast", this::ast);
    }

    /** True for the object-storage hosts (endpoints and their bucket virtual hosts). */
    static boolean serves(String host) {
        String h = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        return h.endsWith("obs.cn-south-1.myhuaweicloud.com") || h.endsWith("oss-eu-central-1.aliyuncs.com");
    }

    /** The access key ids issued so far (for a test's own check). */
    public List<String> issuedKeys() {
        return new ArrayList<>(keys.keySet());
    }

    /** An object's content, or null (for a test's own check). */
    public String object(String bucket, String key) {
        generate(bucket, key);
        NavigableMap<String, String> b = buckets.get(bucket);
        return b == null ? null : b.get(key);
    }

    // error "get ast success" + keys; error "-3" token expired; "-4" not logged in
    Reply ast(Req r) {
        if (r.p("token").isEmpty()) {
            return Reply.result("-4", "-4", null);
        }
        Accounts.User u = accounts.userByToken(r.p("token"));
        if (u == null) {
            return Reply.result("-3", "-3", null);
        }
        String ak = "STS." + hex(10);
        keys.put(ak, System.currentTimeMillis() + keyTtlSeconds * 1000);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nowUseBucketName", "");
        data.put("access", ak);
        data.put("secret", hex(20));
        data.put("securitytoken", hex(32));
        data.put("expires_at", String.valueOf(keyTtlSeconds));
        StubServer.log("storage keys " + ak + " for user " + u.id + ", " + keyTtlSeconds + " s");
        return Reply.result("0", "get ast success", data);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** One request to a storage host. */
    Reply handle(Req r, String host) {
        String h = host.replaceFirst(":\\d+$", "").toLowerCase();
        boolean obs = h.endsWith("myhuaweicloud.com");
        String endpoint = obs ? "obs.cn-south-1.myhuaweicloud.com" : "oss-eu-central-1.aliyuncs.com";
        String bucket = h.length() > endpoint.length() ? h.substring(0, h.length() - endpoint.length() - 1) : "";
        String key = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        String ak = accessKey(r);
        Long until = ak == null ? null : keys.get(ak);
        boolean anonymousRead = obs && "GET".equals(r.method) && !key.isEmpty() && ak == null;
        if (obs && key.isEmpty() && r.params.containsKey("apiversion")) {
            // the OBS SDK asks unsigned which protocol a bucket speaks before it signs (else AWS V2)
            return new Reply(200, "application/xml", "", "apiversion").header("x-obs-api", "3.0");
        }
        if (!anonymousRead) {
            if (until == null) {
                return error(403, "InvalidAccessKeyId", "The access key id you provided does not exist in our records.");
            }
            if (until < System.currentTimeMillis()) {
                return error(403, obs ? "AccessDenied" : "SecurityTokenExpired", "The security token you provided has expired.");
            }
        }
        if (bucket.isEmpty()) {
            return key.isEmpty() ? new Reply(200, "application/xml", "<ListAllMyBucketsResult/>", "buckets")
                    .header("x-obs-api", "3.0") : error(404, "NoSuchBucket", "no bucket");
        }
        NavigableMap<String, String> b = buckets.computeIfAbsent(bucket, x -> new TreeMap<>());
        if (key.isEmpty()) {
            return list(r, bucket, b);
        }
        generate(bucket, key);
        if ("PUT".equals(r.method)) {
            String source = first(r.header("x-oss-copy-source"), r.header("x-obs-copy-source"), r.header("x-amz-copy-source"));
            String content;
            if (source != null) {
                String src = java.net.URLDecoder.decode(source.replaceFirst("^/", ""), java.nio.charset.StandardCharsets.UTF_8);
                String srcBucket = src.substring(0, src.indexOf('/'));
                String srcKey = src.substring(src.indexOf('/') + 1);
                generate(srcBucket, srcKey);
                NavigableMap<String, String> sb = buckets.get(srcBucket);
                content = sb == null ? null : sb.get(srcKey);
                if (content == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                b.put(key, content);
                return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult>"
                        + "<LastModified>" + now() + "</LastModified><ETag>\"" + etag(content) + "\"</ETag></CopyObjectResult>",
                        "copied " + src + " -> " + key);
            }
            content = r.body;
            b.put(key, content);
            return new Reply(200, "application/xml", "", "put " + key).header("ETag", "\"" + etag(content) + "\"");
        }
        if ("DELETE".equals(r.method)) {
            b.remove(key);
            return new Reply(204, "application/xml", "", "deleted " + key);
        }
        String content = b.get(key);
        if (content == null) {
            return error(404, "NoSuchKey", "The specified key does not exist.");
        }
        if (key.endsWith(".m3u8") && "hls/sign".equals(r.p("x-oss-process"))) {
            // as OSS does for x-oss-process=hls/sign: each segment line becomes a URL signed like the playlist
            StringBuilder signed = new StringBuilder();
            String dir = key.substring(0, key.lastIndexOf('/') + 1);
            String query = r.rawQuery().replaceAll("(^|&)x-oss-process=[^&]*", "").replaceFirst("^&", "");
            for (String line : content.split("\n")) {
                signed.append(line.endsWith(".ts") && !line.startsWith("#")
                        ? "https://" + h + "/" + dir + line + "?" + query : line).append('\n');
            }
            content = signed.toString();
        }
        String type = key.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : key.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        return new Reply(200, type, content, "object " + key).header("ETag", "\"" + etag(content) + "\"");
    }

    private static String first(String... v) {
        for (String s : v) {
            if (s != null && !s.isEmpty()) {
                return s;
            }
        }
        return null;
    }

    // "OSS ak:sig", "OBS ak:sig", "AWS ak:sig", or OSSAccessKeyId / AccessKeyId in the query
    private static String accessKey(Req r) {
        String auth = r.header("Authorization");
        if (auth != null && auth.indexOf(' ') > 0 && auth.indexOf(':') > 0) {
            return auth.substring(auth.indexOf(' ') + 1, auth.lastIndexOf(':')).trim();
        }
        return first(r.params.get("OSSAccessKeyId"), r.params.get("AccessKeyId"));
    }

    private Reply list(Req r, String bucket, NavigableMap<String, String> b) {
        String prefix = r.p("prefix");
        String delimiter = r.p("delimiter");
        String marker = r.p("marker");
        int max = r.p("max-keys").matches("\\d+") ? Integer.parseInt(r.p("max-keys")) : 1000;
        generate(bucket, prefix);
        StringBuilder contents = new StringBuilder();
        List<String> common = new ArrayList<>();
        int n = 0;
        boolean truncated = false;
        String last = "";
        for (Map.Entry<String, String> e : b.tailMap(prefix, true).entrySet()) {
            String k = e.getKey();
            if (!k.startsWith(prefix)) {
                break;
            }
            if (!marker.isEmpty() && k.compareTo(marker) <= 0) {
                continue;
            }
            int d = delimiter.isEmpty() ? -1 : k.indexOf(delimiter, prefix.length());
            String group = d < 0 ? null : k.substring(0, d + delimiter.length());
            if (group != null && common.contains(group)) {
                continue;
            }
            if (n == max) {
                truncated = true;
                break;
            }
            n++;
            last = k;
            if (group != null) {
                common.add(group);
            } else {
                contents.append("<Contents><Key>").append(xml(k)).append("</Key><LastModified>").append(now())
                        .append("</LastModified><ETag>\"").append(etag(e.getValue())).append("\"</ETag><Type>Normal</Type><Size>")
                        .append(e.getValue().length()).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
            }
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult><Name>")
                .append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker>")
                .append(xml(marker)).append("</Marker><MaxKeys>").append(max).append("</MaxKeys><Delimiter>")
                .append(xml(delimiter)).append("</Delimiter><IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            x.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
        }
        x.append(contents);
        for (String c : common) {
            x.append("<CommonPrefixes><Prefix>").append(xml(c)).append("</Prefix></CommonPrefixes>");
        }
        x.append("</ListBucketResult>");
        return new Reply(200, "application/xml", x.toString(), "list " + bucket + "/" + prefix + ": " + n);
    }

    // the camera's recordings for the key or prefix "<did>/..." in this bucket, made once per half-day
    private void generate(String bucket, String keyOrPrefix) {
        int slash = keyOrPrefix.indexOf('/');
        if (slash <= 0) {
            return;
        }
        Devices.Device d = devices.find(keyOrPrefix.substring(0, slash));
        if (d == null || !("0".equals(d.suitState) || "-4".equals(d.suitState)) || bucket.isEmpty()
                || !d.bucketName.contains(bucket)) {
            return;
        }
        int days = bucket.contains("month") ? 30 : bucket.contains("seven") ? 7 : 3;
        LocalDate today = LocalDate.now();
        int nowSec = LocalTime.now().toSecondOfDay();
        NavigableMap<String, String> b = buckets.computeIfAbsent(bucket, x -> new TreeMap<>());
        for (int i = 0; i < days; i++) {
            LocalDate day = today.minusDays(i);
            for (int half = 0; half <= 12; half += 12) {
                boolean isToday = i == 0;
                String mark = bucket + "|" + d.did + "|" + day + "|" + half + "|" + d.aiSuit;
                if (generated.containsKey(mark) && !isToday) {
                    continue;
                }
                String dir = String.format("%s/%d/%d%02d/%02d/%02d/", d.did, d.owner, day.getYear(), day.getMonthValue(),
                        day.getDayOfMonth(), half);
                StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                        + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
                int count = 0;
                TreeMap<Integer, Integer> clips = new TreeMap<>();
                for (int[] s : SEGMENTS) {
                    clips.put(s[0], s[1]);
                }
                for (int a = 0; a < d.aiSuit.length(); a++) {
                    if (d.aiSuit.charAt(a) == '1' || d.aiSuit.charAt(a) == '2') {
                        clips.put(AI_MORNING + 10 * a, 6 + a);
                        clips.put(AI_AFTERNOON + 60 * a, 6 + a);
                    }
                }
                for (Map.Entry<Integer, Integer> c : clips.entrySet()) {
                    int[] s = {c.getKey(), c.getValue()};
                    if (s[0] / 43200 * 12 != half || (isToday && s[0] + SEGMENT_SECONDS > nowSec)) {
                        continue;
                    }
                    String name = String.format("%x%02d%02d%02d.ts", s[1], s[0] / 3600, s[0] / 60 % 60, s[0] % 60);
                    b.putIfAbsent(dir + name, "segment " + d.did + " " + day + " " + name + "\n");
                    m3u8.append(String.format("#EXTINF:%d.000,\n%s\n", SEGMENT_SECONDS, name));
                    count++;
                }
                if (count == 0) {
                    continue;
                }
                if (!isToday) {
                    m3u8.append("#EXT-X-ENDLIST\n");
                }
                String playlist = String.format("%s%02d0000.m3u8", dir, half);
                String old = b.get(playlist);
                if (old == null || !isToday || old.length() < m3u8.length()) {
                    b.put(playlist, m3u8.toString());
                }
                generated.put(mark, true);
            }
        }
    }

    private static Reply error(int code, String what, String message) {
        return new Reply(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + what
                + "</Code><Message>" + message + "</Message><RequestId>stub</RequestId><HostId>stub</HostId></Error>", code + " " + what);
    }

    private static String now() {
        return java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString().replace("Z", ".000Z");
    }

    private static String etag(String content) {
        return String.format("%032x", content.hashCode() & 0xffffffffL);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
