package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * Answer of an image upload: full_url is where the server stored the picture.
 */
public class ImageInfo implements Serializable {

    private String full_url;

    public String getFull_url() {
        return full_url;
    }
}
