// Stand-in for com.huawei.hms.support.api.client.ResultCallback of the Huawei Mobile Services SDK
// (not served): receives the result of a PendingResult.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
