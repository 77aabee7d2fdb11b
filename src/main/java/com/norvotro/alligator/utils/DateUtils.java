package com.norvotro.alligator.utils;

import java.util.Calendar;

/**
 * Times as the feed, messages and profile show them, in the device's time zone.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago timeMs was: "刚刚" under a minute (and for times ahead of the clock), then
     * "n分钟前", "n小时前", "n天前" up to a week, then the date ("3月5日", with the year when it is
     * not this year's).
     */
    public static String getRelativeTime(long timeMs) {
        long now = System.currentTimeMillis();
        long diff = now - timeMs;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        Calendar c = getCalendar(timeMs);
        String date = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
        if (c.get(Calendar.YEAR) != getCalendar(now).get(Calendar.YEAR)) {
            return c.get(Calendar.YEAR) + "年" + date;
        }
        return date;
    }

    public static Calendar getCalendar(long timeMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        return c;
    }

    public static boolean isSameDay(long timeMs1, long timeMs2) {
        Calendar c1 = getCalendar(timeMs1);
        Calendar c2 = getCalendar(timeMs2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
