// Stand-in for the camera P2P SDK, its TUTK part (com.tutk.IOTC.Packet): little-endian byte helpers.
package com.tutk.IOTC;

public class Packet {
    /**
     * The four bytes from pos as a little-endian int: 10 00 00 00 gives 16.
     */
    public static int byteArrayToInt_Little(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }
}
