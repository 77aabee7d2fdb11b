// Stand-in for com.huawei.hms.support.api.client.PendingResult of the Huawei Mobile Services SDK
// (not served): the result of an HMS request, handed to its callback once it is there.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    private R result;
    private ResultCallback<R> callback;

    public synchronized void setResultCallback(ResultCallback<R> callback) {
        this.callback = callback;
        if (result != null) {
            callback.onResult(result);
        }
    }

    /**
     * Completes the request (called by the SDK).
     */
    public synchronized void setResult(R result) {
        this.result = result;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
