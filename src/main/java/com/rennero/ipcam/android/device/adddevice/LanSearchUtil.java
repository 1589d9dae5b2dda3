/*
 * Finds cameras on the local network over UDP. lanseach builds a lanSend and starts a background
 * thread that reads replies on the same DatagramSocket used for sending. It then broadcasts a
 * four-byte probe four times, 500 ms apart, and closes both sockets. Closing the socket and
 * nulling the field makes the blocked receive throw, and the loop then ends on its null check.
 * Each reply that starts with code 18521 is parsed at fixed offsets into a HiWifiSearchResult and
 * passed to the optional listener.
 */
package com.rennero.ipcam.android.device.adddevice;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

/**
 * 搜索摄像机
 *
 *         基于UDP协议局域网搜索摄像头协议
 */
public class LanSearchUtil {

    /**
     * Static, so shared by every instance; returnUserMsg sends it after the "retn@" prefix.
     */
    public static String msg;
    public static String ip;
    public static String hostName;
    /**
     * Null when the no-argument constructor is used; found devices are then only logged.
     */
    private final OnSearchResultListener listener;

    public interface OnSearchResultListener {
        public void onDeviceFound(HiWifiSearchResult cameraInfo);
    }


    public LanSearchUtil(OnSearchResultListener listener) {
        this.listener = listener;
    }

    public LanSearchUtil() {
        this(null);
    }

    /**
     * Blocks the caller for about two seconds. Replies that arrive after the last sleep are lost,
     * because the finally block closes the sockets straight away.
     */
    public void lanseach() {
        lanSend lSend = null;
        try {
            lSend = new lanSend();
            lSend.join();
            for (int i = 0; i < 4; i++) {
                lSend.sendGetUserMsg();
                Thread.currentThread();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            System.out.println("*****获取本地用户信息出错*****");
        } finally {
            if (lSend != null) {
                lSend.closesender();
            }
        }
    }

    class lanSend {
        /**
         * The system property lansearch.address can override the default limited-broadcast
         * address.
         */
        private final static String BROADCAST_IP = System.getProperty("lansearch.address", "255.255.255.255");
        private final static int BROADCAST_INT_PORT = 18523; // 广播接受端口
        MulticastSocket broadSocket;
        InetAddress broadAddress;

        DatagramSocket sender;

        public lanSend() {
            try {
                // If any step throws, the fields after it stay null. The receive loop then exits
                // at once, and sendGetUserMsg catches the failure and logs it.
                broadSocket = new MulticastSocket(BROADCAST_INT_PORT);
                broadAddress = InetAddress.getByName(BROADCAST_IP);
                sender = new DatagramSocket();
            } catch (Exception e) {
                System.out.println("*****lanSend初始化失败*****" + e.toString());
            }
        }

        void join() {
            try {
                new Thread(new GetPacket()).start();
            } catch (Exception e) {
                System.out.println("*****加入组播失败*****");
            }
        }

        void closesender() {
            if (sender != null) {
                sender.close();
                sender = null;
            }
            if (broadSocket != null) {
                broadSocket.close();
                broadSocket = null;
            }
        }

        /**
         * Writes num little-endian into the first two bytes of a four-byte array and leaves bytes
         * 2 and 3 zero for the caller. Example: 18521 = 0x4859 gives 59 48 00 00.
         */
        public byte[] short2bytes(int num) {
            final byte[] result = new byte[4];
            result[1] = (byte) ((num >>> 8) & 0xff);
            result[0] = (byte) ((num >>> 0) & 0xff);
            return result;
        }

        /**
         * Returns null for null or empty input. Otherwise each byte becomes two lowercase hex
         * digits plus a space, so the probe prints as "59 48 01 01 ".
         */
        public String bytesToHexString(byte[] src) {// 用于识别16进制的显示
            StringBuilder stringBuilder = new StringBuilder("");
            if (src == null || src.length <= 0) {
                return null;
            }
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv).append(" ");
            }
            return stringBuilder.toString();
        }

        void sendGetUserMsg() {// 发送广播特定信息
            int startcode = 18521;
            // 子功能码
            int command = 1;
            try {
                byte[] b = short2bytes(startcode);
                // Probe layout: start code in bytes 0–1, sub-function code in byte 2, and 1 in
                // byte 3.
                b[2] = (byte) command;
                b[3] = (byte) 1;

                DatagramPacket packet = new DatagramPacket(b, b.length,
                        broadAddress, BROADCAST_INT_PORT);
                System.out.println(bytesToHexString(b));
                sender.send(packet);
                System.out.println("*****已发送请求*****");
            } catch (Exception e) {
                System.out.println("*****查找出错*****");
            }
        }

        void returnUserMsg(String ip) {
            try {
                String msg = "retn@" + LanSearchUtil.msg;
                // getBytes uses the platform default charset.
                byte[] b = msg.getBytes();
                DatagramPacket packet = new DatagramPacket(b, b.length,
                        InetAddress.getByName(ip), BROADCAST_INT_PORT);
                sender.send(packet);
                System.out.print("发送信息成功！");
            } catch (Exception e) {
                System.out.println("*****发送返还信息失败*****");
            }
        }

        /**
         * Reads exactly two bytes as little-endian and returns 0 for any other length. Example:
         * {0x59, 0x48} gives 18521.
         */
        public int bytes2int(byte[] bytes) {
            int result = 0;
            if (bytes.length == 2) {
                int a = (bytes[1] & 0xFF) << 8;
                int b = (bytes[0] & 0xFF);
                result = a | b;
            }
            return result;
        }

        /**
         * Unlike bytes2int, this reads six bytes big-endian, and it returns 0 for any other
         * length.
         */
        private long bytes2long(byte[] bytes) {
            long result = 0;
            if (bytes.length == 6) {
                long a = (long) (bytes[0] & 0xFF) << 40;
                long b = (long) (bytes[1] & 0xFF) << 32;
                long c = (long) (bytes[2] & 0xFF) << 24;
                long d = (long) (bytes[3] & 0xFF) << 16;
                long e = (long) (bytes[4] & 0xFF) << 8;
                long f = (bytes[5] & 0xFF);
                result = a | b | c | d | e | f;
            }
            return result;
        }

        class GetPacket implements Runnable {
            public void run() {
                byte[] type = new byte[2];
                while (sender != null) {
                    try {
                        // A new 280-byte buffer per packet. getData returns this whole buffer, not
                        // just the received bytes, so the length-based offsets below always point
                        // at bytes 256 to 275.
                        DatagramPacket inPacket = new DatagramPacket(
                                new byte[280], 280);
                        sender.receive(inPacket);
                        byte[] respdata = inPacket.getData();
                        if (respdata.length > 0) {
                            System.arraycopy(respdata, 0, type, 0, 2);
                            int resp = bytes2int(type);
                            System.out.println("startcode:" + resp);
                            if (resp == 18521) {
                                // Takes six bytes, 84 to 89. trim also strips NUL padding, so an
                                // all-zero field counts as empty, and the fallback then yields
                                // twelve bytes.
                                byte[] mac = Arrays.copyOfRange(respdata, 84,
                                        90);
                                // 84..90 为空时改从 40..52 读取
                                if (new String(mac).trim().length() == 0) {
                                    mac = Arrays.copyOfRange(respdata, 40, 52);
                                }
                                int start = 4;
                                int end = 20;
                                // Text IP address in bytes 4 to 19, with its padding trimmed.
                                String ip = new String(Arrays.copyOfRange(
                                        respdata, start, end)).trim();
                                String cid = new String(Arrays.copyOfRange(
                                        respdata, respdata.length - 24,
                                        respdata.length - 4)).trim();
                                // Falls back to bytes 20 to 39 when the field near the end of the
                                // buffer is blank.
                                if (cid.length() == 0) {
                                    cid = new String(Arrays.copyOfRange(
                                            respdata, 20, 40)).trim();
                                }
                                HiWifiSearchResult sr = new HiWifiSearchResult(
                                        cid, ip, mac, 0);

                                // Runs on the receiver thread, not on the thread that called
                                // lanseach.
                                if (listener != null) {
                                    listener.onDeviceFound(sr);
                                }
                                Log.i("aaaa", "ip:" + ip.trim() + "--cid:"
                                        + cid.trim());

                            }
                        } else {
                            Log.i("aaaa", "resp data error");
                        }

                    } catch (Exception e) {
                        // Also catches the exception raised when closesender closes the socket
                        // mid-receive; the loop condition then stops the thread.
                        System.out.println("线程出错 " + e);
                    }
                }
            }
        }

    }
}
