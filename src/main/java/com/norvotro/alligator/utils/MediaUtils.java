package com.norvotro.alligator.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Helpers for media file names and picked content.
 */
public class MediaUtils {

    /**
     * The suffix of the last path segment, dot included: "a/b.c/clip.MP4" gives ".MP4",
     * "a/b.c/clip" and null give "".
     */
    public static String getSuffix(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * Decided from the name alone, not the contents: true when the suffix is ".gif" in any case.
     */
    public static boolean isGif(String path) {
        return ".gif".equalsIgnoreCase(getSuffix(path));
    }

    /**
     * The file path behind a picked uri: a file uri's own path, the media store's DATA column of a
     * content uri, or for a document uri its file on primary external storage or its media store
     * row. Null when the uri leads to no file.
     */
    public static String uriToFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(typeAndId[0]) && typeAndId.length == 2
                        ? Environment.getExternalStorageDirectory() + "/" + typeAndId[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && typeAndId.length == 2) {
                return queryData(context, ContentUris.withAppendedId(mediaContentUri(typeAndId[0]),
                        Long.parseLong(typeAndId[1])));
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri);
        }
        return null;
    }

    private static Uri mediaContentUri(String type) {
        if ("image".equals(type)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    private static String queryData(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            // The provider has no DATA column.
        }
        return null;
    }
}
