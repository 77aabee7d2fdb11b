/*
 * Holds three public int counters; unset ones stay zero.
 */
package com.norvotro.alligator.model;

import java.io.Serializable;

public class Notification implements Serializable {

    public int active_count;

    public int count;

    public int explore_user_count;
}
