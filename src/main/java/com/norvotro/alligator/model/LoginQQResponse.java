/*
 * Holds the JSON reply of the SDK login started in LoginViewModel.loginByQQ, parsed there with
 * JsonUtil.fromJsonSafe and passed unchanged to the repository's loginWithQQ. Each field carries a
 * @SerializedName with the reply's key, so Java names can differ from the JSON ones.
 */
package com.norvotro.alligator.model;

import com.google.gson.annotations.SerializedName;

public class LoginQQResponse {

    /**
     * Primitive int, so a reply without ret reads as 0.
     */
    @SerializedName("ret")
    private int ret;

    /**
     * Token strings are read straight from the JSON and stay null when the key is absent, since no
     * defaults are set.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("msg")
    private String msg;

    @SerializedName("pfkey")
    private String pfkey;

    @SerializedName("pay_token")
    private String payToken;

    @SerializedName("openid")
    private String openid;

    @SerializedName("pf")
    private String pf;

    /**
     * The three cost fields are ints and, like ret, read as 0 if missing.
     */
    @SerializedName("query_authority_cost")
    private int queryAuthorityCost;

    /**
     * expires_in is kept as a String while expires_time is a long, so the two expiry fields go
     * through different Gson adapters; with Gson, a JSON number under expires_in, such as 7776000,
     * is read as the text "7776000".
     */
    @SerializedName("expires_in")
    private String expiresIn;

    @SerializedName("login_cost")
    private int loginCost;

    /**
     * A long, unlike the int cost fields, so values beyond 2147483647 still fit.
     */
    @SerializedName("expires_time")
    private long expiresTime;

    @SerializedName("authority_cost")
    private int authorityCost;



    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }

    public String getPfkey() {
        return pfkey;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPf() {
        return pf;
    }

    public void setQueryAuthorityCost(int queryAuthorityCost) {
        this.queryAuthorityCost = queryAuthorityCost;
    }

    public int getQueryAuthorityCost() {
        return queryAuthorityCost;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setLoginCost(int loginCost) {
        this.loginCost = loginCost;
    }

    public int getLoginCost() {
        return loginCost;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setAuthorityCost(int authorityCost) {
        this.authorityCost = authorityCost;
    }

    public int getAuthorityCost() {
        return authorityCost;
    }

    /**
     * Prints all twelve fields under their JSON key names, each in single quotes, inside a
     * Response label.
     */
    @Override
    public String toString() {
        return
                "Response{" +
                        "ret = '" + ret + '\'' +
                        ",access_token = '" + accessToken + '\'' +
                        ",msg = '" + msg + '\'' +
                        ",pfkey = '" + pfkey + '\'' +
                        ",pay_token = '" + payToken + '\'' +
                        ",openid = '" + openid + '\'' +
                        ",pf = '" + pf + '\'' +
                        ",query_authority_cost = '" + queryAuthorityCost + '\'' +
                        ",expires_in = '" + expiresIn + '\'' +
                        ",login_cost = '" + loginCost + '\'' +
                        ",expires_time = '" + expiresTime + '\'' +
                        ",authority_cost = '" + authorityCost + '\'' +
                        "}";
    }
}
