/*
 * Outcomes of getProviderDatas: success with data, an error message, or the reason the account app
 * couldn't be queried.
 */
package com.zhihu.android.provider;

public abstract class ProviderCallback {
    public abstract void onSuccess(ProviderDataSimple providerData);

    public abstract void onError(String errMsg);


    public abstract void appIsNotInstalled();

    public abstract void appIsNotLogin();

    public abstract void signatureOrPermissionIsIllegal();


}
