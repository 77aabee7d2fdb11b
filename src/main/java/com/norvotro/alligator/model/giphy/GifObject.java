package com.norvotro.alligator.model.giphy;

import java.io.Serializable;

/**
 * One GIF of a Giphy answer; the app only reads the URL of its original rendition.
 */
public class GifObject implements Serializable {

    private Images images;

    public Images getImages() {
        return images;
    }

    public static class Images implements Serializable {
        private Image original;

        public Image getOriginal() {
            return original;
        }
    }

    public static class Image implements Serializable {
        public String url;
    }
}
