/*
 * Gson-mapped record with from and to parties, each kept both as an id string and as a nested
 * User, plus content text and a Snap referenced both by snapId and as a nested object.
 */
package com.norvotro.alligator.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GotoExt implements Serializable {

    /**
     * fromId and from are filled independently by Gson, so nothing here keeps the id equal to
     * from.getId().
     */
    @SerializedName("from_id")
    private String fromId;

    @SerializedName("to_id")
    private String toId;

    /**
     * A 32-bit int read from the ctime key, so its largest value is 2147483647.
     */
    @SerializedName("ctime")
    private int ctime;

    @SerializedName("from")
    private User from;

    @SerializedName("id")
    private String id;

    @SerializedName("to")
    private User to;

    /**
     * Same split as from and to: snap_id and the snap object are separate keys, with no link kept
     * between them in code.
     */
    @SerializedName("snap_id")
    private String snapId;

    @SerializedName("content")
    private String content;

    @SerializedName("snap")
    private Snap snap;

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToId() {
        return toId;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public int getCtime() {
        return ctime;
    }

    public void setFrom(User from) {
        this.from = from;
    }

    public User getFrom() {
        return from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTo(User to) {
        this.to = to;
    }

    public User getTo() {
        return to;
    }

    public void setSnapId(String snapId) {
        this.snapId = snapId;
    }

    public String getSnapId() {
        return snapId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSnap(Snap snap) {
        this.snap = snap;
    }

    public Snap getSnap() {
        return snap;
    }

    /**
     * Prints the label Response and each field in single quotes; the from, to and snap values come
     * from those objects' own toString.
     */
    @Override
    public String toString() {
        return
                "Response{" +
                        "from_id = '" + fromId + '\'' +
                        ",to_id = '" + toId + '\'' +
                        ",ctime = '" + ctime + '\'' +
                        ",from = '" + from + '\'' +
                        ",_id = '" + id + '\'' +
                        ",to = '" + to + '\'' +
                        ",snap_id = '" + snapId + '\'' +
                        ",content = '" + content + '\'' +
                        ",snap = '" + snap + '\'' +
                        "}";
    }
}
