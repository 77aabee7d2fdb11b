package com.zhihu.android.request;

import com.norvotro.core.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP side of RequestHelper's posts: a form body, the connection, and reading and closing.
 */
class Request {

    private static final int TIMEOUT_MS = 15000;

    /**
     * The params as a form body, "name=value" pairs joined by '&', each part URL-encoded with
     * encode; a null value is sent empty.
     */
    StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer body = new StringBuffer();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                body.append(URLEncoder.encode(param.getKey(), encode)).append('=')
                        .append(URLEncoder.encode(value, encode));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(encode, e);
        }
        return body;
    }

    /** An open POST connection to api for a form body of length bytes, with these headers. */
    HttpURLConnection getHttpURLConnection(int length, String api, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        connection.setFixedLengthStreamingMode(length);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /** The whole stream as UTF-8 text. */
    String dealResponseResult(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    void closeInputStream(InputStream inputStream) {
        IOUtils.closeSilently(inputStream);
    }

    void closeOutPutStream(OutputStream outputStream) {
        IOUtils.closeSilently(outputStream);
    }

    void closeHttpURLConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
