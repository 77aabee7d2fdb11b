// Stand-in for com.huawei.hms.api.ConnectionResult of the Huawei Mobile Services SDK (not served):
// why a HuaweiApiClient could not connect.
package com.huawei.hms.api;

public class ConnectionResult {

    /**
     * HMS Core (package com.huawei.hwid) is not on the device.
     */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
