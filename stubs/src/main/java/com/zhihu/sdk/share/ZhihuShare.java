// Stand-in for com.zhihu.sdk.share.ZhihuShare of the Zhihu share SDK (not served): hands a Pin to
// Zhihu. There is no Zhihu app here, so a Pin is taken as shared once it has a link to share; one
// without a link fails, as the SDK would refuse it.
package com.zhihu.sdk.share;

public final class ZhihuShare {

    private ZhihuShare() {
    }

    public static ZhihuShare newInstance() {
        return new ZhihuShare();
    }

    public void share(Pin pin, ZhihuShareListener listener) {
        if (pin.url == null || pin.url.isEmpty()) {
            listener.onError(new ShareError("没有要分享的链接"));
        } else {
            listener.onSuccess();
        }
    }
}
