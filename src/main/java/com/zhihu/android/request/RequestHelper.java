/*
 * Sends form POST requests on a background thread and reports each outcome to a
 * BaseResponseCallback. A lazily created singleton holds one Request, which every PostAsyncTask
 * shares to encode parameters, open the connection, read streams and close resources.
 * doInBackground records the status code, the error text or the exception in task fields.
 * onPostExecute then uses those fields to call one callback method.
 */
package com.zhihu.android.request;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class RequestHelper {

    private final Request mRequest;

    /**
     * The JVM creates INSTANCE when getInstance first loads this holder class, and class
     * initialization runs only once.
     */
    private static class InstanceHolder {
        private static final RequestHelper INSTANCE = new RequestHelper();
    }

    public static RequestHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private RequestHelper() {
        mRequest = new Request();
    }

    public void requestPost(String api, Map<String, String> headers, Map<String, String> paramMap, BaseResponseCallback responseCallback) {
        // Each call creates a fresh task, because an AsyncTask can be executed only once.
        // AsyncTask runs onPostExecute on the main thread, so callbacks are delivered there.
        new PostAsyncTask(mRequest, api, headers, paramMap, responseCallback).execute();
    }

    static class PostAsyncTask extends AsyncTask<Void, Void, String> {

        private String mApi;
        private BaseResponseCallback mCallback;
        private Exception exception;
        private Map<String, String> mHeaders;
        /**
         * Stays 0 if an exception is thrown before a status is read.
         */
        private int responseCode;
        private String errorMessage = "";
        private Map<String, String> mParams;
        private Request mRequest;

        private PostAsyncTask(Request request, String api, Map<String, String> headers, Map<String, String> params, BaseResponseCallback requestCallback) {
            mApi = api;
            mHeaders = headers;
            mParams = params;
            mCallback = requestCallback;
            mRequest = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The body is encoded before the connection opens because its byte length is passed in
            // when the connection is created.
            byte[] postBytes = mRequest.getRequestData(mParams, "utf-8").toString().getBytes();
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            InputStream errorStream = null;
            try {
                connection = mRequest.getHttpURLConnection(postBytes.length, mApi, mHeaders);
                outputStream = connection.getOutputStream();
                outputStream.write(postBytes);
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // Returns a body only for HTTP 200. Other statuses keep their error text in
                    // errorMessage and fall through to return null.
                    return mRequest.dealResponseResult(inputStream);
                } else {
                    errorStream = connection.getErrorStream();
                    if (errorStream != null) {
                        errorMessage = mRequest.dealResponseResult(errorStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                mRequest.closeInputStream(inputStream);
                mRequest.closeInputStream(errorStream);
                mRequest.closeOutPutStream(outputStream);
                mRequest.closeHttpURLConnection(connection);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checked in this order: a non-empty body calls success, then a recorded exception
            // calls error, then a non-200 status calls failed, and a 200 with an empty body calls
            // a generic error. For example, a 404 without an error stream gives failed(404, ""),
            // and a connect failure gives error, not failed(0, "").
            if (!TextUtils.isEmpty(s)) {
                mCallback.success(s);
            } else if (exception != null) {
                mCallback.error(exception);
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                mCallback.failed(responseCode, errorMessage);
            } else {
                mCallback.error(new Exception("未知错误"));
            }
        }
    }
}
