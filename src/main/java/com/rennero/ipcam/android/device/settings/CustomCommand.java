/*
 * Holds the IO-control type codes for reading and changing the camera's double light mode and
 * builds the little-endian request payloads sent with them. The set request carries a mode and the
 * get request carries a channel.
 */
package com.rennero.ipcam.android.device.settings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CustomCommand {
    //切换夜视模式
    public static final int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_REQ = 0x8164;   // 33124
    public static final int IOTYPE_USER_IPCAM_GET_DOUBLE_LIGHT_MODE_RESP = 0x8165;   // 33125
    public static final int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_REQ = 0x8166;   // 33126
    public static final int IOTYPE_USER_IPCAM_SET_DOUBLE_LIGHT_MODE_RESP = 0x8167;   // 33127


    public static final class SIoctrlSetdDoubleLightModeReq {

        /**
         * Returns all 8 allocated bytes, with the mode as a little-endian int in bytes 0 to 3 and
         * zeros in bytes 4 to 7; for example, mode 2 gives 02 00 00 00 00 00 00 00.
         */
        public static byte[] createBuff(int mode) {
            ByteBuffer buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putInt(mode);
            ((Buffer) buff).position(0);
            // After the rewind to position 0, remaining() equals the full capacity, so the copy
            // covers the whole buffer rather than only the bytes written.
            byte[] dateBytes = new byte[buff.remaining()];
            buff.get(dateBytes);
            return dateBytes;
        }
    }

    public static final class SIoctrlGetdDoubleLightModeReq {

        /**
         * Returns exactly 4 bytes holding the channel as a little-endian int; for example, channel
         * 1 gives 01 00 00 00.
         */
        public static byte[] createBuff(int channel) {
            ByteBuffer buff = ByteBuffer.allocate(4);
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.putInt(channel);
            ((Buffer) buff).position(0);
            byte[] dateBytes = new byte[buff.remaining()];
            buff.get(dateBytes);
            return dateBytes;
        }
    }

}
