/*
 * A serializable record of a chosen music track, passed through fragment arguments and the
 * selection event. It pairs an optional online Bgm with the original file path and length, and the
 * cut file path and length. A track with a Bgm counts as a network track.
 */
package com.norvotro.alligator.edit;

import com.norvotro.alligator.model.Bgm;

import java.io.Serializable;

public class BgmWrap implements Serializable {
    public Bgm bgm;
    public String originalPath;  //原始的path
    public String pickPath;  //选取过后的path
    public long originalDuration;
    /**
     * duration is the chosen window length, while originalDuration is the full track length.
     */
    public long duration;

    BgmWrap(Bgm bgm, String originalPath, String pickPath, long originalDuration, long duration) {
        this.bgm = bgm;
        this.originalPath = originalPath;
        this.originalDuration = originalDuration;
        this.pickPath = pickPath;
        this.duration = duration;
    }

    /**
     * Only the Bgm decides this; the file paths do not.
     */
    boolean isNet() {
        return bgm != null;
    }

    public static BgmWrap create(Bgm bgm, String originalPath, String pickPath, long originalDuration, long duration) {
        return new BgmWrap(bgm, originalPath, pickPath, originalDuration, duration);
    }

    /**
     * This overload creates a local track with no Bgm, so isNet returns false for it.
     */
    public static BgmWrap create(String originalPath, String pickPath, long originalDuration, long duration) {
        return new BgmWrap(null, originalPath, pickPath, originalDuration, duration);
    }

    public static class BgmPostInfo {
        private String avatar_token;
        private String desc;
        private int duration_ms;
        private String id;
        private String name;
        private String res_url;
    }
}
