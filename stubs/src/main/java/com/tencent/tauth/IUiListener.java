// Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (not served): the listener that
// Tencent tells how a sign-in or share ended (see Tencent).
package com.tencent.tauth;

public interface IUiListener {

    /** Success; the QQ app's answer, a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
