package com.norvotro.alligator.album.entity;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.norvotro.alligator.R;

/**
 * A media store bucket (a folder of pictures and videos), or the album of all media. It is read
 * from a row of the album list cursor, whose columns are bucket_id, bucket_display_name and
 * COLUMN_COUNT; the row of all media has the id ALBUM_ID_ALL. Two albums are equal when their ids
 * are.
 */
public class Album implements Parcelable {

    public static final String ALBUM_ID_ALL = "-1";
    public static final String COLUMN_COUNT = "count";

    private final String id;
    private final String displayName;
    private final long count;

    private Album(String id, String displayName, long count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    public static Album all() {
        return new Album(ALBUM_ID_ALL, null, 0);
    }

    public static Album valueOf(Cursor cursor) {
        return new Album(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    public long getCount() {
        return count;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public String getDisplayName(Context context) {
        return isAll() ? context.getString(R.string.album_name_all) : displayName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Album && id.equals(((Album) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeLong(count);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source.readString(), source.readString(), source.readLong());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
