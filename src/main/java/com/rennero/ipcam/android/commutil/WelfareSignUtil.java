/*
 * Computes lowercase-hex HMAC-SHA256 values for welfare reward requests in two steps. generateKey
 * derives a per-user, per-request key from the shared secret and "userId:timestamp". generateSign
 * signs the sorted, non-empty parameters with that key, so the key from generateKey must be passed
 * into generateSign. Both steps go through hmacHex, and no state is kept between calls.
 */
package com.rennero.ipcam.android.commutil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 福利中心领奖励请求的签名（HMAC-SHA256，结果为小写十六进制）。
 * <p>
 * key = HMAC(secret, "userId:timestamp")，每个用户每次请求一把；
 * sign = HMAC(key, 参数按名字排序后的 "k1=v1&amp;k2=v2…")，空值的参数不参加签名。
 * 服务器用同样的 secret 和收到的 userId、timestamp、nonce 算一遍比对。
 */
public class WelfareSignUtil {

    private static final String ALGORITHM = "HmacSHA256";

    public static String generateKey(int userId, Long timestamp, String secret) {
        // The input is plain concatenation, so userId 7 and timestamp 1000 give "7:1000", and a
        // null timestamp becomes the text "null".
        return hmacHex(secret, userId + ":" + timestamp);
    }

    public static String generateSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the names in natural String order, so the input map's order
        // never changes the signature; for example {b=2, c="", a=1} is signed as "a=1&b=2".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            // The '&' goes in only between kept pairs, so skipped empty values never leave a
            // leading or doubled separator.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return hmacHex(key, sb.toString());
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // Each MAC byte becomes two hex digits, so the 32-byte SHA-256 output gives a
            // 64-character string.
            StringBuilder hex = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // HmacSHA256 每个 JVM/Android 都有，key 非空时也不会无效
            throw new IllegalStateException(e);
        }
    }
}
