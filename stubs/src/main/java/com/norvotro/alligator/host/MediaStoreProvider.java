/*
 * Stand-in for the device's media store (the "media" provider that the host gives; not part of the
 * app): it indexes the pictures and videos under external storage at each query, one bucket per folder,
 * into a SQLite table, and answers the queries on its files, images and video tables with their
 * selection and order, and opens an indexed file. Device.install registers it.
 */
package com.norvotro.alligator.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteDatabase db;
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, media_type INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT, datetaken INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // The whole table is rebuilt from the files on disk before every query, including each
        // openFile.
        index();
        List<String> path = uri.getPathSegments();
        StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        if (path.size() > 1 && path.get(1).equals("images")) {
            where.append(" AND media_type=").append(FileColumns.MEDIA_TYPE_IMAGE);
        } else if (path.size() > 1 && path.get(1).equals("video")) {
            where.append(" AND media_type=").append(FileColumns.MEDIA_TYPE_VIDEO);
        } else if (path.size() > 1 && !path.get(1).equals("file")) {
            where.append(" AND 0");
        }
        String id = path.isEmpty() ? null : path.get(path.size() - 1);
        if (id != null && id.matches("\\d+")) {
            where.append(" AND _id=").append(Long.parseLong(id));
        }
        return db.query(TABLE, projection, where.toString(), selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored in this stub, and the file always opens read-only.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Indexes the pictures and videos under external storage afresh; each file keeps its id. */
    private void index() {
        db.delete(TABLE, null, null);
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            boolean video = mime != null && mime.startsWith("video/");
            if (mime == null || !(video || mime.startsWith("image/"))) {
                continue;
            }
            String path = file.getAbsolutePath();
            Long id = ids.get(path);
            // Ids are given in the order paths are first seen and are kept for this provider's
            // life. A removed file's id is never reused.
            if (id == null) {
                id = ids.size() + 1L;
                ids.put(path, id);
            }
            ContentValues values = new ContentValues();
            values.put(FileColumns._ID, id);
            values.put(FileColumns.DATA, path);
            values.put(FileColumns.DISPLAY_NAME, file.getName());
            values.put(FileColumns.MIME_TYPE, mime);
            values.put(FileColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DURATION, video ? duration(path) : 0);
            values.put(FileColumns.MEDIA_TYPE, video ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_IMAGE);
            values.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
            values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
            db.insert(TABLE, null, values);
        }
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * In this stub insert adds nothing and gives null, unlike the device's media store, which
     * returns the new item's Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
