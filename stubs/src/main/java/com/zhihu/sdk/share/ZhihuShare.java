// Stand-in for com.zhihu.sdk.share.ZhihuShare of the Zhihu share SDK (not served): hands a Pin to
// Zhihu. There is no Zhihu app here, so a Pin is taken as shared once it has a link to share, and
// kept in shared(); one without a link fails, as the SDK would refuse it.
package com.zhihu.sdk.share;

import java.util.ArrayList;
import java.util.List;

public final class ZhihuShare {

    private static final List<Pin> SHARED = new ArrayList<>();

    private ZhihuShare() {
    }

    public static ZhihuShare newInstance() {
        return new ZhihuShare();
    }

    /** The Pins shared to Zhihu so far, in order. */
    public static List<Pin> shared() {
        return SHARED;
    }

    public void share(Pin pin, ZhihuShareListener listener) {
        if (pin.url == null || pin.url.isEmpty()) {
            listener.onError(new ShareError("没有要分享的链接"));
        } else {
            SHARED.add(pin);
            listener.onSuccess();
        }
    }
}
