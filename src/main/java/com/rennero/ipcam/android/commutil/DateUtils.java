/*
 * Builds and reads "yyyy-MM-dd" date strings and Calendar values, and formats millisecond times,
 * using SimpleDateFormat with Locale.US so digits stay ASCII. Most getters parse through
 * ConverToDate and ConverToCalendar, so an unparsable string quietly falls back to the current
 * time. A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
 * The millisecond helpers share one private format method that picks UTC or the device zone.
 */
package com.rennero.ipcam.android.commutil;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具。日期字符串统一为 "yyyy-MM-dd"（月份从1开始），月份字符串为 "yyyy-MM"。
 */
public class DateUtils {

    private static final String FORMAT_DAY = "yyyy-MM-dd";
    private static final String FORMAT_MONTH = "yyyy-MM";
    private static final String FORMAT_DAY_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析 "yyyy-MM-dd"。宽松解析：月份或日期越界时顺延，例如 "2024-0-01" 得到 2023-12-01。
     * 无法解析时返回 null。
     */
    public static Date ConverToDate(String strDate) {
        if (strDate == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_DAY, Locale.US);
        df.setLenient(true);
        try {
            return df.parse(strDate.trim());
        } catch (ParseException e) {
            // Failure is only logged; the caller gets null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 日期字符串转 Calendar（本地时区，当天0点）。无法解析时为当前时间。
     */
    public static Calendar ConverToCalendar(String strDate) {
        Calendar cal = Calendar.getInstance();
        Date date = ConverToDate(strDate);
        if (date != null) {
            cal.setTime(date);
        }
        return cal;
    }

    /**
     * Date 转 "yyyy-MM-dd"。
     */
    public static String ConverToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_DAY, Locale.US);
        // date must not be null; SimpleDateFormat.format throws on null.
        return df.format(date);
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 今天，"yyyy-MM-dd"
     */
    public static String getCurrentDay() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_DAY, Locale.US);
        return df.format(new Date());
    }

    /**
     * 当前时间，"yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentDayTime() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_DAY_TIME, Locale.US);
        return df.format(new Date());
    }

    /**
     * 本月，"yyyy-MM"
     */
    public static String getCurrentMonth() {
        SimpleDateFormat df = new SimpleDateFormat(FORMAT_MONTH, Locale.US);
        return df.format(new Date());
    }

    /**
     * 当前小时 0-23
     */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 今天已过去的秒数 0-86399
     */
    public static int getCurrentSec() {
        Calendar cal = Calendar.getInstance();
        // Example: 13:05:09 gives 13 * 3600 + 5 * 60 + 9 = 47109.
        return cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }

    public static int getYear(String strDate) {
        // An unparsable string gives the current year, since ConverToCalendar falls back to now.
        return ConverToCalendar(strDate).get(Calendar.YEAR);
    }

    /**
     * 月份 1-12
     */
    public static int getMonth(String strDate) {
        // Calendar months are 0-based, so March is 2 internally and 3 here.
        return ConverToCalendar(strDate).get(Calendar.MONTH) + 1;
    }

    public static int getDay(String strDate) {
        return ConverToCalendar(strDate).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 日期前后移动 days 天（负数向前），返回 "yyyy-MM-dd"
     */
    public static String getDay(String strDate, int days) {
        Calendar cal = ConverToCalendar(strDate);
        // Calendar.add carries over into months and years: "2024-02-28" plus 2 gives "2024-03-01".
        cal.add(Calendar.DAY_OF_MONTH, days);
        return ConverToString(cal.getTime());
    }

    /**
     * 星期：0 周日，1 周一 … 6 周六
     */
    public static int getWeek(String strDate) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
        return ConverToCalendar(strDate).get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 星期：0 周日 … 6 周六；month 为 1-12
     */
    public static int getWeek2(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() removes the time-of-day fields taken from now, so only the year, month and day
        // set next decide the date.
        cal.clear();
        // A Calendar is lenient by default, so day 0 means the last day of the previous month:
        // getWeek2(2024, 3, 0) is taken as 29 February 2024.
        cal.set(year, month - 1, day);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 该日期所在月份的天数
     */
    public static int getThisMonthDays(String strDate) {
        // Lenient parsing moves out-of-range dates first: "2024-02-30" becomes 1 March, so this
        // returns 31.
        return ConverToCalendar(strDate).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 该日期所在月份的天数（按年月计算，与日期中的日无关）
     */
    public static int getuniqueMonthDays(String strDate) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // The string is parsed twice, once for the year and once for the month, and each parse
        // falls back to now on its own.
        cal.set(getYear(strDate), getMonth(strDate) - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 语言：中文返回 "ch"，其他返回系统语言代码（"en"、"ru"、"pt"、"es" …），取不到时为 "en"
     */
    public static String getLangue(Context context) {
        Locale locale = null;
        if (context != null && context.getResources() != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        // Used when there is no context or the configuration gives no locale.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (language == null || language.isEmpty()) {
            return "en";
        }
        // Every Chinese locale, whatever the region, maps to "ch", because getLanguage gives "zh"
        // for all of them.
        if (language.toLowerCase(Locale.US).startsWith("zh")) {
            return "ch";
        }
        // Lower-casing with Locale.US keeps the result free of locale-specific case rules.
        return language.toLowerCase(Locale.US);
    }

    private static String format(long timeMillis, boolean isUTC, String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        // Only the zone differs between modes: 0 ms with isUTC gives "1970-01-01 00:00:00", while
        // the device zone gives the local clock time of that instant.
        df.setTimeZone(isUTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return df.format(new Date(timeMillis));
    }

    /**
     * 毫秒时间 → "yyyy-MM-dd HH:mm:ss"；isUTC 为 true 时按 UTC，否则按本地时区
     */
    public static String getLocalTime1(long timeMillis, boolean isUTC) {
        return format(timeMillis, isUTC, FORMAT_DAY_TIME);
    }

    /**
     * 毫秒时间 → "yyyy-MM-dd HH:mm"
     */
    public static String getLocalTime2(long timeMillis, boolean isUTC) {
        return format(timeMillis, isUTC, "yyyy-MM-dd HH:mm");
    }

    /**
     * 毫秒时间 → "yyyy-MM-dd HH:mm:ss"（年月日时分秒）
     */
    public static String getLocalTimeymdhmc(long timeMillis, boolean isUTC) {
        // Same pattern and output as getLocalTime1.
        return format(timeMillis, isUTC, FORMAT_DAY_TIME);
    }

    /**
     * 毫秒时间 → "HH:mm:ss"
     */
    public static String getLocalTimeHourMinSec(long timeMillis, boolean isUTC) {
        return format(timeMillis, isUTC, "HH:mm:ss");
    }
}
