package com.zhihu.android.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class NetworkUtils {

    public static final String NOT_CONNECTED = "未连接网络";

    /**
     * A copy of body that can be read while body itself stays unread.
     */
    public static ResponseBody copy(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer().clone();
        return ResponseBody.create(body.contentType(), buffer.size(), buffer);
    }

    /**
     * NOT_CONNECTED without a connection, else a text naming the network in use (its type, subtype
     * and extra info, such as the Wi-Fi name or the APN), the same for as long as it is in use.
     */
    public static String getNetworkStateText(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NOT_CONNECTED;
        }
        return info.getTypeName() + " " + info.getSubtypeName() + " " + info.getExtraInfo();
    }
}
