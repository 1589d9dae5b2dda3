/*
 * Wraps a raw log string in a JSON envelope and encodes it through LogManager, and reduces a
 * Throwable to a single-line summary of at most ERROR_MSG_MAX_LENGTH characters.
 * getThrowableSummary walks the cause chain and writes each piece through appendLimited, which
 * enforces the cap. Stack frames are rendered by formatStackElement. If the summary cannot be
 * built, getThrowableSummary falls back to getCleanStackTrace, and then to the exception's class
 * name. formatTimestamp is independent of the rest and renders epoch milliseconds as local
 * date-time text.
 */
package com.elvazo.ltsdk.core.kat.util;

import android.util.Log;

import com.elvazo.ltsdk.core.kat.log.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /** 异常摘要最大长度 */
    private static final int ERROR_MSG_MAX_LENGTH = 1024;

    /**
     * The envelope holds "__topic__" set to "1", "__source__" taken from DeviceUtils.deviceInfo
     * under "appid", and a "__logs__" array. A null or empty input gives an empty array. The JSON
     * text of the root is passed to LogManager.encodePayload, and its result is returned.
     */
    public static String buildLogPayload(String rawLogJson) {
        JSONObject root = new JSONObject();
        JSONArray logs = new JSONArray();
        try {
            root.put("__topic__", "1");
            root.put("__source__", DeviceUtils.deviceInfo.get("appid"));
            if (rawLogJson != null && !rawLogJson.isEmpty()) {
                try {
                    // Input that parses as a JSON object is embedded as an object. Anything else,
                    // such as "[1,2]" or "plain text", falls through to the catch and is stored as
                    // a plain string element.
                    logs.put(new JSONObject(rawLogJson));
                } catch (Exception e) {
                    logs.put(rawLogJson);
                }
            }
            root.put("__logs__", logs);
        } catch (Exception e) {
            // If a put fails, the root is still serialized with whatever fields were already set.
            e.printStackTrace();
        }
        return LogManager.encodePayload(root.toString());
    }

    /**
     * 清理堆栈信息：换行/制表等字符替换为空格，压缩连续空格，输出为一行。
     *
     * @param t 异常对象
     * @return 清理后的堆栈字符串；若清理后为空则返回去除首尾空白的原始堆栈
     */
    public static String getCleanStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        String stackTrace = Log.getStackTraceString(t);
        if (stackTrace.isEmpty()) {
            return "";
        }
        // 保留可见 ASCII + 空格，换行/制表替换为空格，便于一行展示；压缩连续空格
        String onLine = stackTrace.replaceAll("[^\\x20-\\x7E]", " ").replaceAll("\\s+", " ").trim();
        // The cleaned text is empty only when every character was whitespace or non-printable. In
        // that case the trimmed raw trace is returned instead of "".
        return onLine.isEmpty() ? stackTrace.trim() : onLine;
    }

    /**
     * 提取简洁的异常信息摘要。
     * <p>
     * 1. 最多沿 cause 链处理 10 层异常，每层之间以 "Caused by:" 分隔
     * 2. 收录 com.elvazo.ltsdk.core.kat 包内的堆栈行，以及最外层异常中前两条其他包的堆栈行
     * 3. 结果压缩为一行，不超过 {@link #ERROR_MSG_MAX_LENGTH} 字符
     * <p>
     * 出错时退回为清理后的完整堆栈，再失败则返回异常类名。
     *
     * @param t 异常对象
     * @return 简洁的异常信息摘要，不超过 ERROR_MSG_MAX_LENGTH 字符
     */
    public static String getThrowableSummary(Throwable t) {
        if (t == null) {
            return "";
        }
        try {
            // The capacity matches the cap, because appendLimited never lets the builder grow past
            // it.
            StringBuilder sb = new StringBuilder(ERROR_MSG_MAX_LENGTH);
            // Holds the first two frames of the outermost exception whose class is outside
            // com.elvazo.ltsdk.core.kat. They are appended after every cause layer, at the very end
            // of the summary.
            String[] topOtherLines = new String[2];
            int topOtherLineCount = 0;

            Throwable cur = t;
            // The depth bound limits output to the outer exception plus at most nine causes. This
            // keeps deeply nested or looping chains finite.
            for (int depth = 0; depth < 10 && cur != null; depth++) {
                if (depth > 0) {
                    appendLimited(sb, "Caused by:");
                }
                String first;
                try {
                    String className = cur.getClass().getName();
                    String msg = cur.getMessage();
                    first = (msg == null || msg.isEmpty()) ? className : (className + ": " + msg);
                } catch (Throwable ignored) {
                    first = "UnknownException";
                }
                appendLimited(sb, first);

                try {
                    StackTraceElement[] elements = cur.getStackTrace();
                    if (elements != null) {
                        for (StackTraceElement ste : elements) {
                            if (ste == null) {
                                continue;
                            }
                            String cn = ste.getClassName();
                            // SDK frames are appended in place, directly after their layer's
                            // header line. Frames from other packages are collected only from the
                            // outermost layer.
                            if (cn != null && cn.startsWith("com.elvazo.ltsdk.core.kat")) {
                                appendLimited(sb, formatStackElement(ste));
                                continue;
                            }
                            // For example, if the outer exception's frames are java.A,
                            // com.elvazo.ltsdk.core.kat.B, java.C and java.D, then B is appended
                            // now, A and C are kept, and D is dropped.
                            if (depth == 0 && topOtherLineCount < topOtherLines.length) {
                                topOtherLines[topOtherLineCount++] = formatStackElement(ste);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // 堆栈读取失败时跳过该层剩余的堆栈行
                }

                Throwable cause = cur.getCause();
                // A cause that is the exception itself would repeat the same layer, so the walk
                // stops there.
                if (cause == null || cause == cur) {
                    break;
                }
                cur = cause;
            }

            // The stored outer frames are added last, after every "Caused by:" layer. Any that
            // would exceed the cap are cut or dropped by appendLimited.
            for (int i = 0; i < topOtherLineCount; i++) {
                appendLimited(sb, topOtherLines[i]);
            }

            // 异常消息中可能含有换行符，这里统一做：
            // - 换行/制表/非 ASCII 字符 -> 空格
            // - 压缩连续空格
            String summary = sb.toString();
            if (summary != null && !summary.isEmpty()) {
                try {
                    String onLine = summary.replaceAll("[^\\x20-\\x7E]", " ").replaceAll("\\s+", " ").trim();
                    summary = onLine.isEmpty() ? summary.trim() : onLine;
                } catch (Throwable ignored) {
                    // 清理失败时保留原文
                }
            }
            if (summary != null && !summary.isEmpty()) {
                // The builder was already capped, so this truncation is only a second guard on the
                // cleaned text.
                if (summary.length() > ERROR_MSG_MAX_LENGTH) {
                    summary = summary.substring(0, ERROR_MSG_MAX_LENGTH);
                }
                return summary;
            }

            return summary == null ? "" : summary;
        } catch (Throwable ignored) {
            // 兜底：改用清理后的完整堆栈
            try {
                // This fallback is used only if building the summary threw. The full cleaned trace
                // is then cut to the same cap.
                String cleanTrace = getCleanStackTrace(t);
                if (cleanTrace != null && cleanTrace.length() > ERROR_MSG_MAX_LENGTH) {
                    return cleanTrace.substring(0, ERROR_MSG_MAX_LENGTH);
                }
                return cleanTrace == null ? "" : cleanTrace;
            } catch (Throwable ignored2) {
                try {
                    return t.getClass().getName();
                } catch (Throwable ignored3) {
                    return "";
                }
            }
        }
    }

    /**
     * Adds a single space before every line except the first, then appends as much of the line as
     * fits. For example, with the builder at 1020 characters and the line "at Foo", the space
     * brings it to 1021, remain is 3, and "at " is appended. Once the builder reaches 1024, every
     * later line is ignored.
     */
    public static void appendLimited(StringBuilder sb, String line) {
        if (line == null || line.isEmpty()) {
            return;
        }
        if (sb.length() >= ERROR_MSG_MAX_LENGTH) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        int remain = ERROR_MSG_MAX_LENGTH - sb.length();
        if (line.length() <= remain) {
            sb.append(line);
        } else {
            sb.append(line, 0, remain);
        }
    }

    /**
     * Produces text like "at pkg.Cls.run(Cls.java:42)". Missing names become "Unknown" or
     * "unknown". The line number is printed as StackTraceElement reports it, which is negative
     * when it is unavailable.
     */
    public static String formatStackElement(StackTraceElement ste) {
        try {
            String cn = ste.getClassName() != null ? ste.getClassName() : "Unknown";
            String mn = ste.getMethodName() != null ? ste.getMethodName() : "unknown";
            String fn = ste.getFileName() != null ? ste.getFileName() : "Unknown";
            int line = ste.getLineNumber();
            return "at " + cn + "." + mn + "(" + fn + ":" + line + ")";
        } catch (Throwable ignored) {
            return "at Unknown";
        }
    }

    /**
     * A new formatter is created on each call, so no SimpleDateFormat instance is shared between
     * threads. Locale.US keeps the digits ASCII. The device's default time zone applies, and a
     * failure returns "".
     */
    public static String formatTimestamp(long timeStamp) {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            return sf.format(new Date(timeStamp));
        } catch (Exception e) {
            return "";
        }
    }
}
