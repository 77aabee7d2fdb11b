/*
 * Holds a media-type selection built by static factories, each enabling at most one private flag,
 * plus a public scale value that can be chained onto any filter and read back through the
 * is-methods.
 */
package com.norvotro.alligator.album.entity;

public class MediaFilter {
    /**
     * Every flag starts false, so a filter from all() answers false to every is-method.
     */
    private boolean onlyImage = false;
    private boolean onlyVideo = false;
    private boolean onlyGif = false;
    private boolean onlyImageOutGif = false;
    private boolean onlyAudio = false;

    /**
     * Stays -1 unless filterScale() is called; being public, it can also be assigned directly.
     */
    public float filterScale = -1;

    public static MediaFilter all() {
        return new MediaFilter();
    }

    public static MediaFilter onlyImage() {
        MediaFilter filter = new MediaFilter();
        filter.onlyImage = true;
        return filter;
    }

    public static MediaFilter onlyVideo() {
        MediaFilter filter = new MediaFilter();
        filter.onlyVideo = true;
        return filter;
    }

    public static MediaFilter onlyGif() {
        MediaFilter filter = new MediaFilter();
        filter.onlyGif = true;
        return filter;
    }

    public static MediaFilter onlyImageOutGif() {
        MediaFilter filter = new MediaFilter();
        filter.onlyImageOutGif = true;
        return filter;
    }


    public static MediaFilter onlyAudio() {
        MediaFilter filter = new MediaFilter();
        filter.onlyAudio = true;
        return filter;
    }

    /**
     * Changes this instance and returns it, so it chains after a factory, e.g.
     * onlyVideo().filterScale(0.5f).
     */
    public MediaFilter filterScale(float filterScale) {
        this.filterScale = filterScale;
        return this;
    }

    public boolean isOnlyGif() {
        return onlyGif;
    }

    public boolean isOnlyImage() {
        return onlyImage;
    }

    public boolean isOnlyImageOutGif() {
        return onlyImageOutGif;
    }

    public boolean isOnlyVideo() {
        return onlyVideo;
    }

    public boolean isOnlyAudio() {
        return onlyAudio;
    }
}
