/*
 * Empty Model implementation that adds no state or behaviour.
 */
package com.zhihu.android.pages.app.model;

import com.zhihu.android.pages.app.contract.AppContract;

public class AppModel implements AppContract.Model {
}
