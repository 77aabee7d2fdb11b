package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Something a notification points at: a user ("people"), a music ("bgm") or a hashtag, with the
 * picture shown for it in res_url.
 */
public class Attach implements Serializable {

    private String id;
    private String type;
    private String res_url;

    public String getId() {
        return id;
    }

    public String getRes_url() {
        return res_url;
    }

    public boolean isPeople() {
        return "people".equals(type);
    }

    public boolean isBgm() {
        return "bgm".equals(type);
    }

    public boolean isHashTag() {
        return "hashtag".equals(type);
    }
}
