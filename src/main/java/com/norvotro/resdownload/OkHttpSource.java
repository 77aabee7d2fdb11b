/*
 * Reads a resource over HTTP with OkHttp, starting at a byte offset, and keeps its length and MIME
 * type in a SourceInfo that is saved to SourceInfoStorage after each successful open. open must be
 * called before read; it sends a GET with a Range header and, if the server ignores the range,
 * skips the leading bytes itself. length and getMime fall back to fetchContentInfo, a separate
 * request used only for its headers, when their value is still unknown. close cancels the call
 * made by open.
 */
package com.norvotro.resdownload;

import android.text.TextUtils;

import com.danikula.videocache.SourceInfo;
import com.danikula.videocache.sourcestorage.SourceInfoStorage;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

class OkHttpSource implements Source {

    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT = 10 * 1000;
    /**
     * Replaced, never mutated, whenever new metadata arrives.
     */
    private SourceInfo sourceInfo;
    private Call call;
    private BufferedInputStream inputStream;
    private final SourceInfoStorage sourceInfoStorage;

    public OkHttpSource(String url, SourceInfoStorage sourceInfoStorage) {
        this.sourceInfoStorage = sourceInfoStorage;
        SourceInfo sourceInfo = sourceInfoStorage.get(url);
        // Integer.MIN_VALUE 表示长度未知
        this.sourceInfo = sourceInfo == null ?
                new SourceInfo(url, Integer.MIN_VALUE, AgDownloadUtils.getSupposablyMime(url)) :
                sourceInfo;
    }

    /**
     * Copies the metadata and storage only; the new instance has no call or stream, so open must
     * run before read.
     */
    public OkHttpSource(OkHttpSource source) {
        this.sourceInfo = source.sourceInfo;
        this.sourceInfoStorage = source.sourceInfoStorage;
    }

    @Override
    public void open(long offset) throws AgDownloadException {
        try {
            call = openConnection(offset);
            Response response = call.execute();
            if (!response.isSuccessful()) {
                // Closing the body releases the connection before the failure is thrown.
                response.body().close();
                throw new AgDownloadException("Error opening " + sourceInfo.url + ": response code " + response.code());
            }
            inputStream = new BufferedInputStream(response.body().byteStream(), DEFAULT_BUFFER_SIZE);
            int responseCode = response.code();
            // A 200 reply to a range request carries the whole resource, so offset bytes are
            // skipped by hand; for offset 4,096 skip may return 3,000 and then 1,096, and a return
            // of 0 or less ends in an exception rather than looping forever.
            if (offset > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                long skipped = 0;
                while (skipped < offset) {
                    long n = inputStream.skip(offset - skipped);
                    if (n <= 0) {
                        throw new AgDownloadException("Source " + sourceInfo.url + " ended before offset " + offset);
                    }
                    skipped += n;
                }
            }
            long length = readSourceAvailableBytes(response, offset, responseCode);
            String mime = response.body().contentType() == null ? sourceInfo.mime : response.body().contentType().toString();
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceInfoStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            throw new AgDownloadException(e);
        }
    }

    private long readSourceAvailableBytes(Response response, long offset, int responseCode) throws IOException {
        long contentLength = response.body().contentLength();
        // Returns the total resource length: for 200 the body length itself; for 206 the remaining
        // bytes plus offset, e.g. 9,000 bytes from offset 1,000 gives 10,000; a negative, unknown
        // length stays negative; any other code keeps the stored length.
        return responseCode == HttpURLConnection.HTTP_OK ? contentLength
                : responseCode == HttpURLConnection.HTTP_PARTIAL ? (contentLength < 0 ? contentLength : contentLength + offset) : sourceInfo.length;
    }

    @Override
    public long length() throws AgDownloadException {
        // Only the MIN_VALUE marker triggers a fetch; a stored -1 from a response without a length
        // is returned as is, and DownLoadTask treats any negative value as unknown.
        if (sourceInfo.length == Integer.MIN_VALUE) {
            fetchContentInfo();
        }
        return sourceInfo.length;
    }

    private void fetchContentInfo() {
        Call call = null;
        InputStream inputStream = null;
        try {
            long length;
            // Requests from byte 0 just to read the headers; finally closes the body stream and
            // cancels the call without consuming the data.
            call = openConnection(0);
            Response response = call.execute();
            length = response.body().contentLength();
            String mime = response.body().contentType() == null ? sourceInfo.mime : response.body().contentType().toString();
            inputStream = response.body().byteStream();
            sourceInfo = new SourceInfo(sourceInfo.url, length, mime);
            sourceInfoStorage.put(sourceInfo.url, sourceInfo);
        } catch (IOException e) {
            // 获取失败时保留原有信息
        } finally {
            AgDownloadUtils.close(inputStream);
            if (call != null) {
                call.cancel();
            }
        }

    }

    private Call openConnection(long offset) {
        // Each request builds its own client with 10-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(sourceInfo.url)
                .header("Range", "bytes=" + offset + "-")
                .get()
                .build();
        okHttpClient.setConnectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        return okHttpClient.newCall(request);
    }

    @Override
    public int read(byte[] buffer) throws AgDownloadException {
        if (inputStream == null) {
            throw new AgDownloadException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            // Returns -1 at end of stream, which ends DownLoadTask's read loop.
            return inputStream.read(buffer, 0, buffer.length);
        } catch (InterruptedIOException e) {
            throw new AgDownloadException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            throw new AgDownloadException("Error reading data from " + sourceInfo.url, e);
        }
    }

    @Override
    public void close() throws AgDownloadException {
        if (call != null) {
            // Cancelling the call aborts the request made by open.
            call.cancel();
        }
    }

    @Override
    public synchronized String getMime() {
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo();
        }
        return sourceInfo.mime;
    }

}
