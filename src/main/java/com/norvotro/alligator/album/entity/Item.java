/*
 * Wraps one media store row as an item whose identity is its content URI, built from the row id
 * under the collection that its mime type belongs to.
 */
package com.norvotro.alligator.album.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvotro.alligator.album.MimeType;

/**
 * One picture or video of the device, read from a row of AlbumMediaLoader's cursor. Two items are
 * equal when they are the same media store row.
 */
public class Item {

    private final String mimeType;
    public final Uri uri;
    public final String path;
    /**
     * Milliseconds; 0 for pictures.
     */
    public final long duration;

    /**
     * mimeType is stored before the URI is chosen because isVideo reads that field. Image types go
     * to the images collection, video types to the videos one, and anything else, null included,
     * to the files collection.
     */
    private Item(long id, String mimeType, String path, long duration) {
        this.mimeType = mimeType;
        this.path = path;
        this.duration = duration;
        Uri contentUri;
        if (MimeType.isImage(mimeType)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        // For example, id 42 with video/mp4 gives the video collection's URI ending in /42.
        this.uri = ContentUris.withAppendedId(contentUri, id);
    }

    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)));
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    @Override
    public boolean equals(Object obj) {
        // Because URIs are compared, two items are equal only when both the id and the collection
        // match.
        return obj instanceof Item && uri.equals(((Item) obj).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
