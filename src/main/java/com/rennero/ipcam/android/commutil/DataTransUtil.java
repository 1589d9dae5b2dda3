/*
 * Decodes little-endian integers from raw byte arrays and returns 0 or a partial value, rather
 * than throwing, when input is short or missing.
 */
package com.rennero.ipcam.android.commutil;

/**
 * 字节数组与数值转换（小端序，低字节在前），与设备P2P命令负载的布局一致。
 */
public class DataTransUtil {

    /**
     * 从 offset 处读取4字节小端序 int。不足4字节时只读剩下的字节（高位补0）。
     */
    public static int byteArrayToInt_Little(byte[] b, int offset) {
        // Null, a negative offset or an offset past the end yields 0.
        if (b == null || offset < 0 || offset >= b.length) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < 4 && offset + i < b.length; i++) {
            // Masking with 0xff stops sign extension: bytes 01 02 00 00 give 0x0201 = 513, and a
            // top byte of 0x80 or more gives a negative int.
            value |= (b[offset + i] & 0xff) << (8 * i);
        }
        return value;
    }

    /**
     * 从数组开头读取4字节小端序 int。
     */
    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    /**
     * 从 offset 处读取2字节小端序无符号短整型（0-65535）。
     */
    public static int byteArrayToShort_Little(byte[] b, int offset) {
        if (b == null || offset < 0 || offset >= b.length) {
            return 0;
        }
        // The result stays in 0 to 65535 because it is kept in an int; a single last byte is read
        // as the low byte alone.
        int value = b[offset] & 0xff;
        if (offset + 1 < b.length) {
            value |= (b[offset + 1] & 0xff) << 8;
        }
        return value;
    }
}
