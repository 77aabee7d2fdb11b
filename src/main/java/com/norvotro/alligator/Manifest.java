/*
 * Holds the names of two custom permissions as constants inside a nested permission class.
 */
package com.norvotro.alligator;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.norvotro.alligator.permission.MIPUSH_RECEIVE";
        public static final String alligator = "getui.permission.GetuiService.com.norvotro.alligator";
    }
}
