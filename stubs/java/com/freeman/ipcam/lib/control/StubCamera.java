// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): one camera of cameras.txt, its state and its answers to ioCtrl requests.
package com.freeman.ipcam.lib.control;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A camera as the app reaches it over P2P. Its fixed data comes from the camera list (did,
 * password, model, firmware, capabilities, options); what the app sets through ioCtrl requests is
 * kept here in memory and read back by the matching get requests. All methods run on the SDK
 * thread of IpCamManager, so the state needs no locking.
 *
 * Every payload is little-endian. Requests are read in the layout the app's p2p_cmd.IoCmd writes
 * (see the "request layouts" notes on each case); replies are written in the layout the app's
 * handlers read.
 */
class StubCamera {
    // stream/audio types of the SDK itself: no reply is sent for them (0..3 would clash with the
    // connect statuses the callers switch on)
    static final int SIO_START_LIVE = 1, SIO_STOP_LIVE = 3, SIO_LISTEN_START = 4, SIO_LISTEN_STOP = 5,
            SIO_SPEAK_START = 6, SIO_SPEAK_STOP = 7;
    static final int PTZ_CTRL = 4097;

    // playback commands carried by 794 and echoed by 795
    static final int PLAY_PAUSE = 0, PLAY_STOP = 1, PLAY_SPEED = 2, PLAY_SEEK = 6, PLAY_END = 7, PLAY_START = 16;

    // event types of SD-card recordings (as TimeLinePlaybackActivity names them)
    static final int EVENT_MOTION = 1, EVENT_HUMAN = 2, EVENT_CAR = 3, EVENT_PET = 5;

    /** STimeDay: year u16, month, day, wday, hour, minute, second. */
    static final int TIMEDAY_SIZE = 8;
    /** SAvEvent record: STimeDay, event, status, reserved[2], duration (int, seconds). */
    static final int AVEVENT_SIZE = 16;
    /** SWifiAp record: ssid[32], mode, enctype, signal, status. */
    static final int WIFIAP_SIZE = 36;
    /** stTimerPlan record: index, starthour, startminute, endhour, endminute, reserved[3]. */
    static final int TIMERPLAN_SIZE = 8;
    static final int MAX_PLANS = 20;
    static final int EVENTS_PER_PACKET = 40;

    final String did;
    final String model;
    final List<String> caps;
    final Map<String, String> opts;

    // what the app can change
    String password;
    String firmware;
    String name;
    String wifiSsid;
    int flipMode;            // 880/882: 0 normal, 1 flip, 2 mirror, 3 both
    int privacy;             // 33288/33290
    int recordMode;          // 784/786: 0 never, 1 always, 2 on alarm, 3 plan
    int alarmRecordSeconds;  // 33306, read back in 787
    final TreeMap<Integer, byte[]> plans = new TreeMap<>();  // plan index -> {sh, sm, eh, em}
    int volumeIn, volumeOut; // 33048/33050
    String osdName;
    int osdShow, osdPosition, osdFontSize;
    int nightMode;           // 33124/33126: 1 infrared, 2 colour, 3 smart, 4 forced white light
    int motionTracking;      // 33146/33148
    int gmtDiff, gmtMinutes; // 1137/1139
    long clockOffsetMs;      // camera clock minus host clock
    long formattedAtMs;      // recordings older than this were erased by a format
    int cloudPlan = -1;      // last 33144 notification: 0 cloud storage, 1 AI
    int panPos, tiltPos;     // PTZ position, in steps
    int upgradeState;        // 0 idle, 3 upgrading
    boolean restarting;      // rebooting or changing network: refuses connections
    int autoTrack;           // 804/806
    final int[] picture = new int[4];                         // hue, brightness, contrast, saturation
    int led = 1;             // 33116/33118
    int humanDetect;         // 33280/33282
    int siren;               // 33300
    int pirLevel = 2;        // doorbells
    final TreeMap<Integer, int[]> presets = new TreeMap<>();  // PTZ preset -> pan, tilt
    volatile boolean otherViewerTalking; // a phone outside this app talks (IpCamManager.otherViewerTalks)
    volatile boolean inSetup; // setup=1: a new camera on no network until it is given one (Provisioning)

    StubCamera(String did, String password, String model, String firmware, List<String> caps, Map<String, String> opts) {
        this.did = did;
        this.password = password;
        this.model = model;
        this.firmware = firmware;
        this.caps = caps;
        this.opts = opts;
        inSetup = "1".equals(opt("setup", "0"));
        factoryState();
    }

    /** The settings a camera has out of the box (also what a reset restores, password aside). */
    private void factoryState() {
        name = opt("name", "IPCAM");
        String[] nets = wifiList();
        wifiSsid = nets.length > 0 ? nets[0] : "";
        flipMode = 0;
        privacy = 0;
        recordMode = sdMb() > 0 ? 2 : 0;
        alarmRecordSeconds = 120;
        plans.clear();
        volumeIn = 50;
        volumeOut = 60;
        osdName = name;
        osdShow = 1;
        osdPosition = 0;
        osdFontSize = 1;
        nightMode = 3;
        motionTracking = has("peopletrack") ? 1 : 0;
        autoTrack = 0;
        Arrays.fill(picture, 0);
        led = 1;
        humanDetect = has("humandetect") ? 2 : 0;
        siren = 0;
        presets.clear();
        panPos = 0;
        tiltPos = 0;
        gmtDiff = TimeZone.getDefault().getRawOffset() / 3600000;
        gmtMinutes = Math.abs(TimeZone.getDefault().getRawOffset() / 60000 % 60);
        clockOffsetMs = 0;
    }

    // ------------------------------------------------------------------ data-file values

    String opt(String key, String def) {
        String v = opts.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    int optInt(String key, int def) {
        try {
            return Integer.parseInt(opt(key, Integer.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean has(String cap) {
        return caps.contains(cap);
    }

    boolean poweredOff() {
        return "1".equals(opt("offline", "0")) || inSetup;
    }

    int sdMb() {
        return optInt("sd", 30720);
    }

    String[] wifiList() {
        String w = opt("wifi", "");
        return w.isEmpty() ? new String[0] : w.split(",");
    }

    /** 0 peer-to-peer, 1 relay, 2 LAN (as DeviceInfo.mode and getConnMode report it). */
    int netMode() {
        String n = opt("net", "p2p").toLowerCase(Locale.ROOT);
        return n.equals("relay") ? 1 : n.equals("lan") ? 2 : 0;
    }

    int[] resolution() {
        String r = opt("res", "1920x1080");
        try {
            String[] p = r.toLowerCase(Locale.ROOT).split("x");
            return new int[]{Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{1920, 1080};
        }
    }

    int fps() {
        return optInt("fps", 15);
    }

    long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** Firmware "1.2.10" as {1, 2, 10}. */
    static int[] version(String v) {
        int[] out = new int[3];
        String[] p = v.split("\\.");
        for (int i = 0; i < 3 && i < p.length; i++) {
            try {
                out[i] = Integer.parseInt(p[i].trim());
            } catch (NumberFormatException e) {
                out[i] = 0;
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ login

    /** Login reply (16): byte 0 result (0 ok, 1 wrong password), bytes 1..11 capability bits. */
    byte[] loginReply(boolean ok) {
        byte[] r = new byte[16];
        r[0] = (byte) (ok ? 0 : 1);
        if (ok) {
            for (String c : caps) {
                int[] bit = CameraList.CAPS.get(c);
                if (bit != null) {
                    r[bit[0]] |= (byte) bit[1];
                }
            }
        }
        return r;
    }

    /** The password of a login request: the NUL-terminated text at its start (SLOGINReq). */
    static String loginPassword(byte[] req) {
        return cString(req, 0, Math.min(req.length, 32));
    }

    // ------------------------------------------------------------------ requests

    /**
     * Answers one request of a logged-in session. Returns the replies to send (in order); an
     * empty list when the request has no reply. Side effects on sessions (reboots, network moves,
     * playback) go through the session and the manager.
     */
    List<Ret_Cmd> handle(Base_P2P_Api s, IpCamManager mgr, int type, byte[] q) {
        List<Ret_Cmd> out = new ArrayList<>();
        switch (type) {
            case 816: // device info -> 817: model[16] vendor[16] version ch total free reserved[8]
                out.add(new Ret_Cmd(817, "1".equals(opt("doorbell", "0")) ? doorbellInfo() : deviceInfo()));
                break;
            case 818: { // set password: old[32] new[32] -> 819 result int
                String oldPw = cString(q, 0, 32);
                String newPw = cString(q, 32, 32);
                int res = -1;
                if (oldPw.equals(password) && !newPw.isEmpty()) {
                    password = newPw;
                    res = 0;
                }
                out.add(new Ret_Cmd(819, le(res)));
                break;
            }
            case 1105: // camera name -> 1106 name[24]
                out.add(new Ret_Cmd(1106, fixed(name, 24)));
                break;
            case 1107: { // rename: name[24] -> 1108 the name now set
                String n = cString(q, 0, Math.min(24, q.length));
                if (!n.isEmpty()) {
                    name = n;
                }
                out.add(new Ret_Cmd(1108, fixed(name, 24)));
                break;
            }
            case 0x471: // time zone -> 1138
                out.add(new Ret_Cmd(1138, timeZone()));
                break;
            case 1139: { // set time zone ext: cbSize, support, gmtdiff, timestr[256], utc, minutes -> 1140
                int res = -1;
                if (q.length >= 276) {
                    gmtDiff = getInt(q, 8);
                    long utc = getInt(q, 268) & 0xffffffffL;
                    gmtMinutes = getInt(q, 272);
                    if (utc > 0) {
                        clockOffsetMs = utc * 1000L - System.currentTimeMillis();
                        // the host clock is the reference: drift below 2 s is noise
                        if (Math.abs(clockOffsetMs) < 2000) {
                            clockOffsetMs = 0;
                        }
                    }
                    res = 0;
                }
                out.add(new Ret_Cmd(1140, le(res)));
                break;
            }
            case 784: { // set record mode: channel, mode -> 785 result, reserved
                int mode = q.length >= 8 ? getInt(q, 4) : -1;
                int res = -1;
                if (mode >= 0 && mode <= 3 && sdMb() > 0) {
                    recordMode = mode;
                    res = 0;
                }
                out.add(new Ret_Cmd(785, concat(le(res), new byte[4])));
                break;
            }
            case 786: { // get record mode -> 787 channel, mode, alarm seconds (short), reserved
                byte[] r = new byte[12];
                putInt(r, 0, getIntOr(q, 0, 0));
                putInt(r, 4, recordMode);
                putShort(r, 8, alarmRecordSeconds);
                out.add(new Ret_Cmd(787, r));
                break;
            }
            case 33306: { // alarm record length in seconds -> 33307 result
                int sec = getIntOr(q, 0, -1);
                int res = -1;
                if (sec > 0 && sec <= 1800) {
                    alarmRecordSeconds = sec;
                    res = 0;
                }
                out.add(new Ret_Cmd(33307, le(res)));
                break;
            }
            case 33138: // timer plans -> 33139 count, MAX_PLANS records
                out.add(new Ret_Cmd(33139, planList()));
                break;
            case 33140: { // add/replace plan: channel, stTimerPlan -> 33141 result
                int res = -1;
                if (q.length >= 4 + 5) {
                    int idx = q[4] & 0xff;
                    int sh = q[5] & 0xff, sm = q[6] & 0xff, eh = q[7] & 0xff, em = q[8] & 0xff;
                    // start after end is a plan across midnight; equal times are no plan
                    if (idx >= 1 && idx <= MAX_PLANS && sh < 24 && eh < 24 && sm < 60 && em < 60
                            && sh * 60 + sm != eh * 60 + em) {
                        plans.put(idx, new byte[]{(byte) sh, (byte) sm, (byte) eh, (byte) em});
                        res = 0;
                    }
                }
                out.add(new Ret_Cmd(33141, le(res)));
                break;
            }
            case 33142: { // delete plan: channel, stTimerPlan -> 33143 result
                int res = -1;
                if (q.length >= 5 && plans.remove(q[4] & 0xff) != null) {
                    res = 0;
                }
                out.add(new Ret_Cmd(33143, le(res)));
                break;
            }
            case 880: { // flip/mirror: channel, mode byte -> 881 channel, result byte
                int mode = q.length > 4 ? q[4] & 0xff : -1;
                byte[] r = new byte[8];
                putInt(r, 0, getIntOr(q, 0, 0));
                if (mode >= 0 && mode <= 3 && !has("noflip")) {
                    flipMode = mode;
                    r[4] = 0;
                } else {
                    r[4] = 1;
                }
                out.add(new Ret_Cmd(881, r));
                break;
            }
            case 882: { // -> 883 channel, mode byte
                byte[] r = new byte[8];
                putInt(r, 0, getIntOr(q, 0, 0));
                r[4] = (byte) flipMode;
                out.add(new Ret_Cmd(883, r));
                break;
            }
            case 33288: { // privacy -> 33289 result, state
                byte[] r = new byte[8];
                putInt(r, 4, privacy);
                out.add(new Ret_Cmd(33289, r));
                break;
            }
            case 33290: { // set privacy: channel, state -> 33291 result, reserved
                int v = getIntOr(q, 4, -1);
                byte[] r = new byte[8];
                if ((v == 0 || v == 1) && has("privacy")) {
                    privacy = v;
                } else {
                    putInt(r, 0, -1);
                }
                out.add(new Ret_Cmd(33291, r));
                if (privacy == 1) {
                    mgr.stopLiveStreams(this);
                }
                break;
            }
            case 33048: { // volume -> 33049 mic, speaker
                byte[] r = new byte[8];
                putInt(r, 0, volumeIn);
                putInt(r, 4, volumeOut);
                out.add(new Ret_Cmd(33049, r));
                break;
            }
            case 33050: { // set volume: mic, speaker -> 33051 result
                int in = getIntOr(q, 0, -1), o = getIntOr(q, 4, -1);
                int res = -1;
                if (in >= 0 && in <= 100 && o >= 0 && o <= 100) {
                    volumeIn = in;
                    volumeOut = o;
                    res = 0;
                }
                out.add(new Ret_Cmd(33051, le(res)));
                break;
            }
            case 33334: { // OSD -> 33335 name[32], show, position, font size
                byte[] r = new byte[36];
                System.arraycopy(fixed(osdName, 32), 0, r, 0, 32);
                r[32] = (byte) osdShow;
                r[33] = (byte) osdPosition;
                r[34] = (byte) osdFontSize;
                out.add(new Ret_Cmd(33335, r));
                break;
            }
            case 33336: { // set OSD: name[32], show, position, font size -> 33337 result byte
                byte[] r = new byte[4];
                if (q.length >= 35 && (q[33] & 0xff) <= 2 && (q[34] & 0xff) <= 2) {
                    osdName = cString(q, 0, 32);
                    osdShow = q[32] & 0xff;
                    osdPosition = q[33] & 0xff;
                    osdFontSize = q[34] & 0xff;
                } else {
                    r[0] = 1;
                }
                out.add(new Ret_Cmd(33337, r));
                break;
            }
            case 33124: // night/light mode -> 33125 mode
                out.add(new Ret_Cmd(33125, le(nightMode)));
                break;
            case 33126: { // set night/light mode -> 33127 result
                int m = getIntOr(q, 0, -1);
                int res = -1;
                if (m >= 1 && m <= 4 && (m != 4 || has("whitelight") || has("doublelight"))) {
                    nightMode = m;
                    res = 0;
                }
                out.add(new Ret_Cmd(33127, le(res)));
                break;
            }
            case 33146: // motion tracking -> 33147 state
                out.add(new Ret_Cmd(33147, le(motionTracking)));
                break;
            case 33148: { // set motion tracking -> 33149 result
                int v = getIntOr(q, 0, -1);
                int res = -1;
                if ((v == 0 || v == 1) && (has("peopletrack") || has("ptz"))) {
                    motionTracking = v;
                    res = 0;
                }
                out.add(new Ret_Cmd(33149, le(res)));
                break;
            }
            case 832: // Wi-Fi list -> 833 count, SWifiAp records
                out.add(new Ret_Cmd(833, wifiScan()));
                break;
            case 834: { // join Wi-Fi: ssid[32] password[32] mode enctype -> 835 result
                String ssid = cString(q, 0, 32);
                String pw = cString(q, 32, 32);
                int res = -1;
                if (Arrays.asList(wifiList()).contains(ssid) && (pw.isEmpty() || pw.length() >= 8)) {
                    res = 0;
                }
                out.add(new Ret_Cmd(835, le(res)));
                if (res == 0 && !ssid.equals(wifiSsid)) {
                    wifiSsid = ssid;
                    // the camera leaves the old network and is back on the new one after a while
                    mgr.restartCamera(this, 1500, 2500);
                }
                break;
            }
            case 33128: { // network info -> 33129 channel, type byte (1 cable, 2 Wi-Fi, 3 4G)
                byte[] r = new byte[8];
                r[4] = (byte) (has("4g") ? 3 : wifiSsid.isEmpty() ? 1 : 2);
                out.add(new Ret_Cmd(33129, r));
                break;
            }
            case 33332: // SIM card -> 33333 number text[32]
                out.add(new Ret_Cmd(33333, fixed(has("4g") ? opt("sim", "") : "", 32)));
                break;
            case 896: { // format SD card: storage -> 897 storage, result byte
                byte[] r = new byte[8];
                putInt(r, 0, getIntOr(q, 0, 0));
                if (sdMb() > 0) {
                    formattedAtMs = now();
                    r[4] = 0;
                } else {
                    r[4] = 1;
                }
                out.add(new Ret_Cmd(897, r));
                break;
            }
            case 33044: { // 0 reboot, 1 factory reset -> 33045 result, then the camera goes away
                int what = getIntOr(q, 0, -1);
                int res = what == 0 || (what == 1 && has("reset")) ? 0 : -1;
                out.add(new Ret_Cmd(33045, le(res)));
                if (res == 0) {
                    if (what == 1) {
                        password = opt("factory", "888888");
                        factoryState();
                        formattedAtMs = now();
                    }
                    mgr.restartCamera(this, 1000, 3000);
                }
                break;
            }
            case 33046: { // firmware upgrade -> 33047 status (0 started, 2 no newer version)
                String target = opt("upgrade", "");
                int res;
                if (upgradeState == 3) {
                    res = 3;
                } else if (target.isEmpty() || compare(target, firmware) <= 0) {
                    res = 2;
                } else {
                    res = 0;
                    upgradeState = 3;
                    mgr.upgradeCamera(this, target, 1000, 1500);
                }
                out.add(new Ret_Cmd(33047, le(res)));
                break;
            }
            case 33144: // a cloud (0) or AI (1) plan was bought: channel, plan type; no reply
                cloudPlan = getIntOr(q, 4, 0);
                break;
            case 792: // SD-card events in a time window -> 793 packets
                out.addAll(eventList(q));
                break;
            case 1287: // which days of a month have recordings -> 1288
                out.add(new Ret_Cmd(1288, monthFlags(q)));
                break;
            case 794: // playback control -> 795
                out.add(s.playbackControl(this, mgr, q));
                break;
            case 33068: { // download an event's file: channel, STimeDay -> 33069 size
                Event e = q.length >= 4 + TIMEDAY_SIZE ? findEvent(readTimeDay(q, 4)) : null;
                int size = e == null ? 0 : s.prepareDownload(this, e);
                out.add(new Ret_Cmd(33069, le(size)));
                break;
            }
            case 33070: // stop download -> 33071 result
                s.cancelDownload();
                out.add(new Ret_Cmd(33071, le(0)));
                break;
            case SIO_START_LIVE: { // quality (2 HD, 1 SD), stream type, channel -> 2: 0, width, height, 0
                s.liveQuality = q.length > 0 ? q[0] : 2;
                s.streamCommand(type);
                int[] size = s.liveSize();
                byte[] r = new byte[16];
                putInt(r, 4, size[0]);
                putInt(r, 8, size[1]);
                out.add(new Ret_Cmd(2, r));
                break;
            }
            case SIO_STOP_LIVE: // -> 19
                s.streamCommand(type);
                out.add(new Ret_Cmd(19, new byte[4]));
                break;
            case SIO_LISTEN_START:
            case SIO_LISTEN_STOP:
            case SIO_SPEAK_STOP:
                s.streamCommand(type);
                out.add(new Ret_Cmd(type, le(0)));
                break;
            case SIO_SPEAK_START: { // -> 6: result -1 while another viewer talks to the camera
                Base_P2P_Api other = mgr.speakerOf(this);
                if (otherViewerTalking || (other != null && other != s)) {
                    out.add(new Ret_Cmd(6, le(-1)));
                } else {
                    s.streamCommand(type);
                    out.add(new Ret_Cmd(6, le(0)));
                }
                break;
            }
            case PTZ_CTRL: // sub-command, speed, preset -> 4097 echo with result at 6
                out.add(new Ret_Cmd(PTZ_CTRL, ptz(q)));
                break;
            case 804: { // auto tracking / motion sensitivity (every camera): channel, value (0 off) -> 805 result
                int v = getIntOr(q, 4, -1);
                int res = -1;
                if (v >= 0) {
                    autoTrack = v;
                    res = 0;
                }
                out.add(new Ret_Cmd(805, le(res)));
                break;
            }
            case 806: { // -> 807 channel, auto tracking / motion sensitivity
                byte[] r = new byte[8];
                putInt(r, 4, autoTrack);
                out.add(new Ret_Cmd(807, r));
                break;
            }
            case 33032: { // picture -> 33033 channel, hue, brightness, contrast, saturation (-50..50)
                byte[] r = new byte[20];
                for (int i = 0; i < 4; i++) {
                    putInt(r, 4 + 4 * i, picture[i]);
                }
                out.add(new Ret_Cmd(33033, r));
                break;
            }
            case 33034: { // set picture: hue, brightness, contrast, saturation (100 = unchanged) -> 33035
                int res = has("videoeffect") && q.length >= 16 ? 0 : -1;
                if (res == 0) {
                    for (int i = 0; i < 4; i++) {
                        int v = getInt(q, 4 * i);
                        if (v == 100) {
                            continue;
                        }
                        if (v < -50 || v > 50) {
                            res = -1;
                        } else {
                            picture[i] = v;
                        }
                    }
                }
                out.add(new Ret_Cmd(33035, le(res)));
                break;
            }
            case 33116: // status light -> 33117 state
                out.add(new Ret_Cmd(33117, le(led)));
                break;
            case 33118: { // set status light -> 33119 result
                int v = getIntOr(q, 0, -1);
                int res = (v == 0 || v == 1) && has("ledstatus") ? 0 : -1;
                if (res == 0) {
                    led = v;
                }
                out.add(new Ret_Cmd(33119, le(res)));
                break;
            }
            case 33280: { // human detection -> 33281 channel, state
                byte[] r = new byte[8];
                putInt(r, 4, humanDetect);
                out.add(new Ret_Cmd(33281, r));
                break;
            }
            case 33282: { // set human detection (2 on, 0 off) -> 33283 result
                int v = getIntOr(q, 0, -1);
                int res = v >= 0 && v <= 2 && has("humandetect") ? 0 : -1;
                if (res == 0) {
                    humanDetect = v;
                }
                out.add(new Ret_Cmd(33283, le(res)));
                break;
            }
            case 33300: { // manual alarm (siren) on/off -> 33301 result
                int v = getIntOr(q, 0, -1);
                int res = (v == 0 || v == 1) && has("manualalarm") ? 0 : -1;
                if (res == 0) {
                    siren = v;
                }
                out.add(new Ret_Cmd(33301, le(res)));
                break;
            }
            case 33314: { // heartbeat -> 33315 signal percent
                byte[] r = new byte[4];
                r[0] = (byte) signal();
                out.add(new Ret_Cmd(33315, r));
                break;
            }
            case 33310: // doorbell recordings file -> 33311 status, text list
                out.add(new Ret_Cmd(33311, doorbellFileList()));
                break;
            case 33312: { // doorbell playback: command byte, ... -> 33313 command echo, result
                byte[] r = new byte[4];
                r[0] = q.length > 0 ? q[0] : 0;
                r[1] = (byte) (sdMb() > 0 ? 0 : 1);
                out.add(new Ret_Cmd(33313, r));
                break;
            }
            default:
                System.out.println("[p2p-stub] " + did + " has no answer for ioCtrl " + type + " (" + q.length + " bytes)");
                break;
        }
        return out;
    }

    /**
     * PTZ request: [0] sub-command (0 stop, 1 up, 2 down, 3 left, 4 left-up, 5 left-down, 6 right,
     * 7 right-up, 8 right-down, 10 set preset, 11 clear preset, 12 go to preset), [1] speed,
     * [2] preset index. Reply: [0] sub-command, [2] preset index, [6] result (0 ok).
     */
    private byte[] ptz(byte[] q) {
        byte[] r = new byte[8];
        int cmd = q.length > 0 ? q[0] & 0xff : -1;
        int preset = q.length > 2 ? q[2] & 0xff : 0;
        r[0] = (byte) cmd;
        r[2] = (byte) preset;
        if (!has("ptz") || cmd < 0) {
            r[6] = 1;
            return r;
        }
        int step = q.length > 1 && q[1] != 0 ? q[1] & 0xff : 1;
        int up = cmd == 1 || cmd == 4 || cmd == 7 ? 1 : cmd == 2 || cmd == 5 || cmd == 8 ? -1 : 0;
        int right = cmd >= 6 && cmd <= 8 ? 1 : cmd >= 3 && cmd <= 5 ? -1 : 0;
        tiltPos = Math.max(-90, Math.min(90, tiltPos + up * step));
        panPos = ((panPos + right * step) % 360 + 360) % 360;
        if (cmd == 10) {
            presets.put(preset, new int[]{panPos, tiltPos});
        } else if (cmd == 11) {
            r[6] = (byte) (presets.remove(preset) != null ? 0 : 1);
        } else if (cmd == 12) {
            int[] p = presets.get(preset);
            if (p == null) {
                r[6] = 1;
            } else {
                panPos = p[0];
                tiltPos = p[1];
            }
        }
        return r;
    }

    /** Link quality in percent: LAN 100, Wi-Fi from its scan entry, 4G/relay fixed. */
    int signal() {
        if (netMode() == 2) {
            return 100;
        }
        if (has("4g")) {
            return 70;
        }
        return wifiSsid.isEmpty() ? 100 : 90;
    }

    /** 33311: status byte 0, then from byte 4 one line per recording: "epochSeconds_duration_IR|PIR". */
    byte[] doorbellFileList() {
        StringBuilder sb = new StringBuilder();
        Calendar day = startOfDay(now());
        for (int i = 0; i < optInt("days", 14); i++) {
            for (Event e : eventsOfDay(day)) {
                sb.append(e.startMs / 1000).append('_').append(e.duration).append('_')
                        .append(e.type == EVENT_MOTION ? "IR" : "PIR").append('\n');
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        byte[] text = sb.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[4 + text.length + 1];
        r[0] = (byte) (sdMb() > 0 ? 0 : 1);
        System.arraycopy(text, 0, r, 4, text.length);
        return r;
    }

    static int compare(String a, String b) {
        int[] x = version(a), y = version(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return x[i] < y[i] ? -1 : 1;
            }
        }
        return 0;
    }

    byte[] deviceInfo() {
        byte[] r = new byte[56];
        System.arraycopy(fixed(model, 16), 0, r, 0, 16);
        System.arraycopy(fixed(opt("vendor", "Rennero"), 16), 0, r, 16, 16);
        int[] v = version(firmware);
        putInt(r, 32, v[0] << 16 | v[1] << 8 | v[2]);
        putInt(r, 36, 1);
        int total = sdMb();
        putInt(r, 40, total);
        putInt(r, 44, total > 0 ? Math.max(0, total - usedMb()) : 0);
        putShort(r, 48, v[0]);
        putShort(r, 50, v[1]);
        putShort(r, 52, v[2]);
        return r;
    }

    /** A doorbell answers 816 with tagged text (read by DoorbellSettingActivity). */
    byte[] doorbellInfo() {
        int total = sdMb();
        float totalGb = total / 1024f, freeGb = Math.max(0, total - usedMb()) / 1024f;
        String text = "<PIR>" + pirLevel + "</PIR><AUDIOVOL>" + volumeOut + "</AUDIOVOL>"
                + String.format(Locale.US, "<f>%.1f</f><t>%.1f</t>", freeGb, totalGb)
                + "<TIME_ZONE>" + gmtDiff + "</TIME_ZONE><LOCALIP>192.168.1." + (10 + Math.abs(did.hashCode() % 200))
                + "</LOCALIP><VERSION>" + firmware + "</VERSION><WIFIVERSION>" + opt("wifiversion", "1.0.0") + "</WIFIVERSION>";
        return concat(text.getBytes(StandardCharsets.US_ASCII), new byte[1]);
    }

    /** Space the kept recordings take: about 1 MB per 10 s recorded. */
    int usedMb() {
        long seconds = 0;
        Calendar day = startOfDay(now());
        for (int i = 0; i < optInt("days", 14); i++) {
            for (Event e : eventsOfDay(day)) {
                seconds += e.duration;
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return (int) Math.min(sdMb(), seconds / 10);
    }

    byte[] timeZone() {
        byte[] r = new byte[276];
        putInt(r, 0, 276);
        putInt(r, 4, 1);
        putInt(r, 8, gmtDiff);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd;HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long local = now() + gmtDiff * 3600000L + (gmtDiff < 0 ? -1 : 1) * gmtMinutes * 60000L;
        byte[] text = f.format(new Date(local)).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, r, 12, text.length);
        putInt(r, 268, (int) (now() / 1000));
        putInt(r, 272, gmtMinutes);
        return r;
    }

    byte[] planList() {
        byte[] r = new byte[4 + MAX_PLANS * TIMERPLAN_SIZE];   // channel 0, then the slots
        int i = 0;
        for (Map.Entry<Integer, byte[]> p : plans.entrySet()) {
            int off = 4 + i * TIMERPLAN_SIZE;
            r[off] = (byte) (int) p.getKey();
            System.arraycopy(p.getValue(), 0, r, off + 1, 4);
            i++;
        }
        return r;
    }

    byte[] wifiScan() {
        String[] nets = wifiList();
        byte[] r = new byte[4 + nets.length * WIFIAP_SIZE];
        putInt(r, 0, nets.length);
        Random rnd = new Random(did.hashCode());
        for (int i = 0; i < nets.length; i++) {
            int off = 4 + i * WIFIAP_SIZE;
            System.arraycopy(fixed(nets[i].trim(), 32), 0, r, off, 32);
            r[off + 32] = 1;                                   // infrastructure
            r[off + 33] = 4;                                   // WPA2-PSK AES
            r[off + 34] = (byte) (nets[i].trim().equals(wifiSsid) ? 90 : 40 + rnd.nextInt(45));
            r[off + 35] = (byte) (nets[i].trim().equals(wifiSsid) ? 1 : 0);
        }
        return r;
    }

    // ------------------------------------------------------------------ SD-card recordings

    static class Event {
        final long startMs;
        final int type;
        final int duration;

        Event(long startMs, int type, int duration) {
            this.startMs = startMs;
            this.type = type;
            this.duration = duration;
        }
    }

    static Calendar startOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * The recordings of one local day: "events" per day (data file) give or take one, at times and
     * of types drawn from a generator seeded by the did and the date, so the same day always
     * holds the same recordings. Types follow the capabilities (person, car, pet detection); the
     * rest are motion. Only what lies in the past, inside the kept days, after the last format,
     * and on a camera with a card, exists.
     */
    List<Event> eventsOfDay(Calendar dayStart) {
        return generate(dayStart, false);
    }

    /** The day's recordings including those still to come (alarms to push). */
    List<Event> eventsOfDayIgnoringNow(Calendar dayStart) {
        return generate(dayStart, true);
    }

    private List<Event> generate(Calendar dayStart, boolean withFuture) {
        List<Event> list = new ArrayList<>();
        long nowMs = now();
        long first = startOfDay(nowMs).getTimeInMillis() - (optInt("days", 14) - 1) * 86400000L;
        long day0 = dayStart.getTimeInMillis();
        if (sdMb() <= 0 || day0 < first - 3600000L || (day0 > nowMs && !withFuture)) {
            return list;
        }
        int y = dayStart.get(Calendar.YEAR), doy = dayStart.get(Calendar.DAY_OF_YEAR);
        Random rnd = new Random(did.hashCode() * 1000003L + y * 400L + doy);
        int n = Math.max(0, optInt("events", 6) + rnd.nextInt(3) - 1);
        List<Integer> types = new ArrayList<>();
        types.add(EVENT_MOTION);
        if (has("aiperson") || has("humandetect")) types.add(EVENT_HUMAN);
        if (has("aicar")) types.add(EVENT_CAR);
        if (has("aipet")) types.add(EVENT_PET);
        int[] seconds = new int[n];
        for (int i = 0; i < n; i++) {
            seconds[i] = rnd.nextInt(86400 - 120);
        }
        Arrays.sort(seconds);
        for (int i = 0; i < n; i++) {
            int type = types.get(rnd.nextInt(types.size()));
            int duration = 10 + rnd.nextInt(51);
            long start = day0 + seconds[i] * 1000L;
            if ((withFuture || start + duration * 1000L <= nowMs) && start >= formattedAtMs) {
                list.add(new Event(start, type, duration));
            }
        }
        return list;
    }

    List<Event> eventsBetween(long fromMs, long toMs, int typeFilter) {
        List<Event> list = new ArrayList<>();
        Calendar day = startOfDay(fromMs);
        while (day.getTimeInMillis() <= toMs) {
            for (Event e : eventsOfDay(day)) {
                if (e.startMs >= fromMs && e.startMs <= toMs && (typeFilter == 0 || e.type == typeFilter)) {
                    list.add(e);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    Event findEvent(long startMs) {
        for (Event e : eventsOfDay(startOfDay(startMs))) {
            if (Math.abs(e.startMs - startMs) < 1000) {
                return e;
            }
        }
        return null;
    }

    /**
     * 792 request: channel, start STimeDay, end STimeDay, event type, status. 793 replies: sequence,
     * total, count, event type, end flag, reserved, then count SAvEvent records.
     */
    List<Ret_Cmd> eventList(byte[] q) {
        long from = q.length >= 4 + TIMEDAY_SIZE ? readTimeDay(q, 4) : 0;
        long to = q.length >= 4 + 2 * TIMEDAY_SIZE ? readTimeDay(q, 4 + TIMEDAY_SIZE) : now();
        int filter = q.length > 4 + 2 * TIMEDAY_SIZE ? q[4 + 2 * TIMEDAY_SIZE] & 0xff : 0;
        // the camera lists from the start to the end of that day at least: the app's list pages
        // send an end 4 h after their start and keep, from the answer, the rest of the day
        to = Math.max(to, startOfDay(from).getTimeInMillis() + 86400000L - 1000);
        List<Event> events = eventsBetween(from, to, filter);
        List<Ret_Cmd> out = new ArrayList<>();
        int packets = Math.max(1, (events.size() + EVENTS_PER_PACKET - 1) / EVENTS_PER_PACKET);
        for (int p = 0; p < packets; p++) {
            int first = p * EVENTS_PER_PACKET;
            int count = Math.min(EVENTS_PER_PACKET, events.size() - first);
            byte[] r = new byte[16 + count * AVEVENT_SIZE];
            putInt(r, 0, p);
            putInt(r, 4, events.size());
            putInt(r, 8, count);
            r[12] = (byte) filter;
            r[13] = (byte) (p == packets - 1 ? 1 : 0);
            for (int i = 0; i < count; i++) {
                Event e = events.get(first + i);
                int off = 16 + i * AVEVENT_SIZE;
                writeTimeDay(r, off, e.startMs);
                r[off + TIMEDAY_SIZE] = (byte) e.type;
                r[off + TIMEDAY_SIZE + 1] = 0;
                putInt(r, off + TIMEDAY_SIZE + 4, e.duration);
            }
            out.add(new Ret_Cmd(793, r));
        }
        return out;
    }

    /** 1287 request: channel, year, month, type. 1288: channel, then one flag byte a day (any event type). */
    byte[] monthFlags(byte[] q) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        int year = getIntOr(q, 4, c.get(Calendar.YEAR));
        int month = getIntOr(q, 8, c.get(Calendar.MONTH) + 1);
        byte[] r = new byte[4 + 32];
        putInt(r, 0, getIntOr(q, 0, 0));
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(year, month - 1, d);
            r[4 + d - 1] = (byte) (eventsOfDay(startOfDay(day.getTimeInMillis())).isEmpty() ? 0 : 1);
        }
        return r;
    }

    // ------------------------------------------------------------------ byte helpers

    static long readTimeDay(byte[] b, int off) {
        Calendar c = Calendar.getInstance();
        c.clear();
        int year = (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
        c.set(year, (b[off + 2] & 0xff) - 1, b[off + 3] & 0xff, b[off + 5] & 0xff, b[off + 6] & 0xff, b[off + 7] & 0xff);
        return c.getTimeInMillis();
    }

    static void writeTimeDay(byte[] b, int off, long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        putShort(b, off, c.get(Calendar.YEAR));
        b[off + 2] = (byte) (c.get(Calendar.MONTH) + 1);
        b[off + 3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        b[off + 4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
        b[off + 5] = (byte) c.get(Calendar.HOUR_OF_DAY);
        b[off + 6] = (byte) c.get(Calendar.MINUTE);
        b[off + 7] = (byte) c.get(Calendar.SECOND);
    }

    static byte[] timeDay(long ms) {
        byte[] b = new byte[TIMEDAY_SIZE];
        writeTimeDay(b, 0, ms);
        return b;
    }

    static byte[] le(int v) {
        byte[] b = new byte[4];
        putInt(b, 0, v);
        return b;
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    static int getIntOr(byte[] b, int off, int def) {
        return b != null && b.length >= off + 4 ? getInt(b, off) : def;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** UTF-8 text zero-padded (or cut) to len bytes. */
    static byte[] fixed(String s, int len) {
        byte[] r = new byte[len];
        byte[] t = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, r, 0, Math.min(t.length, len));
        return r;
    }

    /** The UTF-8 text of b[off..off+max) up to its first NUL. */
    static String cString(byte[] b, int off, int max) {
        if (b == null || off >= b.length) {
            return "";
        }
        int end = off;
        int limit = Math.min(b.length, off + max);
        while (end < limit && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }
}
