/*
 * Builds and runs a MediaStore query over external files for the album screen, choosing a WHERE
 * clause and its arguments from the album and the media filter. newInstance picks one of four
 * selection strings and pairs it with an argument array whose order matches the placeholders. It
 * hands both to the private constructor, which passes them to CursorLoader with a fixed projection
 * and a newest-first order. When the filter has a positive filterScale, loadInBackground reads
 * each file's pixel bounds and copies only tall-enough images into a MatrixCursor with the same
 * columns.
 */
package com.norvotro.alligator.album;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.norvotro.alligator.album.entity.Album;
import com.norvotro.alligator.album.entity.MediaFilter;

/**
 * 媒体加载cursor
 */
public class AlbumMediaLoader extends CursorLoader {

    /**
     * Sort by capture time, newest first.
     */
    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_TAKEN + " DESC";
    /**
     * Placeholders are filled in order: image type, video type, then the bucket id. Every clause
     * also drops rows whose _size is zero.
     */
    private static final String SELECTION_ALBUM = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")" + " AND " + " bucket_id=? AND _size>0";
    /**
     * Takes one media type and then a bucket id, in that order.
     */
    private static final String SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + " bucket_id=? AND _size>0";
    private static final String SELECTION_ALL = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")" + " AND " + "_size>0";
    private static final String SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + "_size>0";
    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    /**
     * loadInBackground relies on this column order: it reads values by index 0 to 5 and builds its
     * MatrixCursor from this same array, so reordering here would shift every copied value.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DATA};

    /**
     * Argument pair for SELECTION_ALL: image type, then video type.
     */
    private final static String[] SELECTION_ALL_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    private static String[] getSelectionArgsForSingleMediaType(int mediaType) {
        return new String[]{String.valueOf(mediaType)};
    }

    private static String[] getSelectionAlbumArgs(String albumId) {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                albumId
        };
    }

    private static String[] getSelectionAlbumArgsForSingleMediaType(int mediaType, String albumId) {
        return new String[]{
                String.valueOf(mediaType),
                albumId
        };
    }

    private final MediaFilter mFilter;

    private AlbumMediaLoader(Context context, String selection, String[] selectionArgs, MediaFilter filter) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
        mFilter = filter;
    }

    /**
     * The "all" album uses no bucket clause, while other albums filter by album.getId(). Filter
     * flags are checked in order: image, then video, then audio (for "all" only). With none set,
     * the query takes both images and videos. Example: a single-album request with an image-only
     * filter yields SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE with args {image type, album id}.
     */
    public static CursorLoader newInstance(Context context, Album album, MediaFilter filter) {
        final String selection;
        final String[] selectionArgs;
        if (album.isAll()) {
            if (filter.isOnlyImage()) {
                selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
                selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (filter.isOnlyVideo()) {
                selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
                selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else if (filter.isOnlyAudio()) {
                selection = SELECTION_ALL_FOR_SINGLE_MEDIA_TYPE;
                selectionArgs = getSelectionArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            } else {
                selection = SELECTION_ALL;
                selectionArgs = SELECTION_ALL_ARGS;
            }
        } else {
            if (filter.isOnlyImage()) {
                selection = SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE;
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, album.getId());
            } else if (filter.isOnlyVideo()) {
                selection = SELECTION_ALBUM_FOR_SINGLE_MEDIA_TYPE;
                selectionArgs = getSelectionAlbumArgsForSingleMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, album.getId());
            } else {
                selection = SELECTION_ALBUM;
                selectionArgs = getSelectionAlbumArgs(album.getId());
            }
        }
        return new AlbumMediaLoader(context, selection, selectionArgs, filter);
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor result = super.loadInBackground();
        // Rows are filtered only when filterScale is positive; otherwise the provider cursor is
        // returned untouched.
        if (mFilter.filterScale > 0) {
            MatrixCursor cursor = new MatrixCursor(PROJECTION);
            while (result.moveToNext()) {
                // inJustDecodeBounds reads width and height from the file header without
                // allocating pixels. A file that can't be decoded leaves no positive size, so its
                // row is dropped.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result.getString(result.getColumnIndex(MediaStore.MediaColumns.DATA)), options);
                if (options.outWidth > 0 && options.outHeight > 0) {

                    // Width over height; a row is kept only at 0.75 or below, i.e. 3:4 or
                    // narrower. Example: 1080x1920 gives 0.5625 and is kept, 1200x1600 gives
                    // exactly 0.75 and is kept, and 1920x1080 gives about 1.78 and is dropped.
                    float percent = options.outWidth * 1.0f / options.outHeight;

                    if (percent <= 0.75f) {
                        // Values are copied as strings in projection order; duration is read as a
                        // long and turned back into text.
                        cursor.addRow(new String[]{result.getString(0), result.getString(1), result.getString(2)
                                , result.getString(3)//图片尺寸大小信息
                                , String.valueOf(result.getLong(4))
                                , result.getString(5)//图片路径
                        });
                    }
                }
            }
            // The provider cursor is closed here because only the MatrixCursor copy leaves this
            // method.
            result.close();
            return cursor;
        } else {
            return result;
        }
    }

    @Override
    public void onContentChanged() {
        // Content changes are ignored on purpose; the loaded list is not reloaded.
    }
}
