/*
 * Priority a download request is built with; NORMAL is the builder default.
 */
package com.norvotro.resdownloadv3;

public enum Priority {
    NORMAL,
    IMMEDIATE
}
