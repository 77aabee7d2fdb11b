/*
 * Carries the details of a snap being published: media type, local video path and remote URL,
 * thumbnail, duration, ptime_ms, image info, meta, caption and bgm_id. It has only accessors and
 * toString. Because it is Serializable, image_info and meta must also be Serializable whenever
 * they are non-null, or Java serialization of the whole object fails.
 */
package com.norvotro.alligator.model;

import java.io.Serializable;

public class PublishSnapInfo implements Serializable {

    /**
     * A free-form string here; Snap defines "image" and "video" for its field of the same name,
     * but nothing in this class checks the value.
     */
    private String type;
    private String bgm_id;
    private long duration;
    private String thumbnail;
    private String video_path;
    private String res_url;
    private long ptime_ms;
    private ImageInfo image_info;
    private SnapMeta meta;

    private String caption;

    public String getType() {
        return type;
    }

    public String getBgm_id() {
        return bgm_id;
    }

    public void setBgm_id(String bgm_id) {
        this.bgm_id = bgm_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getRes_url() {
        return res_url;
    }

    public void setRes_url(String res_url) {
        this.res_url = res_url;
    }

    public long getPtime_ms() {
        return ptime_ms;
    }

    public void setPtime_ms(long ptime_ms) {
        this.ptime_ms = ptime_ms;
    }

    public ImageInfo getImage_info() {
        return image_info;
    }

    public void setImage_info(ImageInfo image_info) {
        this.image_info = image_info;
    }

    public SnapMeta getMeta() {
        return meta;
    }

    public void setMeta(SnapMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        // bgm_id, meta and caption are left out; image_info is printed unquoted through its own
        // toString.
        return "PublishSnapInfo{" +
                "type='" + type + '\'' +
                ", duration='" + duration + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", video_path='" + video_path + '\'' +
                ", res_url='" + res_url + '\'' +
                ", ptime_ms='" + ptime_ms + '\'' +
                ", image_info=" + image_info +
                "}";
    }
}
