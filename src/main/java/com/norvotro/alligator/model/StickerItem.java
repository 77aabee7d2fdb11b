package com.norvotro.alligator.model;

import com.norvotro.alligator.album.MimeType;
import com.norvotro.alligator.framework.widget.recyclerview.entity.SectionEntity;

import java.io.Serializable;

/**
 * A saved or new sticker. type is "local" (a sticker shipped with the app, found by id) or
 * "remote" (res_url); content_type is its mime string ("image/gif", "image/png").
 * <p>
 * The "mine" list also holds section rows that exist only on the client: headers (isHeader, with
 * the title in header) and recently used stickers (isHistory, with the file or URL in t).
 */
public class StickerItem extends SectionEntity<String> implements Serializable {

    public transient boolean isHistory;

    private String id;
    private String type;
    private String content_type;
    private String res_url;

    public StickerItem() {
        super(null);
    }

    /**
     * A section header row.
     */
    public StickerItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    /**
     * A recently used sticker, given by the path or URL the history keeps.
     */
    public StickerItem(String t) {
        super(t);
        this.isHistory = true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getRes_url() {
        return res_url;
    }

    public void setRes_url(String res_url) {
        this.res_url = res_url;
    }

    public boolean isLocal() {
        return "local".equals(type);
    }

    public boolean isGif() {
        return MimeType.isGif(content_type);
    }
}
