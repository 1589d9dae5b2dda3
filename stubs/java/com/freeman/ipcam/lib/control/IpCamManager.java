// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the SDK's entry point, talking to the cameras of cameras.txt.
package com.freeman.ipcam.lib.control;

import android.content.Context;

import com.freeman.ipcam.lib.intface.DownloadRecodeInterface;
import com.freeman.ipcam.lib.intface.P2PNotifyInterface;
import com.freeman.ipcam.lib.intface.PlayRecodeInterface;
import com.freeman.ipcam.lib.intface.RealLiveInfoInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The P2P SDK as the app drives it: one Base_P2P_Api per device id, connections, ioCtrl requests
 * and their replies, streams. The devices are the cameras of the camera list (CameraList): a
 * listed camera that is powered on connects (status 1 then 2), anything else ends offline
 * (status 1 then 0). The password is checked by the login request (ioCtrl 16), as the callers
 * expect: a wrong one gets reply byte 0 = 1.
 *
 * Callbacks come on the SDK's own thread ("p2p-stub"), never on the main thread, in the order
 * the events happen; replies follow their request after a short delay.
 */
public class IpCamManager {
    /** Playback audio goes to the phone's own output (true) or an external one (false). */
    public static boolean isheadflag = true;

    private static final Pattern PPCS_ID = Pattern.compile("^[A-Za-z]{2,8}-\\d{6}-[A-Za-z]{5}$");
    private static IpCamManager instance;

    private final Map<String, Base_P2P_Api> apis = new ConcurrentHashMap<>();
    private final ScheduledThreadPoolExecutor executor;
    private volatile IpCamInterFace ipCamInterFace;
    private volatile NetOKInterFace netOKInterFace;
    private volatile CheckDidOnlineInterFace checkDidOnlineInterFace;
    private Context context;
    private int nextPort = 32100;
    private final List<String> uploadedActions = new ArrayList<>();

    private IpCamManager() {
        executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "p2p-stub");
            t.setDaemon(true);
            return t;
        });
        executor.setRemoveOnCancelPolicy(true);
        LanSearchAnswer.start();
    }

    public static synchronized IpCamManager getInstance() {
        if (instance == null) {
            instance = new IpCamManager();
        }
        return instance;
    }

    ScheduledExecutorService executor() {
        return executor;
    }

    private void later(long delayMs, Runnable r) {
        executor.schedule(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                System.err.println("[p2p-stub] " + e);
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ setup and listeners

    /** Initialises the SDK with the app context; then reports the network usable and searches the LAN. */
    /** The decoder's frame buffer budget (MB of free memory); the placeholder frames need none. */
    private int frameSizeMb;

    public void setFrameSize(Context context, int availMemoryMb) {
        frameSizeMb = availMemoryMb;
    }

    public void setContext(Context context) {
        this.context = context;
        later(100, () -> {
            NetOKInterFace n = netOKInterFace;
            if (n != null) {
                n.onNetOK();
            }
            IpCamInterFace l = ipCamInterFace;
            if (l != null) {
                l.onLanSearch(lanSearch());
            }
        });
    }

    private ArrayList<LanSearchData> lanSearch() {
        ArrayList<LanSearchData> found = new ArrayList<>();
        int host = 10;
        for (StubCamera c : CameraList.all().values()) {
            host++;
            if (c.netMode() == 2 && !c.poweredOff()) {
                found.add(new LanSearchData(c.did, "192.168.1." + host, 32108, c.model));
            }
        }
        return found;
    }

    public void setIpCamInterFace(IpCamInterFace l) {
        ipCamInterFace = l;
    }

    public void setM_NetOKInterFace(NetOKInterFace l) {
        netOKInterFace = l;
    }

    public void setmCheckDidOnlineInterFace(CheckDidOnlineInterFace l) {
        checkDidOnlineInterFace = l;
    }

    public void setP2PNotifyInterface(String did, P2PNotifyInterface l) {
        Base_P2P_Api api = apiFor(did);
        api.notifyInterface = l;
    }

    public void setPlayRecodeInterface(String did, PlayRecodeInterface l) {
        apiFor(did).playRecodeInterface = l;
    }

    public void setRealLiveInfoInterface(String did, RealLiveInfoInterface l) {
        apiFor(did).realLiveInfoInterface = l;
    }

    public void setDownloadRecodeInterface(String did, DownloadRecodeInterface l) {
        apiFor(did).downloadRecodeInterface = l;
    }

    private Base_P2P_Api apiFor(String did) {
        Base_P2P_Api api = apis.get(did);
        if (api == null) {
            api = new Base_P2P_Api(did);
            api.context = context;
            apis.put(did, api);
        }
        return api;
    }

    // ------------------------------------------------------------------ device objects

    public void initP2PApi(String did) {
        if (did != null) {
            apiFor(did);
        }
    }

    public Base_P2P_Api getP2pApi(String did) {
        return did == null ? null : apis.get(did);
    }

    public void removeApi(String did) {
        Base_P2P_Api api = did == null ? null : apis.remove(did);
        if (api != null) {
            later(0, () -> api.closeSession(this));
        }
    }

    /** 1 for an id of the PPCS form (PREFIX-123456-ABCDE) or a listed camera, else 0. */
    public int getP2PTypeByID(String did) {
        if (did == null) {
            return 0;
        }
        return CameraList.find(did) != null || PPCS_ID.matcher(did).matches() ? 1 : 0;
    }

    public void setconnectmodel(String did, int mode) {
        apiFor(did).model = mode;
    }

    /** 0 peer-to-peer, 1 relay, 2 LAN; -1 while not connected. */
    public int getConnMode(String did) {
        Base_P2P_Api api = getP2pApi(did);
        return api != null && api.connected() && api.cam != null ? api.cam.netMode() : -1;
    }

    public DeviceInfo getsessioninfo(String did) {
        Base_P2P_Api api = getP2pApi(did);
        return api == null ? new DeviceInfo(-1, -1, "127.0.0.1", 0, "", 0) : api.sessionInfo();
    }

    /** Asks the P2P server about the device: refreshes the session error code of an unconnected device. */
    public void getDevInfo(String did) {
        later(50, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api != null && !api.connected()) {
                StubCamera cam = CameraList.find(did);
                api.lastError = cam == null ? -2 : cam.poweredOff() ? -3 : -1;
            }
        });
    }

    /**
     * Asks the P2P server whether the device is online; answers after about a second through
     * CheckDidOnlineInterFace: 2 online, 0 not.
     */
    public void checkdidonline(String did) {
        later(1000, () -> {
            StubCamera cam = CameraList.find(did);
            // the screen in front (AddHost, ScanQRCode) listens as IpCamInterFace; WifiConfigSet
            // registers through setmCheckDidOnlineInterFace
            IpCamInterFace front = ipCamInterFace;
            CheckDidOnlineInterFace l = front instanceof CheckDidOnlineInterFace
                    ? (CheckDidOnlineInterFace) front : checkDidOnlineInterFace;
            if (l != null) {
                l.onCheckDidOnlineState(cam != null && !cam.poweredOff() ? 2 : 0);
            }
        });
    }

    // ------------------------------------------------------------------ connections

    /**
     * Opens the connection: status 1 at once, then 2 for a listed camera that is powered on, else
     * 0. A connection already open or opening is left as it is.
     */
    public void connect(String did, String pwd) {
        if (did == null) {
            return;
        }
        Base_P2P_Api api = apiFor(did);
        later(0, () -> {
            if (api.status != 0) {
                if (api.status == 2) {
                    notifyConnect(api, 2);
                }
                return;
            }
            if (api.connectTask != null) {        // a background reconnect gives way
                api.connectTask.cancel(false);
                api.connectTask = null;
            }
            api.status = 1;
            notifyConnect(api, 1);
            StubCamera cam = CameraList.find(did);
            long delay = cam == null ? 1500 : cam.netMode() == 1 ? 700 : 300;
            api.connectTask = executor.schedule(() -> finishConnect(api, cam), delay, TimeUnit.MILLISECONDS);
        });
    }

    private void finishConnect(Base_P2P_Api api, StubCamera cam) {
        api.connectTask = null;
        if (api.status != 1 || apis.get(api.did) != api) {
            return;
        }
        if (cam == null || cam.poweredOff() || cam.restarting) {
            api.status = 0;
            api.lastError = cam == null ? -2 : -3;
            notifyConnect(api, 0);
            return;
        }
        api.cam = cam;
        api.status = 2;
        api.lastError = 0;
        api.localPort = nextPort++;
        notifyConnect(api, 2);
    }

    private void notifyConnect(Base_P2P_Api api, int status) {
        IpCamInterFace l = ipCamInterFace;
        if (l != null) {
            l.onConnect(new P2p_Action_Response(api.did, status, null));
        }
    }

    /** Closes the connection from the app's side. No status callback follows (the app set its own state). */
    public void disConnect(String did) {
        Base_P2P_Api api = getP2pApi(did);
        if (api != null) {
            later(0, () -> api.closeSession(this));
        }
    }

    /** Closes the connection of this device object, as disConnect(did). */
    public static void disConnect(Base_P2P_Api api) {
        if (api != null) {
            IpCamManager m = getInstance();
            m.later(0, () -> api.closeSession(m));
        }
    }

    /** Breaks off every connection attempt still under way (they end without a status). */
    public static void connectBreak() {
        IpCamManager m = getInstance();
        m.later(0, () -> {
            for (Base_P2P_Api api : m.apis.values()) {
                if (api.status == 1) {
                    api.closeSession(m);
                }
            }
        });
    }

    /** Closes every connection and forgets every device object; listeners and context stay. */
    public void unInitAll2() {
        List<Base_P2P_Api> all = new ArrayList<>(apis.values());
        apis.clear();
        later(0, () -> {
            for (Base_P2P_Api api : all) {
                api.closeSession(this);
            }
        });
    }

    /** As unInitAll2, and also drops the listeners: the SDK is back to its state before setContext. */
    public void unInitAll() {
        unInitAll2();
        ipCamInterFace = null;
        netOKInterFace = null;
        checkDidOnlineInterFace = null;
        context = null;
    }

    // ------------------------------------------------------------------ commands

    /**
     * Sends one ioCtrl request. onCmdOut reports it sent (ret_Connect 0, or -1 when the device is
     * not connected); the device's replies come through onCmdIn. Before a successful login the
     * device answers only the login request.
     */
    public void sendCmd(CMD_Head head) {
        if (head == null || head.did == null) {
            return;
        }
        final byte[] payload = head.data.clone();
        later(20, () -> {
            Base_P2P_Api api = getP2pApi(head.did);
            boolean up = api != null && api.connected() && api.cam != null;
            IpCamInterFace l = ipCamInterFace;
            if (l != null) {
                l.onCmdOut(new P2p_Action_Response(head.did, up ? 0 : -1, new Ret_Cmd(head.ioCtrlType, payload)));
            }
            if (!up) {
                return;
            }
            StubCamera cam = api.cam;
            List<Ret_Cmd> replies;
            if (head.ioCtrlType == 16) {
                boolean ok = StubCamera.loginPassword(payload).equals(cam.password);
                api.loggedIn = ok;
                replies = new ArrayList<>();
                replies.add(new Ret_Cmd(16, cam.loginReply(ok)));
                if (ok) {
                    scheduleAlarm(api);
                }
            } else if (!api.loggedIn) {
                System.out.println("[p2p-stub] " + head.did + " ignores ioCtrl " + head.ioCtrlType + " before login");
                return;
            } else {
                replies = cam.handle(api, this, head.ioCtrlType, payload);
            }
            long delay = 40;
            for (Ret_Cmd r : replies) {
                later(delay, () -> deliverCmdIn(api, r));
                delay += 20;
            }
        });
    }

    void deliverCmdIn(Base_P2P_Api api, Ret_Cmd r) {
        if (!api.connected()) {
            return;
        }
        IpCamInterFace l = ipCamInterFace;
        if (l != null) {
            l.onCmdIn(new P2p_Action_Response(api.did, 2, r));
        }
    }

    /** The first live frame of a stream was shown: onVideo (ret_Connect 2, no command). */
    void deliverVideoStarted(Base_P2P_Api api) {
        IpCamInterFace l = ipCamInterFace;
        if (l != null) {
            l.onVideo(new P2p_Action_Response(api.did, 2, null));
        }
    }

    // ------------------------------------------------------------------ streams

    /** Starts or stops decoding the live stream into the bound view. */
    public void readVideo(String did, boolean start, byte quality, byte channel) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api == null) {
                return;
            }
            api.liveReading = start && api.connected();
            api.liveQuality = quality;
            api.updateTicker(this);
        });
    }

    /** Starts or stops decoding the playback stream opened by ioCtrl 794 (start). */
    public void readPlaybackVideo(String did, boolean start, int channel) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api == null) {
                return;
            }
            api.playbackReading = start && api.connected();
            api.updateTicker(this);
        });
    }

    /** Device audio on or off: PCM comes through RealLiveInfoInterface.onRecvAudioData. */
    public void listen(String did, boolean on) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api != null) {
                api.listening = on && api.connected();
                api.updateTicker(this);
            }
        });
    }

    /** Talk to the device on or off (the device plays what the phone sends). */
    public void speak(String did, boolean on) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api != null) {
                api.speaking = on && api.connected();
            }
        });
    }

    /**
     * Records the live picture to filePath while start is true; onInitMp4Res reports 1 when the
     * recorder started, -1 when it could not (no connection, no live stream, file not writable).
     */
    public void startRecode(String did, boolean start, String filePath, int videoWidth, int videoHeight) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api == null) {
                return;
            }
            if (!start) {
                api.stopRecorder();
                return;
            }
            int res = api.connected() && api.liveReading && filePath != null && api.startRecorder(filePath) ? 1 : -1;
            RealLiveInfoInterface l = api.realLiveInfoInterface;
            if (l != null) {
                l.onInitMp4Res(res);
            }
        });
    }

    /** Receives the file prepared by ioCtrl 33068 and saves it to path; false stops a running download. */
    public void startDownLoad(String did, boolean start, String path) {
        later(0, () -> {
            Base_P2P_Api api = getP2pApi(did);
            if (api == null) {
                return;
            }
            if (start) {
                api.startDownload(this, path);
            } else {
                api.cancelDownload();
            }
        });
    }

    public void setAudioPlaySpeed(String did, float speed) {
        Base_P2P_Api api = getP2pApi(did);
        if (api != null) {
            api.audioSpeed = speed;
        }
    }

    /** Stream settings for the next live start: frame rate, bit rate (kbit/s), key-frame gap, quality. */
    public void setCamFpsBps(String did, int fps, int bps, int gop, byte channel, int quality) {
        Base_P2P_Api api = apiFor(did);
        api.liveFps = fps;
        api.liveKbps = bps;
        api.liveQuality = quality;
    }

    /** 0 software decoding, 1 or 2 hardware decoders; the placeholder frames look the same either way. */
    public void useHardWayDecode(String did, int mode) {
        apiFor(did).hardDecode = mode;
    }

    /**
     * Reports an app action to the vendor's statistics server. The stand-in has no such server:
     * the report is kept in memory and logged.
     */
    public void uploadAPPAction(String host, int port, String userid, int actionType, int value, int status, String mode, String version) {
        String line = host + ":" + port + " user=" + userid + " action=" + actionType + " value=" + value
                + " status=" + status + " phone=" + mode + " app=" + version;
        synchronized (uploadedActions) {
            uploadedActions.add(line);
        }
        System.out.println("[p2p-stub] uploadAPPAction " + line);
    }

    // ------------------------------------------------------------------ device-side events

    /**
     * Another phone, a second viewer of the camera outside this app, starts (true) or stops
     * talking to it: while it talks the camera refuses talk (6) to this app.
     */
    public void otherViewerTalks(String did, boolean talking) {
        StubCamera cam = CameraList.find(did);
        if (cam != null) {
            cam.otherViewerTalking = talking;
        }
    }

    int viewers(StubCamera cam) {
        int n = 0;
        for (Base_P2P_Api a : apis.values()) {
            if (a.cam == cam && a.connected()) {
                n++;
            }
        }
        return n;
    }

    /** The session talking to this camera now, or null. */
    Base_P2P_Api speakerOf(StubCamera cam) {
        for (Base_P2P_Api a : apis.values()) {
            if (a.cam == cam && a.connected() && a.speaking) {
                return a;
            }
        }
        return null;
    }

    void stopLiveStreams(StubCamera cam) {
        for (Base_P2P_Api a : apis.values()) {
            if (a.cam == cam) {
                a.updateTicker(this);
            }
        }
    }

    /**
     * The camera goes away (reboot, reset, network change): after dropMs its sessions get status
     * 0; it accepts connections again downMs later. The SDK keeps trying the dropped sessions in
     * the background and reports 1 then 2 once the camera answers again.
     */
    void restartCamera(StubCamera cam, long dropMs, long downMs) {
        later(dropMs, () -> {
            cam.restarting = true;
            for (Base_P2P_Api a : apis.values()) {
                if (a.cam == cam && a.status != 0) {
                    a.closeSession(this);
                    a.lastError = -12;
                    notifyConnect(a, 0);
                    a.connectTask = executor.schedule(() -> retry(a, cam), 2000, TimeUnit.MILLISECONDS);
                }
            }
        });
        later(dropMs + downMs, () -> cam.restarting = false);
    }

    /** Background reconnect after the device dropped the session (not after disConnect). */
    private void retry(Base_P2P_Api api, StubCamera cam) {
        api.connectTask = null;
        if (api.status != 0 || apis.get(api.did) != api) {
            return;
        }
        if (cam.restarting || cam.poweredOff()) {
            api.connectTask = executor.schedule(() -> retry(api, cam), 2000, TimeUnit.MILLISECONDS);
            return;
        }
        api.status = 1;
        notifyConnect(api, 1);
        api.connectTask = executor.schedule(() -> finishConnect(api, cam), 300, TimeUnit.MILLISECONDS);
    }

    /** Installs new firmware: the camera restarts and comes back with the new version. */
    void upgradeCamera(StubCamera cam, String version, long dropMs, long downMs) {
        restartCamera(cam, dropMs, downMs);
        later(dropMs + 1, () -> {
            cam.firmware = version;
            cam.upgradeState = 0;
        });
    }

    /**
     * While a session is logged in, the camera pushes an alarm (P2PNotifyInterface) when its next
     * recording of the day starts.
     */
    void scheduleAlarm(Base_P2P_Api api) {
        if (api.alarmTask != null) {
            api.alarmTask.cancel(false);
            api.alarmTask = null;
        }
        StubCamera cam = api.cam;
        long now = cam.now();
        Calendar day = StubCamera.startOfDay(now);
        long next = -1;
        int type = 0;
        for (int i = 0; i < 2 && next < 0; i++) {
            for (StubCamera.Event e : cam.eventsOfDayIgnoringNow(day)) {
                if (e.startMs > now) {
                    next = e.startMs;
                    type = e.type;
                    break;
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (next < 0) {
            return;
        }
        final int eventType = type;
        final long at = next;
        api.alarmTask = executor.schedule(() -> {
            api.alarmTask = null;
            if (!api.loggedIn) {
                return;
            }
            P2PNotifyInterface n = api.notifyInterface;
            if (n != null) {
                n.onP2PNotifyData(api.did, eventType, 0, StubCamera.timeDay(at));
            }
            scheduleAlarm(api);
        }, at - now, TimeUnit.MILLISECONDS);
    }
}
