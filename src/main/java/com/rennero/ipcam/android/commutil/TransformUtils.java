/*
 * The output has the same length as the input; a null array gives an empty string.
 */
package com.rennero.ipcam.android.commutil;

/**
 * 标志数组转字符串：每个字节一个字符，0-9 写成对应数字，其他值写成 'x'。
 * 例如每月录像标志 {0,0,1,0} 得到 "0010"。
 */
public class TransformUtils {

    public static String Byte2String(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length);
        for (byte b : data) {
            // Masking reads the byte as unsigned, so (byte) -1 becomes 255 and is written as 'x'.
            int v = b & 0xff;
            if (v <= 9) {
                sb.append((char) ('0' + v));
            } else {
                sb.append('x');
            }
        }
        return sb.toString();
    }
}
