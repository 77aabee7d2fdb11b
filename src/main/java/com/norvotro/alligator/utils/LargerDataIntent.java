package com.norvotro.alligator.utils;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands an object to the next screen in memory rather than through the intent's parcel, so it may
 * be large and arrives as the same instance, transient fields included. The intent carries only a
 * ticket under the key; the object is held until the next wrap under the same key replaces it.
 */
public class LargerDataIntent {

    private static final Map<String, Parcel> HELD = new HashMap<>();

    private static final class Parcel {
        final String ticket;
        final Object data;

        Parcel(String ticket, Object data) {
            this.ticket = ticket;
            this.data = data;
        }
    }

    public static void wrap(Intent intent, String key, Object data) {
        String ticket = UUID.randomUUID().toString();
        HELD.put(key, new Parcel(ticket, data));
        intent.putExtra(key, ticket);
    }

    /**
     * The object wrapped into this intent under key, or null when the intent has none or a later
     * wrap under the same key has replaced it. It can be taken again, e.g. by a recreated screen.
     */
    public static Object take(Intent intent, String key) {
        String ticket = intent.getStringExtra(key);
        Parcel parcel = HELD.get(key);
        if (ticket == null || parcel == null || !ticket.equals(parcel.ticket)) {
            return null;
        }
        return parcel.data;
    }
}
