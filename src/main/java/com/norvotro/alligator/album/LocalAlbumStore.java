/*
 * Runs cursor loaders for album lists or album contents and publishes each result through the
 * requesting task's LiveData. A caller binds the store to an activity with onCreate, then passes
 * LoadTask objects to load. Each task's ID registers the task, names its loader and keys a cursor
 * cache. The loader callbacks look the task up by that ID to pick the loader type and to deliver
 * and cache the finished cursor, and onDestroy tears down the loaders and closes the cached
 * cursors.
 */
package com.norvotro.alligator.album;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;

import com.norvotro.alligator.album.entity.Album;
import com.norvotro.alligator.album.entity.MediaFilter;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class LocalAlbumStore implements LoaderManager.LoaderCallbacks<Cursor> {

    private LoaderManager mLoaderManager;

    public static class LoadTask {

        /**
         * When set, load first replays the last cursor cached for this task before querying again.
         */
        private boolean needReadCache = true;

        private MediaFilter mFilter = MediaFilter.all();
        private Album mAlbum;
        private final boolean isLoadAlbum;//不是加载相册就是加载资源
        public final MutableLiveData<Cursor> observable = new MutableLiveData<>();

        private final String unique = UUID.randomUUID().toString();
        /**
         * Derived from a random UUID per task; it is the key used by both SparseArrays and the
         * LoaderManager.
         */
        final int ID = unique.hashCode();

        public LoadTask(boolean isLoadAlbum) {
            this.isLoadAlbum = isLoadAlbum;
        }

        /**
         * Returns this so the updated task can be passed straight to load.
         */
        public LoadTask change(MediaFilter filter) {
            mFilter = filter;
            return this;
        }

        public LoadTask change(MediaFilter filter, Album album) {
            mFilter = filter;
            mAlbum = album;
            return this;
        }

        /**
         * Equals ID, since both come from unique.
         */
        @Override
        public int hashCode() {
            return unique.hashCode();
        }
    }

    private final SparseArray<LoadTask> loadTaskSparseArray = new SparseArray<>();
    private final SparseArray<Cursor> cursorSparseArray = new SparseArray<>();
    private WeakReference<Context> mContext;

    /**
     * 由外界自己绑定
     *
     * @param activity
     */
    public void onCreate(FragmentActivity activity) {
        mContext = new WeakReference<>(activity);
        mLoaderManager = activity.getSupportLoaderManager();
    }

    public void load(LoadTask task) {
        // The task must be registered before initLoader or restartLoader, because onCreateLoader
        // reads it back from this array by ID.
        loadTaskSparseArray.put(task.ID, task);
        if (task.needReadCache) {
            final Cursor cursor = cursorSparseArray.get(task.ID);
            if (cursor != null) {
                task.observable.setValue(cursor);
            }
        }

        final Loader loader = mLoaderManager.getLoader(task.ID);

        // An existing loader is restarted so a changed filter or album produces a fresh query;
        // otherwise a new loader is created.
        if (loader != null) {
            mLoaderManager.restartLoader(task.ID, null, this);
        } else {
            mLoaderManager.initLoader(task.ID, null, this);
        }
    }


    public void onDestroy() {
        if (mLoaderManager != null) {
            // loaders are registered under each task's ID
            for (int i = 0; i < loadTaskSparseArray.size(); i++) {
                mLoaderManager.destroyLoader(loadTaskSparseArray.keyAt(i));
            }
            mLoaderManager = null;
        }

        for (int i = 0; i < cursorSparseArray.size(); i++) {
            final Cursor cursor = cursorSparseArray.valueAt(i);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns no loader if onCreate was never called or the activity has been collected.
        if (mContext == null || mContext.get() == null) {
            return null;
        }
        final LoadTask loadTask = loadTaskSparseArray.get(id);
        // Album-listing tasks get an AlbumLoader; others load the media of the task's album.
        if (loadTask.isLoadAlbum) {
            return AlbumLoader.newInstance(mContext.get(), loadTask.mFilter);
        } else {
            return AlbumMediaLoader.newInstance(mContext.get(), loadTask.mAlbum, loadTask.mFilter);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mContext.get() == null) {
            return;
        }
        final LoadTask loadTask = loadTaskSparseArray.get(loader.getId());

        // The cursor is published and then cached under the task ID, so a later load with
        // needReadCache can replay it at once.
        loadTask.observable.setValue(data);
        cursorSparseArray.put(loadTask.ID, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
