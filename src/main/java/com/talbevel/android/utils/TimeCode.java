/*
 * Works out where a clock time falls between curve points spaced 10 minutes apart from sunrise.
 */
package com.talbevel.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 曲线上的点每 10 分钟一个，从日出时间起对齐
 */
public class TimeCode {

    /**
     * time 距它之前最近一个点的分钟数（0-9），点以 richuTime 对齐，均为 "HH:mm"
     */
    public static int getTimeCode(String time, String richuTime) {
        // A null sunrise or one without a colon aligns points to the hour (base 0).
        int base = richuTime == null || !richuTime.contains(":") ? 0 : minutes(richuTime);
        // Adding 10 before the second modulo keeps the result in 0-9 for times before sunrise:
        // 06:03 with sunrise 06:10 gives (363 - 370) % 10 = -7, then +10 gives 3.
        return ((minutes(time) - base) % 10 + 10) % 10;
    }

    /**
     * 按 format 解析 time，得到当天该时刻的毫秒值（解析失败为 0）
     */
    public static long initSetTime(SimpleDateFormat format, String time) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Expects two numeric parts around a colon; otherwise it throws NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    private static int minutes(String time) {
        String[] s = time.split(":");
        return Integer.parseInt(s[0].trim()) * 60 + Integer.parseInt(s[1].trim());
    }
}
