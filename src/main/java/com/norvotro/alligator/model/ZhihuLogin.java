package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * The third-party web sign-in result sent to the server under "zhihu" to log in or bind.
 */
public class ZhihuLogin implements Serializable {

    private String access_token;
    private String expires_in;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }
}
