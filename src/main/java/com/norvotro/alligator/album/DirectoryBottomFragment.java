/*
 * Shows a bottom-sheet list of media albums and returns the one the user taps. getLayoutView binds
 * the views and calls initView, which reads the current album and the image-only flag from the
 * arguments and subscribes the adapter to the load task's LiveData. onLazyLoad then starts the
 * album query through LocalAlbumStore, and each delivered cursor replaces the adapter's data and
 * hides the progress bar. Tapping a row makes it current and finishes with a result Bundle, while
 * sheet scrolling moves the progress bar to stay centred in the visible area.
 */
package com.norvotro.alligator.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvotro.alligator.R;
import com.norvotro.alligator.album.entity.Album;
import com.norvotro.alligator.album.entity.MediaFilter;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

public class DirectoryBottomFragment extends BaseModelViewFragment {

    /**
     * The store and task live as long as the fragment. The task is built for album listing, so its
     * loader is an AlbumLoader, and its ID keys both the loader and the cached cursor.
     */
    private final LocalAlbumStore albumStore = new LocalAlbumStore();
    private final LocalAlbumStore.LoadTask loadTask = new LocalAlbumStore.LoadTask(true);
    @BindView(R.id.directory_recycler)
    RecyclerView directoryRecycler;
    DirectoryAdapter adapter;
    private boolean onlyImage;
    private Album mAlbum;
    @BindView(R.id.progress)
    ProgressBar progress;

    @Override
    protected View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_directory, container, false);
        // initView is called only after binding because it uses directoryRecycler and progress.
        ButterKnife.bind(this, contentView);
        initView();
        return contentView;
    }

    @Override
    public void onLazyLoad(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onLazyLoad(contentView, savedInstanceState);
        // onCreate must run before load, since load uses the LoaderManager taken from the activity
        // there. onlyImage is set in initView, so the filter chosen here depends on getLayoutView
        // having run earlier.
        albumStore.onCreate(getActivity());
        albumStore.load(loadTask.change(onlyImage ? MediaFilter.onlyImage() : MediaFilter.all()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the store's loaders and closes its cached cursors when the fragment goes away.
        albumStore.onDestroy();
    }

    private void initView() {
        directoryRecycler.setLayoutManager(new LinearLayoutManager(directoryRecycler.getContext()));
        // Starts with no cursor; rows appear once the load task publishes one.
        adapter = new DirectoryAdapter(getContext(), null);
        directoryRecycler.setAdapter(adapter);

        if (getArguments() != null) {
            mAlbum = getArguments().getParcelable("album");
            onlyImage = getArguments().getBoolean("action", false);
        }

        // Without an "album" argument, the "all" album is treated as current for highlighting.
        if (mAlbum == null) {
            mAlbum = Album.all();
        }

        // The fragment is the lifecycle owner, so cursors are delivered only while it is active. A
        // cached cursor replayed by load arrives through this same path as a fresh one.
        loadTask.observable.observe(this, cursor -> {
            adapter.swapCursor(cursor);
            progress.setVisibility(View.GONE);
        });
    }

    @OnClick(R.id.btn_close)
    public void onClick(View v) {
        finish();
    }

    private class DirectoryAdapter extends CursorRecyclerViewAdapter<ViewHolder> {

        public DirectoryAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
            // Each row is parsed from the cursor at its current position.
            Album album = Album.valueOf(cursor);
            final TextView name = holder.get(R.id.item_name);
            name.setText(album.getDisplayName(DirectoryBottomFragment.this.getContext()));
            final TextView count = holder.get(R.id.item_count);
            final ImageView check = holder.get(R.id.item_check);
            // The highlighted row is the one whose Album equals the current mAlbum.
            boolean isChecked = mAlbum.equals(album);
            // Prefixing an empty string passes text, not a number that setText(int) would take as
            // a resource id.
            count.setText("" + album.getCount());
            if (isChecked) {
                name.setTextColor(ResUtils.getColor(R.color.color_album_dir_check));
                count.setTextColor(ResUtils.getColor(R.color.color_album_dir_check));
                Drawable mutate = ResUtils.getDrawable(R.drawable.ic_album_dir);
                mutate.setTintList(ResUtils.getTintList(R.color.color_album_dir_check));
                // setCompoundDrawables draws a drawable at its bounds, so the bounds are first set
                // to its intrinsic size.
                mutate.setBounds(0, 0, mutate.getIntrinsicWidth(), mutate.getIntrinsicHeight());
                name.setCompoundDrawables(mutate, null, null, null);
                check.setImageDrawable(ResUtils.getDrawable(R.drawable.ic_dir_check));
            } else {
                name.setTextColor(ResUtils.getColor(R.color.color_album_dir_unckeck));
                count.setTextColor(ResUtils.getColor(R.color.color_album_dir_unckeck));
                Drawable mutate = ResUtils.getDrawable(R.drawable.ic_album_dir);
                mutate.setTintList(ResUtils.getTintList(R.color.color_album_dir_unckeck));
                mutate.setBounds(0, 0, mutate.getIntrinsicWidth(), mutate.getIntrinsicHeight());
                name.setCompoundDrawables(mutate, null, null, null);
                // Unchecked rows clear the check image so a recycled holder doesn't keep an old
                // mark.
                check.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> onSelectItem(album));
        }
    }

    private void onSelectItem(Album album) {
        final Bundle result = new Bundle();
        mAlbum = album;
        // The result always carries "action" ACTION_CHANGE_DIRECTORY together with the chosen
        // album.
        result.putInt("action", AlbumBottomFragment.ACTION_CHANGE_DIRECTORY);
        result.putParcelable("album", album);
        finishWithResult(result);
    }

    @Override
    protected void onBottomScrollOffset(float scrollOffset) {
        offsetProgress(scrollOffset);
    }

    /**
     * For non-negative offsets, the bar's top margin moves linearly from the centre of the default
     * sheet height (offset 0) to the centre of the full view height (offset 1), each centre lifted
     * by 5dp. Example with view height 1000, default height 600, a 40px bar and 5dp as 10px: the
     * centres are 470 and 270 and the span is 200, so offset 0.5 puts the top margin at 370.
     */
    private void offsetProgress(float offset) {

        if (offset >= 0) {
            int height = getView().getHeight();
            int progressDefaultCenter = height / 2 - progress.getHeight() / 2 - STools.dip2px(5);

            int defaultHeight = getDefaultHeight();

            int defaultCenter = defaultHeight / 2 - progress.getHeight() / 2 - STools.dip2px(5);


            int offsetHeight = progressDefaultCenter - defaultCenter;

            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.topMargin = (int) (defaultCenter + offsetHeight * offset);
            progress.setLayoutParams(layoutParams);
        } else {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight() / 2 - progress.getHeight() / 2 - STools.dip2px(5);
            progress.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getBackgroundColor() {
        return ResUtils.getColor(R.color.album_bottom_fragment_bg);
    }
}
