/*
 * Wraps the outcome of a repository call as data, a status code and an optional error. The
 * factories set the status: success and empty keep the given data with no error, while error
 * carries only the throwable and leaves data null.
 */
package com.norvotro.core.mvvm;

public class RepoCallEntry<T> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_ERROR = 2;

    public T data;
    public int status;
    public Throwable error;

    static <T> RepoCallEntry<T> success(T data) {
        return new RepoCallEntry<>(data, STATUS_SUCCESS, null);
    }

    static <T> RepoCallEntry<T> empty(T data) {
        return new RepoCallEntry<>(data, STATUS_EMPTY, null);
    }

    static <T> RepoCallEntry<T> error(Throwable error) {
        return new RepoCallEntry<>(null, STATUS_ERROR, error);
    }

    public RepoCallEntry(T data, int status, Throwable error) {
        this.data = data;
        this.status = status;
        this.error = error;
    }
}
