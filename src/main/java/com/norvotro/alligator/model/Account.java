package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * The signed-in account as AccountStore keeps it in its file: the user and the token the server
 * handed out at login.
 */
public class Account implements Serializable {

    private User data;
    private String token;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
