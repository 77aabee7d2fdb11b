// Stand-in for com.zhihu.sdk.share.ShareError of the Zhihu share SDK (not served): why a share to
// Zhihu failed.
package com.zhihu.sdk.share;

public class ShareError {
    public final String message;

    public ShareError(String message) {
        this.message = message;
    }
}
