/*
 * Builds the SDK initialization payload from a numeric app id plus the user id, package name and
 * signing-certificate fingerprint taken from AppContextHolder.context. getAppSignatureSHA1 reads
 * the first signer through PackageManager, hashes it with SHA-1 and passes the upper-case hex to
 * insertColonEveryTwoChars for colon separation. If the context is missing or a lookup throws,
 * sha1 and pn fall back to empty strings.
 */
package com.elvazo.ltsdk.core.bean.bodys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.elvazo.ltsdk.utils.AppContextHolder;
import com.elvazo.ltsdk.utils.IdUtils;

import java.security.MessageDigest;

/**
 * sdk 初始化实体类
 */
public class SDKInitBean {

    public int appId;
    public String os = "1";
    public String sdkVer;
    public String userId;
    public String pn;
    public String sha1;

    public SDKInitBean(int appId) {
        userId = IdUtils.getUid();
        this.appId = appId;
        sha1 = getAppSignatureSHA1(AppContextHolder.context);
        sdkVer = "2.8.7";
        // The package-name read has its own guard, so a failure here leaves pn as "" without
        // touching userId or sha1, which are already assigned.
        try {
            this.pn = AppContextHolder.context.getPackageName();
        } catch (Exception e) {
            pn = "";
        }
    }


    /**
     * 使用 PackageManager 获取应用的 SHA1 签名
     *
     * @return 返回应用的签名 SHA1 字符串，若出错则返回空字符串
     */
    private static String getAppSignatureSHA1(Context context) {
        try {
            // 获取当前应用的包名
            String packageName = context.getPackageName();

            // 使用 PackageManager 获取包信息
            PackageManager packageManager = context.getPackageManager();

            // 获取 PackageInfo 对象
            PackageInfo packageInfo;
            // GET_SIGNING_CERTIFICATES exists from API 28 (P); older releases only support
            // GET_SIGNATURES, and the flag requested here must match the field read in the branch
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 对于 Android 9.0 以上，使用 GET_SIGNING_CERTIFICATES 获取签名
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                // 对于旧版本，使用 GET_SIGNATURES 获取签名
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }

            // 从 PackageInfo 获取签名
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 对于 Android 9.0 及以上，使用 signingInfo 获取签名
                SigningInfo signingInfo = packageInfo.signingInfo;
                // signingInfo can be null; the empty array then sends control to the final return
                // of "".
                if (signingInfo != null) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = new Signature[0];
                }
            } else {
                signatures = packageInfo.signatures;
            }

            // Only the first signer is hashed; any further signers are ignored.
            if (signatures != null && signatures.length > 0) {
                Signature signature = signatures[0];
                // 使用 MessageDigest 计算 SHA1 签名
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(signature.toByteArray());
                byte[] sha1Bytes = messageDigest.digest();

                // 将字节数组转换为十六进制字符串
                StringBuilder sha1 = new StringBuilder();
                for (byte b : sha1Bytes) {
                    // "%02x" keeps leading zeros, so each of the 20 digest bytes becomes exactly
                    // two hex digits, 40 characters in all; e.g. byte 0x0A gives "0a", later
                    // upper-cased to "0A".
                    sha1.append(String.format("%02x", b));
                }

                // 返回每两个字符之间插入冒号的 SHA1 字符串
                return insertColonEveryTwoChars(sha1.toString().toUpperCase());
            }
        } catch (Exception ignore) {
            // 忽略异常，返回空字符串
        }
        // Reached when there is no signer or any step throws, so the result is never null.
        return "";
    }

    /**
     * 每两个字符之间插入冒号
     *
     * @param input 原始字符串
     * @return 处理后的字符串
     */
    private static String insertColonEveryTwoChars(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        StringBuilder output = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            output.append(input.charAt(i));
            // 每两个字符后添加冒号（除了最后一个字符）
            if ((i + 1) % 2 == 0 && i < input.length() - 1) {
                // A colon follows every second character but never the last one; e.g. "ABCDEF"
                // gives "AB:CD:EF", and an odd length such as "ABC" gives "AB:C".
                output.append(":");
            }
        }
        return output.toString();
    }
}
