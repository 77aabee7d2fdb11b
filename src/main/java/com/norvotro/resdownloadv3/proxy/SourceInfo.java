package com.norvotro.resdownloadv3.proxy;

import com.norvotro.resdownloadv3.AgDownloadManager;
import com.norvotro.resdownloadv3.GlobalConfig;
import com.norvotro.resdownloadv3.exception.AgDownloadException;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A url's full length and MIME type. They are kept beside the cache file (its name plus "si"),
 * so only the first use of a url asks the server.
 */
public class SourceInfo {
    public final long length;
    public final String mime;

    private SourceInfo(long length, String mime) {
        this.length = length;
        this.mime = mime;
    }

    public static SourceInfo create(GlobalConfig config, String url) throws AgDownloadException {
        File file = config.requestSourceInfoFile(url);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return new SourceInfo(Long.parseLong(reader.readLine()), reader.readLine());
        } catch (IOException | RuntimeException e) {
            // Not stored yet (or unreadable): ask the server.
        }
        SourceInfo info = fetch(url);
        try (Writer writer = new FileWriter(file)) {
            writer.write(info.length + "\n" + info.mime + "\n");
        } catch (IOException e) {
            // Only the shortcut for the next time is lost.
        }
        return info;
    }

    /**
     * Reads the headers of a plain GET and drops the body.
     */
    private static SourceInfo fetch(String url) throws AgDownloadException {
        try {
            Response response = AgDownloadManager.getClient()
                    .newCall(new Request.Builder().url(url).get().build()).execute();
            try {
                long length = response.body().contentLength();
                if (!response.isSuccessful() || length < 0) {
                    throw new AgDownloadException("No length for " + url + " (HTTP " + response.code() + ")");
                }
                String mime = response.header("Content-Type", "application/octet-stream");
                return new SourceInfo(length, mime);
            } finally {
                response.body().close();
            }
        } catch (IOException e) {
            throw new AgDownloadException("Error asking " + url + " for its length", e);
        }
    }
}
