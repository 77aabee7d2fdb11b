/*
 * Implements the video-cache library's SourceInfoStorage on top of SQLiteOpenHelper: one table,
 * keyed by url, holds each url's length and MIME type. get and put are synchronized on the
 * instance, and each fetches the database through getReadableDatabase or getWritableDatabase.
 */
package com.norvotro.resdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.danikula.videocache.SourceInfo;
import com.danikula.videocache.sourcestorage.SourceInfoStorage;

/**
 * Keeps each url's length and MIME type in an SQLite table, so a later download knows them before
 * it connects.
 */
class DatabaseSourceInfoStorage extends SQLiteOpenHelper implements SourceInfoStorage {
    private static final String TABLE = "SourceInfo";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_LENGTH = "length";
    private static final String COLUMN_MIME = "mime";

    DatabaseSourceInfoStorage(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, "AgDownloadSourceInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_URL + " TEXT PRIMARY KEY NOT NULL, "
                + COLUMN_LENGTH + " INTEGER, " + COLUMN_MIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized SourceInfo get(String url) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_LENGTH, COLUMN_MIME},
                COLUMN_URL + "=?", new String[]{url}, null, null, null)) {
            // Returns null when the url has no row; the columns are read in projection order, 0 =
            // length and 1 = mime.
            return cursor.moveToFirst() ? new SourceInfo(url, cursor.getLong(0), cursor.getString(1)) : null;
        }
    }

    @Override
    public synchronized void put(String url, SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        values.put(COLUMN_LENGTH, sourceInfo.length);
        values.put(COLUMN_MIME, sourceInfo.mime);
        // CONFLICT_REPLACE makes a put for a url that is already stored overwrite its row, so the
        // last write wins; the key is the url argument, not sourceInfo.url.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
