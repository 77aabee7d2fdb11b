/*
 * Process-wide map from user id to the latest User seen, filled by addUser and read by
 * getNewestUser to swap in a fresher copy.
 */
package com.norvotro.alligator.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GlobalDataCache {

    public static final Map<String, User> userCache = new HashMap<>();

    /**
     * Skips null users and empty ids; a second user with the same id replaces the first.
     */
    public static void addUser(User newUser) {
        if (newUser != null && !TextUtils.isEmpty(newUser.getId()))
            userCache.put(newUser.getId(), newUser);
    }

    public static User getNewestUser(@NonNull User user) {
        User cacheUser = userCache.get(user.getId());
        return cacheUser == null ? user : cacheUser;
    }


}
