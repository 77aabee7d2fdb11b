// Stand-in for com.huawei.hms.support.api.push.TokenResult of the Huawei Mobile Services SDK (not
// served): the answer to HuaweiPushApi.getToken. The token itself goes to the app's PushReceiver.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
