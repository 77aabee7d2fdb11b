/*
 * Immutable result of one load step, carrying status, data, error message, load kind and whether
 * more pages exist. The static factories fix fields per status: only success takes hasMore from
 * its caller, error and loading set it to true, and empty sets it to false with no data.
 */
package com.norvotro.core.mvvm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Resource<T> {
    @NonNull
    public final LoadType loadType;
    @NonNull
    public final Status status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    public final boolean hasMore;
    public Resource(@NonNull Status status, LoadType loadType,@Nullable T data, @Nullable String message, boolean hasMore) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.loadType = loadType;
        this.hasMore = hasMore;
    }

    public static <T> Resource<T> success(@NonNull T data,boolean hasMore,LoadType loadType) {
        return new Resource<>(Status.SUCCESS,loadType, data, null,hasMore);
    }

    public static <T> Resource<T> error(String msg, @Nullable T data,LoadType loadType) {
        // An error may still carry data, such as cached data shown alongside the message.
        return new Resource<>(Status.ERROR,loadType, data, msg,true);
    }

    public static <T> Resource<T> loading(@Nullable T data,LoadType loadType) {
        return new Resource<>(Status.LOADING,loadType, data, null,true);
    }

    public static <T> Resource<T> empty(LoadType loadType) {
        return new Resource<>(Status.EMPTY,loadType, null, null,false);
    }
}
