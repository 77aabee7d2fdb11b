/*
 * Builds a media store query for the filter's kind of media, then folds its rows on the loader's
 * background thread into one summary row per bucket, behind a leading row for all media. The
 * constructor is private, so newInstance is the only way in: it picks the selection and arguments,
 * and the base CursorLoader runs the query with them. loadInBackground then closes the query
 * cursor and returns a MatrixCursor that holds only ids, names and counts.
 */
package com.norvotro.alligator.album;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.norvotro.alligator.album.entity.Album;
import com.norvotro.alligator.album.entity.MediaFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册(文件夹)加载cursor: one row per media store bucket holding media of the filter's kind, newest
 * bucket first, behind a first row for all media (id {@link Album#ALBUM_ID_ALL}). Columns are
 * bucket_id, bucket_display_name and {@link Album#COLUMN_COUNT}, as {@link Album#valueOf} reads them.
 */
public class AlbumLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String BUCKET_ID = MediaStore.Images.Media.BUCKET_ID;
    private static final String BUCKET_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
    /**
     * Only the id and bucket columns are read from each media row; the count column of COLUMNS
     * exists only in the summary cursor.
     */
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, BUCKET_ID, BUCKET_NAME};
    private static final String[] COLUMNS = {MediaStore.Files.FileColumns._ID, BUCKET_ID, BUCKET_NAME, Album.COLUMN_COUNT};
    /**
     * Newest first, so each bucket is first met at its newest item, and the LinkedHashMaps list
     * the buckets in that order.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";

    private AlbumLoader(Context context, String selection, String[] selectionArgs) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    public static CursorLoader newInstance(Context context, MediaFilter filter) {
        List<String> args = new ArrayList<>();
        String selection;
        // Any image filter narrows to MEDIA_TYPE_IMAGE. For example, only GIF yields "media_type=?
        // AND mime_type=? AND _size>0" with the arguments MEDIA_TYPE_IMAGE and image/gif, and
        // image without GIF swaps "=" for "!=".
        if (filter.isOnlyImage() || filter.isOnlyGif() || filter.isOnlyImageOutGif()) {
            selection = MEDIA_TYPE;
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            if (filter.isOnlyGif()) {
                selection += " AND " + MediaStore.MediaColumns.MIME_TYPE + "=?";
                args.add(MimeType.GIF.toString());
            } else if (filter.isOnlyImageOutGif()) {
                selection += " AND " + MediaStore.MediaColumns.MIME_TYPE + "!=?";
                args.add(MimeType.GIF.toString());
            }
        } else if (filter.isOnlyVideo()) {
            selection = MEDIA_TYPE;
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        } else if (filter.isOnlyAudio()) {
            selection = MEDIA_TYPE;
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO));
        } else {
            // With no single kind chosen, images and videos are both listed; each placeholder
            // takes one argument, in order.
            selection = "(" + MEDIA_TYPE + " OR " + MEDIA_TYPE + ")";
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // Rows of size zero are left out under every filter.
        selection += " AND " + MediaStore.MediaColumns.SIZE + ">0";
        return new AlbumLoader(context, selection, args.toArray(new String[0]));
    }

    @Override
    public Cursor loadInBackground() {
        Cursor media = super.loadInBackground();
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        int total = 0;
        if (media != null) {
            // Each row adds one to its bucket's count and to the total; a bucket's name is taken
            // from its first, newest row.
            while (media.moveToNext()) {
                String bucketId = media.getString(media.getColumnIndex(BUCKET_ID));
                if (!names.containsKey(bucketId)) {
                    names.put(bucketId, media.getString(media.getColumnIndex(BUCKET_NAME)));
                    counts.put(bucketId, 0);
                }
                counts.put(bucketId, counts.get(bucketId) + 1);
                total++;
            }
            media.close();
        }
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        // The all-media row carries ALBUM_ID_ALL in both _id and bucket_id and has no name, since
        // Album shows a string resource for it.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, Album.ALBUM_ID_ALL, null, total});
        for (Map.Entry<String, String> bucket : names.entrySet()) {
            // The bucket id also fills _id, so a cursor list adapter that reads _id as its row id
            // gets one id per bucket.
            albums.addRow(new Object[]{bucket.getKey(), bucket.getKey(), bucket.getValue(), counts.get(bucket.getKey())});
        }
        return albums;
    }

    /**
     * Because the base method is never called, the Loader does not start its forced reload here.
     */
    @Override
    public void onContentChanged() {
        // Like the media list: a change does not reload the open album list.
    }
}
