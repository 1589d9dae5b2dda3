// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): a new camera in setup mode taking a Wi-Fi network and announcing itself.
package com.freeman.ipcam.lib.control;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A camera listed with setup=1 is on no network and answers nothing (as if powered off) until it
 * is given one of the networks in its range (option wifi) with their password (option wifipwd).
 * It then joins the network and announces itself to UDP port 8899 of the address the system
 * property "provision.address" names (where the app listens; only when that property is set),
 * three times half a second apart, and answers P2P from then on. With a wrong network or password
 * it stays in setup mode and says nothing.
 */
public final class Provisioning {
    static final int PORT = 8899;
    /** Announcement of a camera that read the network from a QR code: "rennero_lan:DID:rennero". */
    static final String QR = "qr";
    /**
     * Announcement of a camera that heard the network by sound: 41 bytes, "iotcare_lan" at 0, the did
     * at 12, "iotcare_lan" at 30. Such a camera takes the password 123, the one the app's sound-wave
     * screen (WifiConfigSetActivity) adds it with.
     */
    static final String SOUND = "sound";
    /** A camera given the network over Bluetooth answers the write itself and announces nothing. */
    static final String BLUETOOTH = "bluetooth";
    /** Bluetooth name a camera in setup mode advertises: this prefix and its did. */
    static final String BLE_PREFIX = "JKYAIPC_";

    private Provisioning() {
    }

    /**
     * The cameras in setup mode look at a QR code (the phone's screen, ARGB pixels as
     * Bitmap.getPixels gives them), read it with zxing and take the Wi-Fi network it carries
     * ("WIFI:T:WPA;S:name;P:password;;").
     */
    public static void showQRCode(int[] argb, int width, int height) {
        String text;
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
            text = new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            System.out.println("[p2p-stub] the camera reads no QR code: " + e);
            return;
        }
        String ssid = wifiField(text, 'S');
        String pwd = wifiField(text, 'P');
        for (StubCamera cam : CameraList.all().values()) {
            if (cam.inSetup) {
                join(cam, ssid, pwd == null ? "" : pwd, QR);
            }
        }
    }

    /**
     * The cameras in setup mode hear the network sent by sound, given here as the "WIFI:" text the
     * sound-wave screen received (SSID_PWD): that screen plays no sound in this version.
     */
    public static void hearSound(String wifiText) {
        String pwd = wifiField(wifiText, 'P');
        for (StubCamera cam : CameraList.all().values()) {
            if (cam.inSetup) {
                join(cam, wifiField(wifiText, 'S'), pwd == null ? "" : pwd, SOUND);
            }
        }
    }

    /** The Bluetooth names the cameras in setup mode advertise. */
    public static List<String> bluetoothNames() {
        List<String> names = new ArrayList<>();
        for (StubCamera cam : CameraList.all().values()) {
            if (cam.inSetup) {
                names.add(BLE_PREFIX + cam.did);
            }
        }
        return names;
    }

    /**
     * The camera advertising this Bluetooth name gets the app's write (IoCmd.wifi_connect_req, little
     * endian: head, cmd 0x84, timeout, ssid[32], password[64]) and answers with the notification the
     * app reads: short 8, then at byte 4 the result (0 joined, 2 wrong network or password) and from
     * byte 5 its did (24 bytes).
     */
    public static byte[] bluetoothWrite(String name, byte[] request) {
        StubCamera cam = name != null && name.startsWith(BLE_PREFIX) ? CameraList.find(name.substring(BLE_PREFIX.length())) : null;
        if (cam == null || !cam.inSetup || request == null || request.length < 104) {
            return null;
        }
        String ssid = StubCamera.cString(request, 8, 32);
        String pwd = StubCamera.cString(request, 40, 64);
        byte[] reply = new byte[29];
        reply[0] = 8;
        reply[4] = (byte) (join(cam, ssid, pwd, BLUETOOTH) ? 0 : 2);
        byte[] did = cam.did.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(did, 0, reply, 5, Math.min(did.length, 24));
        return reply;
    }

    /** A field of a "WIFI:" text (backslash escapes \ ; , : "), or null. */
    static String wifiField(String text, char key) {
        if (text == null || !text.startsWith("WIFI:")) {
            return null;
        }
        StringBuilder field = new StringBuilder();
        for (int i = 5; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                field.append(text.charAt(++i));
            } else if (c == ';') {
                if (field.length() > 1 && field.charAt(0) == key && field.charAt(1) == ':') {
                    return field.substring(2);
                }
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        return null;
    }

    /** The camera tries the network: right name and password join it after 1.5 s, then it announces itself. */
    static boolean join(StubCamera cam, String ssid, String pwd, String way) {
        boolean ok = ssid != null && Arrays.asList(cam.wifiList()).contains(ssid) && pwd.equals(cam.opt("wifipwd", ""));
        System.out.println("[p2p-stub] " + cam.did + " tries network " + ssid + (ok ? ": joined" : ": refused"));
        if (!ok) {
            return false;
        }
        IpCamManager m = IpCamManager.getInstance();
        m.executor().schedule(() -> {
            cam.inSetup = false;
            cam.wifiSsid = ssid;
            if (SOUND.equals(way)) {
                cam.password = "123";
            }
            for (int i = 0; i < 3 && !BLUETOOTH.equals(way); i++) {
                m.executor().schedule(() -> announce(cam, way), i * 500L, TimeUnit.MILLISECONDS);
            }
        }, 1500, TimeUnit.MILLISECONDS);
        return true;
    }

    private static void announce(StubCamera cam, String way) {
        String address = System.getProperty("provision.address");
        if (address == null || address.isEmpty()) {
            return;
        }
        byte[] out;
        if (QR.equals(way)) {
            out = ("rennero_lan:" + cam.did + ":rennero").getBytes(StandardCharsets.US_ASCII);
        } else {
            out = new byte[41];
            byte[] flag = "iotcare_lan".getBytes(StandardCharsets.US_ASCII);
            byte[] did = cam.did.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(flag, 0, out, 0, flag.length);
            System.arraycopy(did, 0, out, 12, Math.min(did.length, 17));
            System.arraycopy(flag, 0, out, 30, flag.length);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(address), PORT));
        } catch (Exception e) {
            System.err.println("[p2p-stub] announcement of " + cam.did + ": " + e);
        }
    }
}
