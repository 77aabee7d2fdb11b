/*
 * Lifecycle states the pool and queues set on a download request.
 */
package com.norvotro.resdownloadv3;

public enum Status {
    RUNNING,
    PAUSED,
    READY,
    SUCCESS,
    FAIL,
    CANCEL,
    AUTOPAUSE,
}
