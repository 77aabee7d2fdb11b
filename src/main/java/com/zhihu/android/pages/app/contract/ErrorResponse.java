/*
 * Error holder passed through AppAuthCallback.onError; the constructors chain so that omitted
 * parts default to code 0 and empty strings.
 */
package com.zhihu.android.pages.app.contract;

public class ErrorResponse {
    /**
     * 错误信息对应的错误码
     */
    public int mErrorCode;
    /**
     * 错误信息，用于展示
     */
    public String mErrorMsg;
    /**
     * 详细错误信息（供开发人员查看）
     */
    public String mErrorMsgDetail;

    /**
     * Leaves the code at 0 and both strings null, unlike the other constructors.
     */
    public ErrorResponse(){}

    public ErrorResponse(String str) {
        this(0, str);
    }

    public ErrorResponse(int code) {
        this(code, "");
    }

    public ErrorResponse(int code, String str) {
        this(code, str, "");
    }

    public ErrorResponse(int code, String str, String detail) {
        mErrorCode = code;
        mErrorMsg = str;
        mErrorMsgDetail = detail;
    }

    /**
     * Builds a fresh message-only instance with code 0 and ignores this object's fields.
     */
    public ErrorResponse defaultErrorResponse(){
        return new ErrorResponse("似乎出了点问题");
    }
}
