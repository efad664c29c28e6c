/*
 * Static formatters that turn a duration in minutes or milliseconds into Chinese unit text or an
 * hh:mm:ss string; each one clamps out-of-range input first.
 */
package com.zalleria.library.view.wheel;

import java.util.Locale;

/**
 * 时长的显示格式
 */
public class JudgeDate {

    private JudgeDate() {
    }

    /**
     * 分钟数转成“X小时Y分钟”，不足一小时为“Y分钟”，不足一分钟按 1 分钟算。
     * 例：20 → "20分钟"，65 → "1小时5分钟"，0 → "1分钟"。
     */
    public static String getDuration(int minutes) {
        if (minutes < 1) {
            minutes = 1;
        }
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (hour == 0) {
            return minute + "分钟";
        }
        // A whole number of hours drops the minute part; for example, 120 gives "2小时".
        if (minute == 0) {
            return hour + "小时";
        }
        return hour + "小时" + minute + "分钟";
    }

    /**
     * 毫秒数转成“X天X小时X分钟X秒”，省略前面为 0 的单位。例：3723000 → "1小时2分钟3秒"。
     */
    public static String getDurationLong(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Sub-second remainders are truncated, so 999 ms prints "0秒".
        long totalSeconds = millis / 1000;
        long day = totalSeconds / (24 * 3600);
        long hour = totalSeconds % (24 * 3600) / 3600;
        long minute = totalSeconds % 3600 / 60;
        long second = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        // Once a larger unit is shown, every smaller unit is printed even when it is zero:
        // 86400000 ms gives "1天0小时0分钟0秒".
        if (day > 0 || hour > 0) {
            sb.append(hour).append("小时");
        }
        if (day > 0 || hour > 0 || minute > 0) {
            sb.append(minute).append("分钟");
        }
        sb.append(second).append("秒");
        return sb.toString();
    }

    /**
     * 毫秒数转成用冒号分隔的“时:分:秒”，各两位。例：3723000 → "01:02:03"，0 → "00:00:00"。
     */
    public static String getDurationLongHourMinuteColon(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / 1000;
        // Hours are not split into days: 90000000 ms gives "25:00:00".
        long hour = totalSeconds / 3600;
        long minute = totalSeconds % 3600 / 60;
        long second = totalSeconds % 60;
        // A fixed locale keeps the digits the same whatever the device locale is.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }
}
