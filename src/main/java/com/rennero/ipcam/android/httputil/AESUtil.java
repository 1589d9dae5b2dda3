package com.rennero.ipcam.android.httputil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, Base64 (standard alphabet, no line breaks).
 * encryptDataweb/decryptDataweb: account password, device id and device password sent to the server
 * (the server shares WEB_KEY). encryptData/decryptData: the device-share QR code, app to app.
 */
public class AESUtil {

    private static final String WEB_KEY = "rn1pc4mW3bK3y_16";
    private static final String QR_KEY = "rn1pc4mQrK3y__16";

    public static String encryptDataweb(String data) {
        return encrypt(data, WEB_KEY);
    }

    public static String decryptDataweb(String data) {
        return decrypt(data, WEB_KEY);
    }

    public static String encryptData(String data) {
        return encrypt(data, QR_KEY);
    }

    // "" when the text is no such ciphertext (a scanned device QR code, say)
    public static String decryptData(String data) {
        return decrypt(data, QR_KEY);
    }

    private static String encrypt(String data, String key) {
        if (data == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String decrypt(String data, String key) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
