/*
 * Kinds of load a task reports, copied into every Resource it emits.
 */
package com.norvotro.core.mvvm;

public enum LoadType {
    LOAD_NEW,
    LOAD_MORE,
    LOAD_PRE,
    UNKNOWN
}
