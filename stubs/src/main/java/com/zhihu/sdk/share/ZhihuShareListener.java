// Stand-in for com.zhihu.sdk.share.ZhihuShareListener of the Zhihu share SDK (not served): how a
// share to Zhihu ended.
package com.zhihu.sdk.share;

public interface ZhihuShareListener {
    void onSuccess();

    void onError(ShareError error);

    void onCancel();
}
