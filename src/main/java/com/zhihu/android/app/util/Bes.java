/*
 * Abstract deprecated base whose getAValue returns 207 while subclasses supply getValue. gS reads
 * the raw resource R.raw.tricker as GBK text and returns it whole, or null if anything fails.
 */
package com.zhihu.android.app.util;

import android.content.Context;

import com.zhihu.android.cloudid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@Deprecated
public abstract class Bes {

    // A Value
    @SuppressWarnings("all")
    private final int valueA = 207;

    protected int getAValue() {
        return 207;
    }

    protected abstract int getValue();

    protected String gS(Context context) {
        // Stays empty for an empty resource, so gS then returns "".
        StringBuffer sb = new StringBuffer("");
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.tricker);
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
            reader = new BufferedReader(inputStreamReader);
            String str = "";
            // readLine drops each line terminator, so CRLF lines become LF, and the last line
            // always ends with "\n".
            while ((str = reader.readLine()) != null) {
                sb.append(str).append("\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing resource or an unsupported charset, yields null
            // instead of partial text.
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // close.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (inputStreamReader != null)
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
