/*
 * Builds the byte payloads sent to cameras over the P2P link and decodes the fixed-size records
 * they send back. Each request builder allocates a zero-filled little-endian buffer through
 * newBuffer and writes its fields in order. Unwritten tails stay zero, so reserved bytes need no
 * code, and putFixed writes fixed-width text fields the same way. Reply records parse from byte
 * arrays and fall back to defaults on short input. The string readers cut at the first zero byte,
 * and getString4 also drops a cut-off UTF-8 character.
 */
package com.rennero.ipcam.android.p2p_cmd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rennero.ipcam.android.adapters_new.ToastMesg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

/**
 * P2P 命令的请求/回复结构体，以及几个通用的小工具（提示、字节串转字符串、表情检查）。
 * <p>
 * 所有多字节数值都是小端序。每个请求结构体用 createBuff / parseContent 生成发给设备的负载
 * (CMD_Head 的 data)，回复由各界面按固定偏移读取；这里的布局与那些偏移一致。
 */
public class IoCmd {

    /** 密码字段长度（登录、改密码） */
    private static final int PASSWORD_LEN = 32;
    /** 设备名字段长度（改名请求、回复） */
    private static final int NAME_LEN = 24;
    /** OSD 名字段长度 */
    private static final int OSD_NAME_LEN = 32;
    /** Wi-Fi SSID 字段长度 */
    private static final int SSID_LEN = 32;
    /** Wi-Fi 密码字段长度 */
    private static final int WIFI_PASSWORD_LEN = 32;
    /** 时区结构里时间字符串的长度 */
    private static final int TIMEZONE_STRING_LEN = 256;
    /** SMsgAVIoctrlTimeZone(Ext) 结构体总长度，也就是它的 cbSize */
    private static final int TIMEZONE_SIZE = 276;

    /** 登录请求里“新设备鉴权”的标志值 */
    private static final byte LOGIN_AUTH_FLAG = 0x3f;

    /**
     * One shared toast helper, so showMesg can dismiss the previous message before showing the
     * next.
     */
    private static final ToastMesg toastMesg = new ToastMesg();

    /**
     * 短提示。可以在任何线程调用：不在主线程时转到主线程显示。新提示会替换还在显示的旧提示，
     * 连续多次调用不会排队。context 为空（例如 Fragment 已经脱离）或内容为空时什么也不做。
     */
    public static void showMesg(final Context context, final String mesg) {
        if (context == null || TextUtils.isEmpty(mesg)) {
            return;
        }
        // Off the main thread, the call reposts itself to the main looper and returns; the second
        // pass then runs the checks below on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMesg(context, mesg);
                }
            });
            return;
        }
        Context ctx = context;
        // 正在关闭的界面上显示会失败，改用应用的 Context
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            ctx = context.getApplicationContext();
            if (ctx == null) {
                return;
            }
        }
        toastMesg.dismiss();
        toastMesg.toastShow2(ctx, null, mesg);
    }

    /**
     * 设备回复里的定长字符串（SSID、型号信息等）：取到第一个 0 字节为止，按 UTF-8 解码。
     */
    public static String getString(byte[] data) {
        if (data == null) {
            return "";
        }
        // When there is no zero byte, the whole array is the string, and a zero at index 0 gives
        // "". For example, {'a', 'b', 0, 'x'} reads as "ab".
        return new String(data, 0, cStringLength(data), StandardCharsets.UTF_8);
    }

    /**
     * 同 getString，另外去掉首尾空白。用于型号、SIM 卡号、设备号这类不含空格的值。
     */
    public static String getString2(byte[] data) {
        // Null data still gives "" through getString.
        return getString(data).trim();
    }

    /**
     * 用户可见的名字（设备名、OSD 名、SSID、时间字符串）：取到第一个 0 字节为止按 UTF-8 解码。
     * 定长字段可能把多字节字符截断在末尾，截断的半个字符会被丢掉，不会变成乱码。
     */
    public static String getString4(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = cStringLength(data);
        // For example, the bytes 61 E4 B8 00 are cut at the zero to length 3. E4 starts a
        // three-byte character that has only one continuation byte here, so the length drops to 1
        // and the result is "a".
        len = dropTruncatedUtf8Tail(data, len);
        return new String(data, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * 是否含有表情符号（代理对、杂项符号、装饰符号、变体选择符等）。设备名只能用普通字符，
     * 因为设备端按定长 UTF-8 字段保存名字。
     */
    public static boolean containsEmoji(String source) {
        // Null counts as containing no emoji.
        if (source == null) {
            return false;
        }
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            // charCount is 2 for supplementary code points, so the index never lands on the low
            // half of a pair.
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * The ranges are checked against whole code points. The supplementary ranges, from 0x1F000 and
     * from 0xE0020, can match only because containsEmoji passes code points rather than chars.
     */
    private static boolean isEmojiCodePoint(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF          // 麻将/扑克/表情/交通/补充符号
                || cp >= 0x2600 && cp <= 0x27BF        // 杂项符号、装饰符号
                || cp >= 0x2300 && cp <= 0x23FF        // 杂项技术符号（⌚ ⏰ …）
                || cp >= 0x2B00 && cp <= 0x2BFF        // 箭头、星形（⭐ …）
                || cp >= 0xFE00 && cp <= 0xFE0F        // 变体选择符
                || cp == 0x200D                        // 零宽连接符（组合表情）
                || cp == 0x20E3                        // 键帽组合符
                || cp >= 0xE0020 && cp <= 0xE007F      // 旗帜标签
                || cp == 0x00A9 || cp == 0x00AE        // © ®
                || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139
                || cp >= 0x2194 && cp <= 0x21AA
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    /** 第一个 0 字节前的长度 */
    private static int cStringLength(byte[] data) {
        // Returns the index of the first zero byte, or data.length when there is none.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0) {
                return i;
            }
        }
        return data.length;
    }

    /** 去掉末尾不完整的 UTF-8 多字节序列 */
    private static int dropTruncatedUtf8Tail(byte[] data, int len) {
        // Walks back over the trailing continuation bytes (10xxxxxx) to reach the lead byte of the
        // last character.
        int i = len - 1;
        int continuation = 0;
        // continuation < 3 caps the walk at the longest legal tail, so four stray continuation
        // bytes stop on a continuation byte, which the checks below leave as it is.
        while (i >= 0 && (data[i] & 0xC0) == 0x80 && continuation < 3) {
            continuation++;
            i--;
        }
        // If there are only continuation bytes, there is no lead byte to judge, so the length is
        // kept.
        if (i < 0) {
            return len;
        }
        // The lead byte gives how many continuation bytes the character needs: 0xF0 and above
        // three, 0xE0 and above two, 0xC0 and above one. A byte below 0xC0 here ends a complete
        // character.
        int lead = data[i] & 0xFF;
        int need;
        if (lead >= 0xF0) {
            need = 3;
        } else if (lead >= 0xE0) {
            need = 2;
        } else if (lead >= 0xC0) {
            need = 1;
        } else {
            return len;
        }
        // Too few continuations means the field end cut the character, so returning i drops the
        // lead byte and its partial tail; otherwise the full length stands.
        return continuation < need ? i : len;
    }

    private static ByteBuffer newBuffer(int size) {
        // ByteBuffer.allocate zero-fills, and every builder relies on that for reserved bytes and
        // padding; LITTLE_ENDIAN gives the byte order every multi-byte field uses.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** 把 src 放进 buf 当前位置开始的 len 字节定长字段，多出的截掉，不足补 0 */
    private static void putFixed(ByteBuffer buf, byte[] src, int len) {
        // Always advances exactly len bytes. A 40-byte src writes its first 32 into a 32-byte
        // field, a 5-byte src writes 5 and leaves 27 zeros, and null writes nothing but still
        // skips the field.
        int start = buf.position();
        if (src != null) {
            buf.put(src, 0, Math.min(src.length, len));
        }
        buf.position(start + len);
    }

    private static byte[] toBytes(String s) {
        // Null stays null, so putFixed leaves that field zero.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** 只有一个 int 字段（通道、开关、类型等）外加 4 字节保留的 8 字节请求 */
    private static byte[] intWithReserved(int value) {
        // For example, value 1 gives 01 00 00 00 00 00 00 00, and value 30 gives 1E 00 00 00
        // followed by four zeros.
        return newBuffer(8).putInt(value).array();
    }

    // ------------------------------------------------------------------------------------
    // 基础结构
    // ------------------------------------------------------------------------------------

    /** 码流类型，用于开流请求 */
    public enum ENUM_STREAM_TYPE {
        /**
         * The only stream type declared; getValue gives 1.
         */
        SIO_TYPE_VIDEO(1);

        private final int value;

        ENUM_STREAM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 设备的时间（8 字节）：year(2) month(1) day(1) wday(1) hour(1) minute(1) second(1)。
     * 字段是本地时间（手机默认时区的钟面时间），getTimeInMillis 按默认时区换成毫秒。
     */
    public static class STimeDay {
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;

        /**
         * Used as the width of the time field in the playback and download requests.
         */
        private static int getTotalSize() {
            return 8;
        }

        public STimeDay(byte[] data) {
            // Null data or fewer than 8 bytes leaves hour, minute and second at 0.
            if (data == null || data.length < 8) {
                // 没有时间的记录按 1970-01-01 00:00:00 处理
                year = 1970;
                month = 1;
                day = 1;
                wday = 4;
                return;
            }
            // Wrapping with length 8 limits reads to the first 8 bytes even when the array is
            // longer.
            ByteBuffer buf = ByteBuffer.wrap(data, 0, 8).order(ByteOrder.LITTLE_ENDIAN);
            // Year is an unsigned 16-bit little-endian value. The & masks stop bytes above 0x7F
            // from turning negative, so a byte 0xC8 reads as 200, not -56.
            year = buf.getShort() & 0xFFFF;
            month = buf.get() & 0xFF;
            day = buf.get() & 0xFF;
            wday = buf.get() & 0xFF;
            hour = buf.get() & 0xFF;
            minute = buf.get() & 0xFF;
            second = buf.get() & 0xFF;
        }

        /**
         * Package-private; SMsgAVIoctrlListEventReq uses it to turn millisecond bounds into clock
         * fields in the default time zone.
         */
        STimeDay(long millis) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(millis);
            year = cal.get(Calendar.YEAR);
            // Calendar counts months 0-11 and days of week 1-7 with Sunday 1, so the fields are
            // stored as month 1-12 and wday 0-6 with Sunday 0.
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);
            wday = cal.get(Calendar.DAY_OF_WEEK) - 1;
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            second = cal.get(Calendar.SECOND);
        }

        public long getTimeInMillis() {
            Calendar cal = Calendar.getInstance();
            // clear() zeroes the milliseconds, so the result is a whole second; wday plays no part
            // in it.
            cal.clear();
            cal.set(year, month - 1, day, hour, minute, second);
            return cal.getTimeInMillis();
        }

        public byte[] toByteArray() {
            ByteBuffer buf = newBuffer(8);
            // year is cut to 16 bits, and each other field to one byte.
            buf.putShort((short) year);
            buf.put((byte) month);
            buf.put((byte) day);
            buf.put((byte) wday);
            buf.put((byte) hour);
            buf.put((byte) minute);
            buf.put((byte) second);
            return buf.array();
        }

        @Override
        public String toString() {
            // Locale.US keeps the digits ASCII whatever the phone's locale is.
            return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
        }
    }

    /**
     * 一条录像/报警事件。
     * 设备列表里的记录（16 字节）：utctime(STimeDay 8) event(1) status(1) reserved(2) duration(int 4，秒)。
     * 云存储的事件由 (channel, event, secindex, duration, moveindex) 在本地构造。
     * 其余字段是界面用的状态（播放位置、下载进度、缩略图路径等）。
     */
    public static class SAvEvent {
        /**
         * The raw 8 time bytes, which both constructors also parse into timeDay.
         */
        public byte[] utctime;
        /** 事件类型：0 全时 1/4 移动 2 人形 3 车辆 5 宠物 …（云端 AI 事件到 14） */
        public byte event;
        public byte status;
        public byte[] reserved;
        /** 录像时长，秒 */
        public int duration;

        public STimeDay timeDay;
        /** 云存储：存储桶对应的通道；设备录像：通道 */
        public int channel;
        /** 当天 0 点起的秒数 */
        public int secindex;
        /** 在这段录像里已经移动/播放到的秒数 */
        public int moveindex;
        /** 在整个播放列表里的起始秒数 */
        public int playtime;
        /** 事件时间，1970 年起的秒数 */
        public long timescale;
        public boolean isshowtime;
        public String filename;
        public String thumbpath;
        public String bitmapPath;
        /** 0 未下载，4 已下载 */
        public int download_status;
        public int event_file_all_size;
        public int event_file_download_size;
        public String event_file_download_path;
        /** 本条记录已收到的字节数 */
        public int size;
        /** 本条记录文件的总字节数 */
        public int totalSize;

        public static int getTotalSize() {
            return 16;
        }

        /**
         * Each field is read only if the data reaches it: 8 bytes give only the time, 12 add
         * event, status and reserved, and 16 add duration. Null leaves all of them zero, with the
         * time at its STimeDay default.
         */
        public SAvEvent(byte[] data) {
            utctime = new byte[8];
            reserved = new byte[2];
            if (data != null) {
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (data.length >= 8) {
                    buf.get(utctime);
                }
                if (data.length >= 12) {
                    event = buf.get();
                    status = buf.get();
                    buf.get(reserved);
                }
                if (data.length >= 16) {
                    duration = buf.getInt();
                }
            }
            timeDay = new STimeDay(utctime);
            // For example, a record at 13:05:09 gives secindex 13*3600 + 5*60 + 9 = 47109.
            secindex = timeDay.hour * 3600 + timeDay.minute * 60 + timeDay.second;
            // Seconds since the epoch, with the clock fields read in the phone's default time
            // zone.
            timescale = timeDay.getTimeInMillis() / 1000;
        }

        public SAvEvent(int channel, int event, int secindex, int duration, int moveindex) {
            this.channel = channel;
            this.event = (byte) event;
            this.secindex = secindex;
            this.duration = duration;
            this.moveindex = moveindex;
            this.reserved = new byte[2];
            // 云端事件只有当天的秒数，日期部分为 1970-01-01
            STimeDay t = new STimeDay((byte[]) null);
            // For example, secindex 47109 gives hour 13, minute (47109 % 3600) / 60 = 309 / 60 =
            // 5, and second 9, the inverse of the device-record case.
            t.hour = secindex / 3600;
            t.minute = secindex % 3600 / 60;
            t.second = secindex % 60;
            this.timeDay = t;
            // utctime is rebuilt from these fields, so a cloud event carries the same 8-byte time
            // layout as a device record.
            this.utctime = t.toByteArray();
            this.timescale = t.getTimeInMillis() / 1000;
        }
    }

    /** Wi-Fi 列表中的一项（36 字节）：ssid[32] mode(1) enctype(1) signal(1) status(1) */
    public static class SWifiAp {
        public byte[] ssid = new byte[SSID_LEN];
        public byte mode;
        public byte enctype;
        /** 信号强度 0-100 */
        public byte signal;
        /** 1 或 3 表示设备当前连着这个网络 */
        public byte status;

        public static int getTotalSize() {
            return 36;
        }

        public SWifiAp(byte[] data) {
            // With fewer than 36 bytes every field stays zero and ssid stays 32 zero bytes, which
            // getString reads as "".
            if (data == null || data.length < getTotalSize()) {
                return;
            }
            // The ssid is copied raw, padding included, so read it through getString or
            // getString4.
            System.arraycopy(data, 0, ssid, 0, SSID_LEN);
            mode = data[32];
            enctype = data[33];
            signal = data[34];
            status = data[35];
        }
    }

    /** 定时录像计划（8 字节）：index(1) starthour(1) startminute(1) endhour(1) endminute(1) reserved(3) */
    public static class stTimerPlan {
        /** 1-20，0 表示空位 */
        public byte index;
        public byte starthour;
        public byte startminute;
        public byte endhour;
        public byte endminute;

        public static int getTotalSize() {
            return 8;
        }

        public stTimerPlan(byte[] data) {
            // Only the five used bytes are required, and the three reserved bytes are not read.
            if (data == null || data.length < 5) {
                return;
            }
            index = data[0];
            starthour = data[1];
            startminute = data[2];
            endhour = data[3];
            endminute = data[4];
        }

        static byte[] toBytes(byte index, byte starthour, byte startminute, byte endhour, byte endminute) {
            // Always 8 bytes with the last three zero, ready to follow the channel int in the add
            // and delete requests.
            return new byte[]{index, starthour, startminute, endhour, endminute, 0, 0, 0};
        }
    }

    /**
     * 蓝牙配网请求（写到设备的 GATT 特征）：head(short) cmd(short) timeout(int, 秒)
     * ssid[32] password[64]，共 104 字节。
     */
    public static class wifi_connect_req {
        public static byte[] create(short head, short cmd, int timeout, String ssid, String pwd) {
            // 2 + 2 + 4 + 32 + 64 = 104 bytes; an SSID over 32 UTF-8 bytes or a password over 64
            // is cut.
            ByteBuffer buf = newBuffer(104);
            buf.putShort(head);
            buf.putShort(cmd);
            buf.putInt(timeout);
            putFixed(buf, toBytes(ssid), SSID_LEN);
            putFixed(buf, toBytes(pwd), 64);
            return buf.array();
        }
    }

    // ------------------------------------------------------------------------------------
    // 登录、直播
    // ------------------------------------------------------------------------------------

    /**
     * 登录请求（类型 16，40 字节）：password[32] authflag(1) isOversea(1) reserved(2) authid(int)。
     * authflag 为 0x3f 时设备按 authid（用户 id）鉴权，为 0 时只核对密码。
     */
    public static class SLOGINReq {
        public static byte[] createBuff(byte[] password, byte authflag, byte isOversea, int authid) {
            ByteBuffer buf = newBuffer(40);
            // Bytes 0-31 hold the password, 32 authflag and 33 isOversea; position(36) skips the
            // two reserved bytes, so authid lands at 36-39.
            putFixed(buf, password, PASSWORD_LEN);
            buf.put(authflag);
            buf.put(isOversea);
            buf.position(36);
            buf.putInt(authid);
            return buf.array();
        }

        /** 没有给出标志时：有 authid 就按新设备鉴权（0x3f），否则只核对密码 */
        public static byte[] createBuff(byte[] password, byte isOversea, int authid) {
            // For example, authid 0 sends flag 0, and any other authid sends LOGIN_AUTH_FLAG.
            return createBuff(password, authid != 0 ? LOGIN_AUTH_FLAG : (byte) 0, isOversea, authid);
        }
    }

    /** 开始直播（类型 1，8 字节）：quality(1) streamtype(1) channel(1) reserved(5) */
    public static class SIoctrlStartLiveReq {
        public static byte[] createBuff(byte quality, byte streamtype, byte channel) {
            // Only bytes 0-2 are written; bytes 3-7 stay zero.
            ByteBuffer buf = newBuffer(8);
            buf.put(quality);
            buf.put(streamtype);
            buf.put(channel);
            return buf.array();
        }
    }

    /** 停止直播（类型 3，8 字节）：channel(1) reserved(7) */
    public static class SIoctrlStopLiveReq {
        public static byte[] createBuff(byte channel) {
            ByteBuffer buf = newBuffer(8);
            buf.put(channel);
            return buf.array();
        }
    }

    /** 开始监听（类型 4 → 4）：channel(int) reserved(4) */
    public static class SIoctrlAudioStartReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 停止监听（类型 5 → 5）：channel(int) reserved(4) */
    public static class SIoctrlAudioStopReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 开始对讲（类型 6 → 6，回复 int 为负表示别人正在对讲）：channel(int) volume(int) samples(int，每包采样数) */
    public static class SIoctrlSpeakerStartReq {
        public static byte[] createBuff(int channel, int volume, int samples) {
            // Three ints make 12 bytes, with no reserved tail.
            ByteBuffer buf = newBuffer(12);
            buf.putInt(channel);
            buf.putInt(volume);
            buf.putInt(samples);
            return buf.array();
        }
    }

    /** 停止对讲（类型 7 → 7）：channel(int) reserved(4) */
    public static class SIoctrlSpeakerStopReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 心跳，顺带读信号强度（33314 → 33315，回复第 0 字节为信号百分比）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetSignalReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    // ------------------------------------------------------------------------------------
    // 设备信息、名字、密码、时区
    // ------------------------------------------------------------------------------------

    /** 设备信息（816 → 817），请求为 4 字节保留 */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 4G SIM 卡信息（33332 → 33333，回复为以 0 结尾的字符串），请求为 4 字节保留 */
    public static class SMsgAVIoctrlGet4GSimInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 读设备名（1105 → 1106，回复为 name[24]），请求为 4 字节保留 */
    public static class SMsgAVIoctrlGetCameraNameReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 改设备名（1107 → 1108，回复为设备保存后的 name[24]）：name[24]，UTF-8，补 0 */
    public static class SNeoCamRenameReq {
        public static byte[] parseContent(byte[] name) {
            // A name over 24 bytes is cut, possibly in the middle of a character; getString4 drops
            // such a half character when the name is read back.
            ByteBuffer buf = newBuffer(NAME_LEN);
            putFixed(buf, name, NAME_LEN);
            return buf.array();
        }
    }

    /** 改设备密码（818 → 819）：oldpasswd[32] newpasswd[32] */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            // 64 bytes, with the old password at 0-31 and the new one at 32-63; a null string
            // leaves its field zero.
            ByteBuffer buf = newBuffer(PASSWORD_LEN * 2);
            putFixed(buf, toBytes(oldPwd), PASSWORD_LEN);
            putFixed(buf, toBytes(newPwd), PASSWORD_LEN);
            return buf.array();
        }
    }

    /**
     * 读时区（0x471=1137 → 1138）。请求与回复同为 276 字节的时区结构，请求只填 cbSize。
     */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            // The read request has cbSize 276 and every other field zero, including the empty time
            // string.
            return SMsgAVIoctrlTimeZoneExt.parseContent(TIMEZONE_SIZE, 0, 0, null, 0, 0);
        }
    }

    /**
     * 设时区（1139 → 1140），276 字节：cbSize(int) nIsSupportTimeZone(int) nGMTDiff(int，小时)
     * szTimeZoneString[256]（"yyyy-MM-dd;HH:mm:ss"） utcTime(int，秒) minutes(int，半时区的分钟)。
     */
    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZoneString, long utcSeconds, int minutes) {
            // 4 + 4 + 4 + 256 + 4 + 4 = 276 bytes, which equals TIMEZONE_SIZE.
            ByteBuffer buf = newBuffer(TIMEZONE_SIZE);
            buf.putInt(cbSize);
            buf.putInt(isSupportTimeZone);
            buf.putInt(gmtDiff);
            putFixed(buf, timeZoneString, TIMEZONE_STRING_LEN);
            // The cast keeps only the low 32 bits of utcSeconds.
            buf.putInt((int) utcSeconds);
            buf.putInt(minutes);
            return buf.array();
        }
    }

    // ------------------------------------------------------------------------------------
    // 维护：重启/复位、格式化、升级
    // ------------------------------------------------------------------------------------

    /** 重启/恢复出厂（33044 → 33045）：type(int，0 重启 1 复位) reserved(4) */
    public static class SMsgAVIoctrlSetResetReq {
        public static byte[] parseContent(int type) {
            return intWithReserved(type);
        }
    }

    /** 格式化存储卡（896 → 897）：storage(int) reserved(4) */
    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return intWithReserved(storage);
        }
    }

    /** 固件升级（33046 → 33047）：type(int) reserved(4) */
    public static class SMsgAVIoctrlUpgradeReq {
        public static byte[] parseContent(int type) {
            return intWithReserved(type);
        }
    }

    // ------------------------------------------------------------------------------------
    // 画面、OSD、隐私、音量、跟踪
    // ------------------------------------------------------------------------------------

    /** 读画面翻转（882 → 883）：channel(int) reserved(4) */
    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设画面翻转（880 → 881）：channel(int) mode(1，0 正常 3 翻转+镜像) reserved(3) */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            // channel at bytes 0-3, mode at byte 4, and bytes 5-7 zero.
            ByteBuffer buf = newBuffer(8);
            buf.putInt(channel);
            buf.put(mode);
            return buf.array();
        }
    }

    /** 读隐私模式（33288 → 33289）：channel(int) reserved(4) */
    public static class SMsgAVIoctrlGetPrivacyModeReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设隐私模式（33290 → 33291）：channel(int，0) status(int，1 开 0 关) */
    public static class SMsgAVIoctrlSetPrivacyModeReq {
        public static byte[] createBuff(int status) {
            ByteBuffer buf = newBuffer(8);
            // The channel is fixed at 0; only status comes from the caller.
            buf.putInt(0);
            buf.putInt(status);
            return buf.array();
        }
    }

    /** 读 OSD（33334 → 33335），请求为 4 字节保留 */
    public static class SMsgAVIoctrlGetOSDReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 设 OSD（33336 → 33337），36 字节：name[32] show(1) position(1) fontsize(1) reserved(1) */
    public static class SMsgAVIoctrlSetOSDNameReq {
        public static byte[] parseContent(byte[] name, byte show, byte position, byte fontSize) {
            // 32 + 4 = 36 bytes: bytes 32-34 are show, position and font size, and byte 35 stays
            // zero.
            ByteBuffer buf = newBuffer(OSD_NAME_LEN + 4);
            putFixed(buf, name, OSD_NAME_LEN);
            buf.put(show);
            buf.put(position);
            buf.put(fontSize);
            return buf.array();
        }
    }

    /** 读音量（33048 → 33049），请求为 4 字节保留 */
    public static class SMsgAVIoctrlGetVolumeReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 设音量（33050 → 33051）：ain(int，麦克风 0-100) aout(int，喇叭 0-100) */
    public static class SMsgAVIoctrlSetVolumeReq {
        public static byte[] parseContent(int ain, int aout) {
            ByteBuffer buf = newBuffer(8);
            buf.putInt(ain);
            buf.putInt(aout);
            return buf.array();
        }
    }

    /** 读人形跟踪开关（33146 → 33147）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetFlowMotionStatusReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设人形跟踪开关（33148 → 33149）：status(int，1 开 0 关) reserved(4) */
    public static class SMsgIoctrlSetFlowMotionStatusReq {
        public static byte[] createBuff(int status) {
            return intWithReserved(status);
        }
    }

    /** 云台（4097 → 4097，回复 [0] 子命令 [2] 预置位 [6] 结果）：control speed point limit aux channel reserved(2)，各 1 字节 */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] createBuff(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            // Six one-byte fields in order, then two zero bytes.
            ByteBuffer buf = newBuffer(8);
            buf.put(control);
            buf.put(speed);
            buf.put(point);
            buf.put(limit);
            buf.put(aux);
            buf.put(channel);
            return buf.array();
        }
    }

    /** 设自动跟踪/移动侦测灵敏度（804 → 805）：channel(int) sensitivity(int，0 关) */
    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] createBuff(int channel, int sensitivity) {
            ByteBuffer buf = newBuffer(8);
            buf.putInt(channel);
            buf.putInt(sensitivity);
            return buf.array();
        }
    }

    /** 读自动跟踪/移动侦测（806 → 807 channel(int) sensitivity(int)）：channel(int) reserved(4) */
    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 读画面效果（33032 → 33033 channel hue brightness contrast saturation，各 int，-50..50）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetVideoEffectReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设画面效果（33034 → 33035）：hue brightness contrast saturation（各 int，-50..50，100 表示不变） */
    public static class SMsgIoctrlSetVideoEffectReq {
        public static byte[] createBuff(int hue, int brightness, int contrast, int saturation) {
            // 16 bytes in the order hue, brightness, contrast, saturation, with no channel field.
            ByteBuffer buf = newBuffer(16);
            buf.putInt(hue);
            buf.putInt(brightness);
            buf.putInt(contrast);
            buf.putInt(saturation);
            return buf.array();
        }
    }

    /** 读状态灯（33116 → 33117 status(int，1 亮)）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetLedStatusReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设状态灯（33118 → 33119）：status(int，1 亮 0 灭) reserved(4) */
    public static class SMsgIoctrlSetLedStatusReq {
        public static byte[] createBuff(int status) {
            return intWithReserved(status);
        }
    }

    /** 读人形侦测（33280 → 33281 channel(int) status(int)）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetHumanDetectReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 设人形侦测（33282 → 33283）：status(int，2 开 0 关) reserved(4) */
    public static class SMsgIoctrlSetHumanDetectReq {
        public static byte[] createBuff(int status) {
            return intWithReserved(status);
        }
    }

    /** 手动报警/警笛（33300 → 33301）：status(int，1 响 0 停) reserved(4) */
    public static class SMsgIoctrlSetManualAlarmReq {
        public static byte[] createBuff(int status) {
            return intWithReserved(status);
        }
    }

    /** 购买云存储/AI 套餐后通知设备重新读取云状态（33144）：channel(int) plantype(int，0 云存储 1 AI) */
    public static class SMsgIoctrlGetCloudStatusReq {
        public static byte[] createBuff(int channel, int plantype) {
            // Unlike most setters here, this one carries a channel and a plan type rather than a
            // reserved word.
            ByteBuffer buf = newBuffer(8);
            buf.putInt(channel);
            buf.putInt(plantype);
            return buf.array();
        }
    }

    // ------------------------------------------------------------------------------------
    // 网络
    // ------------------------------------------------------------------------------------

    /** 列出设备搜到的 Wi-Fi（832 → 833），请求为 4 字节保留 */
    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 让设备连接 Wi-Fi（834 → 835），76 字节：ssid[32] password[32] mode(1) enctype(1) reserved(10) */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            // 32 + 32 + 12 = 76 bytes: mode at byte 64, enctype at 65, and bytes 66-75 zero.
            ByteBuffer buf = newBuffer(SSID_LEN + WIFI_PASSWORD_LEN + 12);
            putFixed(buf, ssid, SSID_LEN);
            putFixed(buf, password, WIFI_PASSWORD_LEN);
            buf.put(mode);
            buf.put(enctype);
            return buf.array();
        }
    }

    /** 读网络类型（33128 → 33129）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetNetworkInfoReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    // ------------------------------------------------------------------------------------
    // 录像模式、定时计划
    // ------------------------------------------------------------------------------------

    /** 读录像模式（786 → 787）：channel(int) planflag(1，1 表示支持定时计划) reserved(3) */
    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel, byte planflag) {
            // planflag at byte 4, and bytes 5-7 zero.
            ByteBuffer buf = newBuffer(8);
            buf.putInt(channel);
            buf.put(planflag);
            return buf.array();
        }
    }

    /**
     * 设录像模式（784 → 785），12 字节：channel(int) recordType(int，0 关 1 全天 2 报警 3 计划)
     * planflag(1) reserved(3)。
     */
    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContentNew(int channel, int recordType, byte planflag) {
            // planflag at byte 8, and bytes 9-11 zero.
            ByteBuffer buf = newBuffer(12);
            buf.putInt(channel);
            buf.putInt(recordType);
            buf.put(planflag);
            return buf.array();
        }
    }

    /** 设报警录像时长（33306 → 33307）：seconds(int) reserved(4) */
    public static class SMsgAVIoctrlSetRecordTimeReq {
        public static byte[] createBuff(int seconds) {
            return intWithReserved(seconds);
        }
    }

    /** 读定时计划（33138 → 33139）：channel(int) reserved(4) */
    public static class SMsgIoctrlGetTimerPlanReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    /** 添加/修改定时计划（33140 → 33141），12 字节：channel(int，0) stTimerPlan(8) */
    public static class SMsgIoctrlAddTimerPlanReq {
        public static byte[] createBuff(byte index, byte starthour, byte startminute, byte endhour, byte endminute) {
            ByteBuffer buf = newBuffer(4 + stTimerPlan.getTotalSize());
            // The channel is fixed at 0, followed by the 8-byte plan from stTimerPlan.toBytes, 12
            // bytes in all.
            buf.putInt(0);
            buf.put(stTimerPlan.toBytes(index, starthour, startminute, endhour, endminute));
            return buf.array();
        }
    }

    /** 删除定时计划（33142 → 33143），布局同添加 */
    public static class SMsgIoctrlDelTimerPlanReq {
        public static byte[] createBuff(byte index, byte starthour, byte startminute, byte endhour, byte endminute) {
            ByteBuffer buf = newBuffer(4 + stTimerPlan.getTotalSize());
            // Builds the same bytes as SMsgIoctrlAddTimerPlanReq for the same arguments.
            buf.putInt(0);
            buf.put(stTimerPlan.toBytes(index, starthour, startminute, endhour, endminute));
            return buf.array();
        }
    }

    // ------------------------------------------------------------------------------------
    // 存储卡录像：月历、事件列表、回放、下载
    // ------------------------------------------------------------------------------------

    /**
     * 读一个月里每天是否有录像（1287 → 1288），16 字节：
     * channel(int) year(int) month(int，1-12) type(int，事件类型，0/1 为全部)。
     */
    public static class SIoctrlGetEverydayExistedRecordFlagReq {
        public static byte[] createBuff(int type, int year, int month, int channel) {
            // Written in the order channel, year, month, type, which differs from the parameter
            // order, where type comes first.
            ByteBuffer buf = newBuffer(16);
            buf.putInt(channel);
            buf.putInt(year);
            buf.putInt(month);
            buf.putInt(type);
            return buf.array();
        }
    }

    /**
     * 查询一个时间段的录像事件（792 → 793），24 字节：channel(int) startTime(STimeDay 8)
     * endTime(STimeDay 8) event(1) status(1) reserved(2)。时间由毫秒按默认时区换成钟面时间。
     */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startMillis, long endMillis, byte event, byte status) {
            // 4 + 8 + 8 + 1 + 1 = 22 bytes are written, and the last 2 of 24 stay zero. Each bound
            // goes through STimeDay(long), so the device receives local clock fields, not epoch
            // seconds.
            ByteBuffer buf = newBuffer(24);
            buf.putInt(channel);
            buf.put(new STimeDay(startMillis).toByteArray());
            buf.put(new STimeDay(endMillis).toByteArray());
            buf.put(event);
            buf.put(status);
            return buf.array();
        }
    }

    /**
     * 回放控制（794 → 795），24 字节：channel(int) command(int) param(int) stTimeDay(8)
     * extra(1，开始/停止时为事件类型，倍速时为倍数) reserved(3)。
     * command：0 暂停 1 停止 2 倍速 6 跳转(param 为秒) 16 开始(param 为起点秒数)。
     */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] utctime, byte extra) {
            // 4 + 4 + 4 + 8 + 1 = 21 bytes are written, and 3 stay zero. A null or shorter utctime
            // leaves the time partly or fully zero, and a longer one is cut at 8 bytes.
            ByteBuffer buf = newBuffer(24);
            buf.putInt(channel);
            buf.putInt(command);
            buf.putInt(param);
            putFixed(buf, utctime, STimeDay.getTotalSize());
            buf.put(extra);
            return buf.array();
        }

        /** 不针对某一段录像的控制（倍速）：倍数同时放在 param 和 extra，时间为空 */
        public static byte[] parseContent(int channel, int command, byte extra) {
            // For example, extra 2 gives param 2, an all-zero time, and byte 20 equal to 2.
            return parseContent(channel, command, extra, null, extra);
        }
    }

    /** 下载一段录像（33068 → 33069，回复 fileSize(int)）：channel(int) utctime(STimeDay 8) reserved(4) */
    public static class SIoctrlDownloadFileReq {
        public static byte[] createBuff(int channel, byte[] utctime) {
            // channel at bytes 0-3, time at 4-11, and bytes 12-15 zero.
            ByteBuffer buf = newBuffer(16);
            buf.putInt(channel);
            putFixed(buf, utctime, STimeDay.getTotalSize());
            return buf.array();
        }
    }

    /** 停止下载（33070 → 33071）：channel(int) reserved(4) */
    public static class SIoctrlStopDownloadFileReq {
        public static byte[] createBuff(int channel) {
            return intWithReserved(channel);
        }
    }

    // ------------------------------------------------------------------------------------
    // 门铃录像（按文件名）、云端视频
    // ------------------------------------------------------------------------------------

    /** 门铃录像文件清单（33310 → 33311 status(1) reserved(3) 文本，每行一个文件名）：fileName[64] */
    public static class SMsgIoctrlGetDoorbellRecordListReq {
        public static byte[] createBuff(byte[] fileName) {
            // A name over 64 bytes is cut, and a shorter one is zero-padded.
            ByteBuffer buf = newBuffer(64);
            putFixed(buf, fileName, 64);
            return buf.array();
        }
    }

    /**
     * 门铃按文件回放（33312 → 33313 [0] 命令回显 [1] 结果）：command(1，16 开始 18 停止) reserved(3)
     * time[32]（日期目录，如 "2026-01-02/"） file[64]（不带扩展名的文件名）
     */
    public static class SMsgIoctrlDoorbellPlayReq {
        public static byte[] createBuff(byte command, byte[] time, byte[] file) {
            ByteBuffer buf = newBuffer(100);
            // command at byte 0; position(4) skips three reserved bytes, so time sits at 4-35 and
            // file at 36-99, 100 bytes in all.
            buf.put(command);
            buf.position(4);
            putFixed(buf, time, 32);
            putFixed(buf, file, 64);
            return buf.array();
        }
    }

    /** 一条按网址播放的云端视频：标题、（已签名的）地址，以及开始播放时要跳到的位置（毫秒）。 */
    public static class CloudVideoInfo {
        public String title;
        public String videoUrl;
        public long seekTime;
    }
}
