/*
 * Static Android helpers: density conversion and screen size, regex checks on phone numbers and
 * names, vibration, showing and hiding the soft keyboard, splitting a list of phone numbers on
 * several separators, network and app-version queries, whole-day differences between calendars, a
 * mod-11 check-character lookup and building LayoutTransitions for a ViewGroup. Apart from the
 * showSoftInput overloads the helpers do not call each other, and each reads what it needs from
 * its arguments or the application resources.
 */
package com.norvotro.core.utils;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norvotro.core.CoreApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class STools {

    public static final int Q_ORDER_FILL_CONTACT = 0;
    public static final int Q_ORDER_FILL_PHONE = 1;


    /**
     * Converts dp to pixels with the display density, truncating toward zero: 10 dp at density
     * 2.75 gives 27.5, returned as 27.
     */
    public static int dip2px(int dpValue) {
        final float scale = CoreApplication.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Float overload with the same truncation, so 0.5 dp at density 1.5 yields 0.
     */
    public static int dip2px(float dpValue) {
        final float scale = CoreApplication.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Returns {width, height} in pixels from the given context's display metrics, width at index
     * 0.
     */
    public static int[] getScreenInfo(Context context) {
        int[] size = new int[2];
        size[0] = context.getResources().getDisplayMetrics().widthPixels;
        size[1] = context.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    /**
     * True only for exactly 11 digits starting with 1, e.g. 12345678901 matches while a 12-digit
     * string does not; spaces, dashes or a leading plus sign make it fail.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern pattern = Pattern.compile("^(1)\\d{10}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * Accepts one or more ASCII letters or digits; an empty string, spaces or non-ASCII letters
     * fail.
     */
    public static boolean letterOrNum(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Vibrates once for the given number of milliseconds; the caller must hold the VIBRATE
     * permission.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Plays an on/off pattern; with isRepeat, repeat index 1 loops from the pattern's second
     * element until cancelled, otherwise -1 plays it once.
     */
    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(Context context, final long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }


    /**
     * Uses a 500 ms delay before asking for the keyboard.
     */
    public static void showSoftInput(final EditText editText) {
        showSoftInput(editText, 500);
    }

    /**
     * Focuses the field at once, then asks the input method service for the keyboard after delay
     * ms on a Handler bound to the calling thread's Looper. Without a Looper the Handler
     * constructor throws, which is caught and only printed. Errors in the delayed request are
     * swallowed, so a failure to show the keyboard is silent.
     */
    public static void showSoftInput(final EditText editText, long delay) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    } catch (Exception e) {
                    }
                }
            }, delay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard through the field's window token; any exception is only printed.
     */
    public static void hideSoftInput(final EditText editText) {
        try {
            InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when the input method is active and the activity has a focused view with a window
     * token; HIDE_NOT_ALWAYS leaves a keyboard open that was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    private static int[] power = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};


    /**
     * Splits a string of several phone numbers on the first separator kind found, tried in a fixed
     * order. Null or empty input yields a one-element array holding an empty string, and input
     * with none of the separators is returned as the only element.
     */
    public static String[] analysisPhone(String phoneStr) {
        String[] result = null;

        if (TextUtils.isEmpty(phoneStr)) {
            result = new String[1];
            result[0] = "";
            return result;
        }

        try {
            // The space-plus-ideographic-comma pair is tested before the plain space, since the
            // space test would also match it and leave each later number prefixed with the comma;
            // e.g. "111 、222" yields {"111", "222"}.
            if (phoneStr.contains(" 、")) {
                result = phoneStr.split(" 、");
            } else if (phoneStr.contains(" ")) {
                result = phoneStr.split(" ");
            } else if (phoneStr.contains(",")) {
                // split takes a regex, which does not matter here since none of these separators
                // are metacharacters; repeated separators give empty elements, e.g. "1,,2" gives
                // {"1", "", "2"}.
                result = phoneStr.split(",");
            } else if (phoneStr.contains("，")) {
                result = phoneStr.split("，");
            } else if (phoneStr.contains("、")) {
                result = phoneStr.split("、");
            } else {
                result = new String[1];
                result[0] = phoneStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Returns whether the active network reports itself available; a null context, no active
     * network or any exception from the lookup gives false.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean checkNetStatus(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                result = netInfo.isAvailable();
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the package's versionName, or "1.0" when the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String version = "1.0";//默认为1.0
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Same lookup as getAppVersion but for versionCode, turned into a string, with "1" when the
     * lookup throws; this one is an instance method, so it needs an STools object.
     */
    public String getAppVersionCode(Context context) {
        String version = "1";//默认为1
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Counts whole days by dividing each epoch-millisecond value, which is UTC, by 86,400,000 and
     * subtracting, so the time of day is ignored: 1.9 and 3.1 days after the epoch give days 1 and
     * 3, a difference of 2, and 23:00 to 01:00 on the next UTC day gives 1. A negative result
     * means toCal is earlier, and any exception, such as from a null calendar, returns 1.
     */
    public static int diffDay(Calendar fromCal, Calendar toCal) {
        try {
            Date fromDate = fromCal.getTime();
            Date toDate = toCal.getTime();
            long from = fromDate.getTime();
            long to = toDate.getTime();

            //转成天数
            long fromDay = from / (1000 * 60 * 60 * 24);
            long toDay = to / (1000 * 60 * 60 * 24);


            // Multiplying back by the day length and dividing again leaves toDay - fromDay; the
            // products are long because toDay and fromDay are long.
            return (int) ((toDay * 1000 * 60 * 60 * 24 - fromDay * 1000 * 60 * 60 * 24) /
                    (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            return 1;
        }

    }

    /**
     * True for one or more ASCII letters or characters from U+4E00 to U+9FA5, the main CJK
     * ideograph range; digits, spaces, punctuation and an empty string fail.
     */
    public static boolean isChineseOrLetter(String str) {
        return str.matches("^[a-zA-Z\\u4E00-\\u9FA5]+$");
    }

    /**
     * Maps sum mod 11 to a check character through a fixed table: remainder 0 gives "1", 1 gives
     * "0", 2 gives lowercase "x", and 3 through 10 give "9" down to "2". For example, sum 25
     * leaves 3 and returns "9". A negative sum leaves a negative remainder that no case matches,
     * so null is returned.
     */
    public static String getCheckCodeBySum(int sum) {
        String checkCode = null;

        switch (sum % 11) {
            case 10:
                checkCode = "2";

                break;
            case 9:
                checkCode = "3";

                break;
            case 8:
                checkCode = "4";

                break;
            case 7:
                checkCode = "5";

                break;
            case 6:
                checkCode = "6";

                break;
            case 5:
                checkCode = "7";

                break;

            case 4:
                checkCode = "8";
                break;
            case 3:
                checkCode = "9";

                break;
            case 2:
                checkCode = "x";

                break;
            case 1:
                checkCode = "0";
                break;
            case 0:
                checkCode = "1";
                break;
        }

        return checkCode;

    }

    /**
     * Builds a LayoutTransition with a duration and a start delay for each of the five transition
     * types, installs it on group and returns it for further tuning. Both the durations and the
     * delays come in the order appearing, disappearing, change-appearing, change-disappearing,
     * changing, so swapping two longs still compiles but animates the wrong case.
     */
    public static LayoutTransition setTransAnim(ViewGroup group, long appearingDuration, long disappearingDuration,
            long changeAppearingDuration, long changeDisappearingDuration, long changingDuration,
            long appearingDelay, long disappearingDelay, long changeAppearingDelay,
            long changeDisappearingDelay, long changingDelay) {
        final LayoutTransition transitioner = new LayoutTransition();
        //view 出现时的时长
        transitioner.setDuration(LayoutTransition.APPEARING, appearingDuration);
        //view 隐藏时 其他控件重新布局的时长
        transitioner.setDuration(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearingDuration);
        //view 出现时 添加动画的时长
        transitioner.setDuration(LayoutTransition.CHANGE_APPEARING, changeAppearingDuration);
        //控件自身布局变化时的时长
        transitioner.setDuration(LayoutTransition.CHANGING, changingDuration);
        //view 隐藏时的动画时间
        transitioner.setDuration(LayoutTransition.DISAPPEARING, disappearingDuration);
        transitioner.setStartDelay(LayoutTransition.APPEARING, appearingDelay);
        transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearingDelay);
        transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, changeAppearingDelay);
        transitioner.setStartDelay(LayoutTransition.CHANGING, changingDelay);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, disappearingDelay);
        group.setLayoutTransition(transitioner);
        return transitioner;
    }

    /**
     * Same as the ten-argument version but with every start delay set to 0, so all five animations
     * begin at once instead of using the nonzero default delays some types have.
     */
    public static LayoutTransition setTransAnim(ViewGroup group, long appearingDuration, long disappearingDuration,
            long changeAppearingDuration, long changeDisappearingDuration, long changingDuration) {
        final LayoutTransition transitioner = new LayoutTransition();
        //view 出现时的时长
        transitioner.setDuration(LayoutTransition.APPEARING, appearingDuration);
        //view 隐藏时 其他控件重新布局的时长
        transitioner.setDuration(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearingDuration);
        //view 出现时 添加动画的时长
        transitioner.setDuration(LayoutTransition.CHANGE_APPEARING, changeAppearingDuration);
        //控件自身布局变化时的时长
        transitioner.setDuration(LayoutTransition.CHANGING, changingDuration);
        //view 隐藏时的动画时间
        transitioner.setDuration(LayoutTransition.DISAPPEARING, disappearingDuration);
        transitioner.setStartDelay(LayoutTransition.APPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transitioner.setStartDelay(LayoutTransition.CHANGING, 0);
        transitioner.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        group.setLayoutTransition(transitioner);
        return transitioner;
    }


}
