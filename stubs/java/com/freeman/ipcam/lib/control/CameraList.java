// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the cameras the stand-in answers for, read from cameras.txt.
package com.freeman.ipcam.lib.control;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras "out there". Read once from the file named by the system property
 * "ipcam.cameras" (a path), else from the class-path resource
 * com/freeman/ipcam/lib/control/cameras.txt. Line format: see that file.
 */
class CameraList {
    static final String PROPERTY = "ipcam.cameras";
    static final String RESOURCE = "/com/freeman/ipcam/lib/control/cameras.txt";

    /** capability name -> {byte index in the login reply, bit} */
    static final Map<String, int[]> CAPS = new LinkedHashMap<>();

    static {
        String[][] table = {
                {"aicar", "1", "1"}, {"aifire", "1", "2"}, {"aimask", "1", "4"}, {"aiperson", "1", "8"},
                {"aipet", "1", "16"}, {"aipackage", "1", "32"}, {"aibird", "1", "64"}, {"aiebike", "1", "128"},
                {"aiwildlife", "2", "1"}, {"alarmsound", "3", "2"},
                {"plan", "8", "1"}, {"reset", "8", "2"}, {"ruler", "8", "4"}, {"cloudrecord", "8", "8"},
                {"privacy", "8", "16"}, {"ptz", "8", "32"}, {"ledstatus", "8", "64"}, {"peopletrack", "8", "128"},
                {"videoeffect", "9", "1"}, {"manualalarm", "9", "2"}, {"preset", "9", "4"}, {"4g", "9", "8"},
                {"sounddetect", "9", "16"}, {"noflip", "9", "32"}, {"h265cloud", "9", "64"}, {"recordtime", "9", "128"},
                {"battery", "10", "1"}, {"humandetect", "10", "2"}, {"mic", "10", "4"}, {"doublelight", "10", "8"},
                {"speedplay", "10", "16"}, {"whitelight", "10", "32"}, {"osd", "10", "64"}, {"humanframe", "10", "128"},
                {"month", "11", "1"},
        };
        for (String[] row : table) {
            CAPS.put(row[0], new int[]{Integer.parseInt(row[1]), Integer.parseInt(row[2])});
        }
    }

    private static Map<String, StubCamera> cameras;

    static synchronized Map<String, StubCamera> all() {
        if (cameras == null) {
            cameras = load();
        }
        return cameras;
    }

    /** The camera with this id (exact, then ignoring case), or null. */
    static StubCamera find(String did) {
        if (did == null) {
            return null;
        }
        Map<String, StubCamera> map = all();
        StubCamera cam = map.get(did);
        if (cam == null) {
            for (StubCamera c : map.values()) {
                if (c.did.equalsIgnoreCase(did)) {
                    return c;
                }
            }
        }
        return cam;
    }

    private static Map<String, StubCamera> load() {
        Map<String, StubCamera> map = new LinkedHashMap<>();
        String path = System.getProperty(PROPERTY);
        try (InputStream in = path != null && !path.isEmpty() ? new FileInputStream(path)
                : CameraList.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                System.err.println("[p2p-stub] no camera list: set -D" + PROPERTY + "=FILE or put " + RESOURCE + " on the class path");
                return map;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                StubCamera cam = parse(line);
                if (cam == null) {
                    System.err.println("[p2p-stub] camera list line " + lineNo + " skipped: " + line);
                } else {
                    map.put(cam.did, cam);
                }
            }
        } catch (IOException e) {
            System.err.println("[p2p-stub] camera list unreadable: " + e);
        }
        return map;
    }

    /** did | password | model | firmware | capabilities | options */
    static StubCamera parse(String line) {
        String[] f = line.split("\\|", -1);
        if (f.length < 4 || f[0].trim().isEmpty()) {
            return null;
        }
        List<String> caps = new ArrayList<>();
        if (f.length > 4) {
            for (String c : f[4].split(",")) {
                c = c.trim().toLowerCase();
                if (!c.isEmpty()) {
                    caps.add(c);
                }
            }
        }
        Map<String, String> opts = new LinkedHashMap<>();
        if (f.length > 5) {
            for (String kv : f[5].split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    opts.put(kv.substring(0, eq).trim().toLowerCase(), kv.substring(eq + 1).trim());
                }
            }
        }
        return new StubCamera(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), caps, opts);
    }
}
