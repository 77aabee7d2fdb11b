/*
 * Holds the WeChat and QQ app ids; WXEntryActivity registers with the WeChat one.
 */
package com.norvotro.alligator.wxapi;

public class WxAPI {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
