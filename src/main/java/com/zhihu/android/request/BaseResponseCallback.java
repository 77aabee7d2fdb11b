/*
 * Receives a POST's outcome: success body, failure code and text, or exception.
 */
package com.zhihu.android.request;

interface BaseResponseCallback {

    void success(String data);

    void failed(int responseCode, String errorMessage);

    void error(Exception e);

}
