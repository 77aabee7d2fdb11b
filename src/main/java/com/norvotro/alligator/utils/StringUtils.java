/*
 * Formats durations, numbers, URLs and text for display using only static methods; the two
 * duration methods share one approach, splitting milliseconds into hours, minutes and seconds and
 * printing them with a Formatter. Inputs outside the handled ranges fall back to fixed defaults
 * rather than throwing.
 */
package com.norvotro.alligator.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

    /**
     * The "#" pattern has no fraction digits, so showNumber rounds each scaled value to a whole
     * number with DecimalFormat's default half-even rounding.
     */
    private static DecimalFormat df = new DecimalFormat("#");

    public static String stringForTime(long timeMs) {
        // Only durations above zero and below one day are formatted; zero, negative and
        // day-or-longer values all give "00:00". For example, 3725000 ms is 3725 s, which gives
        // "1:02:05", and 65000 ms gives "01:05".
        if (timeMs > 0 && timeMs < 24 * 60 * 60 * 1000) {
            int totalSeconds = (int) (timeMs / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
            if (hours > 0) {
                return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
        return "00:00";
    }

    /**
     * 截取url的统一资源标识符(URI)
     */
    public static String urlReplaceParam(String url) {
        // Null and empty input are returned unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int pos = url.indexOf("?");
        // The check is pos > 0, so a '?' at index 0 is not cut; "a/b?c=1" gives "a/b".
        if (pos > 0) {
            return url.substring(0, pos);
        }
        return url;
    }

    public static String showNumber(long number) {
        // Negative values also take this branch and are returned as plain digits.
        if (number < 1000) {
            return String.valueOf(number);
        } else if (number < 10000) {
            return String.valueOf(number);
        } else if (number < 1000000) {
            // For example, 25000 becomes 2.5, which half-even rounds to "2", followed by this
            // range's suffix.
            return df.format(number / 10000d) + "万";
        } else if (number < 10000000) {
            return df.format(number / 1000000d) + "百万";
        } else if (number < 100000000) {
            return df.format(number / 10000000d) + "千万";
        } else {
            return df.format(number / 100000000d) + "亿";
        }
    }

    public static String getDurationFormatXmXs(long timeMs) {
        // Values outside (0, one day) give "0s". For example, 3725000 ms gives "1h02m05s", 65000
        // ms gives "01m:05s" and 5000 ms gives "05s".
        if (timeMs > 0 && timeMs < 24 * 60 * 60 * 1000) {
            int totalSeconds = (int) (timeMs / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            StringBuilder stringBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
            if (hours > 0) {
                return mFormatter.format("%dh%02dm%02ds", hours, minutes, seconds).toString();
            } else if (minutes > 0) {
                return mFormatter.format("%02dm:%02ds", minutes, seconds).toString();
            } else {
                return mFormatter.format("%02ds", seconds).toString();
            }
        }
        return "0s";
    }

    public static String replaceNewLineChar(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        // Only '\n' is replaced, and then runs of spaces are collapsed, so "a\n\n b" becomes "a
        // b" and then "a b". Tabs and '\r' inside the text are kept.
        return src.trim().replaceAll("\n", " ").replaceAll(" +", " ");
    }

}
