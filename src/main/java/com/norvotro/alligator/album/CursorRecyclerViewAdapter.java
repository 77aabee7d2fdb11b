package com.norvotro.alligator.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

/**
 * A list adapter over the rows of a cursor: row i is bound from the cursor moved to position i. Row ids
 * are the cursor's _id column. {@link #swapCursor} shows another cursor (null for none) and redraws.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private int mRowIdColumn;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        setHasStableIds(true);
        setCursor(cursor);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isDataValid(mCursor) || !mCursor.moveToPosition(position)) {
            throw new IllegalStateException("no cursor row at " + position);
        }
        onBindViewHolder(holder, mCursor);
    }

    @Override
    public int getItemCount() {
        return isDataValid(mCursor) ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(mCursor) || !mCursor.moveToPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return mCursor.getLong(mRowIdColumn);
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return;
        }
        setCursor(newCursor);
        notifyDataSetChanged();
    }

    private void setCursor(Cursor cursor) {
        mCursor = cursor;
        mRowIdColumn = isDataValid(cursor) ? cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID) : -1;
    }

    private static boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }
}
