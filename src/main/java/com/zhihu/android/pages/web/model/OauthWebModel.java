/*
 * An empty model: it holds no state and has no methods.
 */
package com.zhihu.android.pages.web.model;

import com.zhihu.android.pages.web.contract.OauthWebContract;

public class OauthWebModel
    implements OauthWebContract.Model {
    public OauthWebModel() {
    }
}
