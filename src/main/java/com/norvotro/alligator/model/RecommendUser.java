package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * A recommended user: the recommendation's own id (used to mark it read or delete it), the user
 * and the reason shown under the name.
 */
public class RecommendUser implements Serializable {

    private String id;
    private User user;
    private String reason;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getReason() {
        return reason;
    }
}
