// Stand-in for com.zhihu.android.cloudid.utils.IDResultInterface of the zhihu cloud-id SDK (not
// served): the answer of CloudIDHelper.getNotUpdateCloudId.
package com.zhihu.android.cloudid.utils;

public interface IDResultInterface {

    /**
     * The device has a cloud id.
     */
    void onCloudIDExist(String cloudId);

    /**
     * The device has no cloud id.
     */
    void onCloudIDNotExist();
}
