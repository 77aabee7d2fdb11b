// Stand-in for com.huawei.hms.api.Api of the Huawei Mobile Services SDK (not served): one of the
// HMS services a HuaweiApiClient can be built for.
package com.huawei.hms.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
