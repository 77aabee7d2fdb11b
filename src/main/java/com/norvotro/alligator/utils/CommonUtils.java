package com.norvotro.alligator.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norvotro.alligator.R;
import com.norvotro.core.CoreApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers shared by many screens.
 */
public class CommonUtils {

    /**
     * Puts text on the clipboard as plain text and toasts that it was copied. Call on the main
     * thread.
     */
    public static void copyToClipboard(String text) {
        Context context = CoreApplication.getApplication();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        UIManager.showToast(R.string.utils_copied_to_clipboard);
    }

    /**
     * Same digest as {@link AppMD5Util#getMD5(String)}.
     */
    public static String md5(String s) {
        return AppMD5Util.getMD5(s);
    }

    /**
     * count different numbers from min to max (both included) in random order, e.g.
     * randomArray(0, 5, 6) is a shuffle of 0..5. Null when the range holds fewer than count.
     */
    public static int[] randomArray(int min, int max, int count) {
        if (count > max - min + 1) {
            return null;
        }
        List<Integer> numbers = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = numbers.get(i);
        }
        return result;
    }
}
