/*
 * Builds a time-limited GET URL for one object in an Aliyun OSS bucket, using the V2 query-string
 * signature. generatePresignedUrl computes an expiry in Unix seconds and builds the string to sign
 * from that expiry and a canonical resource with sorted sub-resources. It signs that string with
 * hmacSha1, then writes the host, the encoded object path and the query parameters, followed by
 * Expires, Signature and OSSAccessKeyId. The signed string uses raw values, while the object key,
 * parameters, token, signature and key ID in the URL go through urlEncode.
 */
package com.rennero.ipcam.android.commutil;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AliyunOSSPresigner {

    // 常量
    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * 生成预签名URL
     *
     * @param endpoint          阿里云OSS区域Endpoint（如：https://oss-cn-hangzhou.aliyuncs.com）
     * @param bucketName        Bucket名称
     * @param objectKey         Object路径
     * @param accessKeyId       临时AccessKeyId
     * @param accessKeySecret   临时AccessKeySecret
     * @param securityToken     临时安全令牌（Security Token）
     * @param expirationSeconds URL有效期（秒）
     * @param queryParams       请求参数（如：{"response-content-disposition", "inline"}）
     * @return 预签名URL字符串
     */
    public static String generatePresignedUrl(
            String endpoint,
            String bucketName,
            String objectKey,
            String accessKeyId,
            String accessKeySecret,
            String securityToken, // 临时安全令牌
            long expirationSeconds,
            Map<String, String> queryParams // 自定义参数
    ) {
        // 1. 计算过期时间（Unix时间戳）
        long expiresTimestamp = System.currentTimeMillis() / 1000 + expirationSeconds;

        // 2. 构建规范化资源路径
        String canonicalizedResource = "/" + bucketName + "/" + objectKey;

        // 3. 处理子资源参数（按字典序排序）
        TreeMap<String, String> subResources = new TreeMap<>();
        // 添加临时安全令牌（如果提供）
        if (securityToken != null && !securityToken.isEmpty()) {
            // The token is signed here and also appended to the URL as security-token, so both
            // places carry the same value.
            subResources.put("security-token", securityToken);
        }
        // 添加以 x-oss- 开头的自定义参数
        if (queryParams != null) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                // Only x-oss- and response- keys are signed; other query params reach the URL
                // unsigned. The TreeMap keeps keys in the sorted order the signature needs.
                if (entry.getKey().startsWith("x-oss-") || entry.getKey().startsWith("response-")) {
                    subResources.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // 4. 构建规范化字符串（V2签名需要）
        StringBuilder canonicalizedString = new StringBuilder(canonicalizedResource);
        // For bucket b, key v/a.ts, token t and response-content-type=x, the result is
        // /b/v/a.ts?response-content-type=x&security-token=t, with keys in sorted order and values
        // unencoded.
        if (!subResources.isEmpty()) {
            canonicalizedString.append("?");
            boolean first = true;
            for (Map.Entry<String, String> entry : subResources.entrySet()) {
                if (!first) {
                    canonicalizedString.append("&");
                }
                canonicalizedString.append(entry.getKey());
                // A null or empty value contributes only its key, with no equals sign.
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    canonicalizedString.append("=").append(entry.getValue());
                }
                first = false;
            }
        }

        // 5. 构建待签名字符串（V2签名格式）
        String stringToSign = "GET\n" + // HTTP方法
                "\n" +        // Content-MD5（空）
                "\n" +        // Content-Type（空）
                expiresTimestamp + "\n" + // 过期时间
                canonicalizedString.toString(); // CanonicalizedResource

        // 6. 生成签名（HMAC-SHA1）
        String signature = hmacSha1(accessKeySecret, stringToSign);

        // 7. 构建完整URL
        String endpointWithoutProtocol = endpoint.replaceFirst("^https?://", "").replaceAll("/+$", "");
        String host = bucketName + "." + endpointWithoutProtocol;

        // objectKey is percent-encoded with "/" kept, so the server decodes it to the signed resource text.
        StringBuilder urlBuilder = new StringBuilder("https://")
                .append(host)
                .append("/")
                .append(urlEncode(objectKey).replace("%2F", "/"));

        // 添加自定义参数到URL
        boolean hasParams = false;
        // Every queryParams entry goes in, in the map's own iteration order, with key and value
        // encoded. A null value writes the key alone, while an empty value writes the key followed
        // by an equals sign.
        if (queryParams != null && !queryParams.isEmpty()) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                urlBuilder.append(hasParams ? "&" : "?");
                urlBuilder.append(urlEncode(entry.getKey()));
                if (entry.getValue() != null) {
                    urlBuilder.append("=").append(urlEncode(entry.getValue()));
                }
                hasParams = true;
            }
        }

        // 添加临时安全令牌到URL
        if (securityToken != null && !securityToken.isEmpty()) {
            urlBuilder.append(hasParams ? "&" : "?");
            urlBuilder.append("security-token=").append(urlEncode(securityToken));
            hasParams = true;
        }

        // 添加签名相关参数到URL
        urlBuilder.append(hasParams ? "&" : "?");
        // Expires repeats the value used in the signed string. For example, a clock of 1,000,500
        // ms and 60 seconds gives 1000 + 60 = 1060, because integer division drops the millisecond
        // remainder.
        urlBuilder.append("Expires=").append(expiresTimestamp);
        // The Base64 signature can contain plus, slash and equals characters, so it is encoded
        // too.
        urlBuilder.append("&Signature=").append(urlEncode(signature));
        urlBuilder.append("&OSSAccessKeyId=").append(urlEncode(accessKeyId));

        return urlBuilder.toString();
    }

    /**
     * HMAC-SHA1签名生成
     */
    private static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    key.getBytes(StandardCharsets.UTF_8),
                    HMAC_SHA1
            );
            mac.init(secretKeySpec);
            byte[] rawHmac = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on one line, so no line break ends up inside the
            // Signature parameter.
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Both checked exceptions become an unchecked one, so callers get a RuntimeException
            // rather than a null signature.
            throw new RuntimeException("HMAC-SHA1 failed", e);
        }
    }

    /**
     * URL编码（符合RFC 3986）
     */
    private static String urlEncode(String value) {
        try {
            // URLEncoder does form encoding, and the replacements change its output toward RFC
            // 3986: "a b*~" becomes a+b*%7E and then a%20b%2A~. A literal plus in the input is
            // already %2B, so the first replace only affects spaces.
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
