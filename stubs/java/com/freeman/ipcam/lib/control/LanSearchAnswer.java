// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the cameras on the LAN answering the app's UDP search.
package com.freeman.ipcam.lib.control;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The cameras with net=lan answer LanSearchUtil's search (4 bytes 59 48 01 01 to UDP port 18523) with
 * one 280-byte reply each: start code 18521 little-endian at 0, IP text at 4..20, did at 20..40, MAC at
 * 84..90. It listens on the address the system property "lansearch.address" names (the address the
 * app's search is sent to, e.g. 127.0.0.1) and only when that property is set.
 */
class LanSearchAnswer {
    static final int PORT = 18523;
    private static boolean started;

    static synchronized void start() {
        String address = System.getProperty("lansearch.address");
        if (started || address == null || address.isEmpty()) {
            return;
        }
        try {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
            Thread t = new Thread(() -> answer(socket), "p2p-stub-lan");
            t.setDaemon(true);
            t.start();
            started = true;
        } catch (Exception e) {
            System.err.println("[p2p-stub] LAN search answers off: " + e);
        }
    }

    private static void answer(DatagramSocket socket) {
        byte[] in = new byte[64];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                if (request.getLength() < 4 || in[0] != 0x59 || in[1] != 0x48 || in[2] != 1) {
                    continue;
                }
                int host = 10;
                for (StubCamera c : CameraList.all().values()) {
                    host++;
                    if (c.netMode() != 2 || c.poweredOff()) {
                        continue;
                    }
                    byte[] out = new byte[280];
                    out[0] = 0x59;
                    out[1] = 0x48;
                    put(out, 4, "192.168.1." + host, 16);
                    put(out, 20, c.did, 20);
                    byte[] mac = {0x02, 0x1a, 0x11, 0, 0, (byte) host};
                    System.arraycopy(mac, 0, out, 84, 6);
                    socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
                }
            } catch (Exception e) {
                System.err.println("[p2p-stub] LAN search answer: " + e);
            }
        }
    }

    private static void put(byte[] out, int at, String text, int max) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, out, at, Math.min(b.length, max));
    }
}
