/*
 * Shows device photos and videos in a three-column grid inside a bottom panel, split into three
 * tabs: everything in the chosen album, all videos, and images whose shape matches the screen. A
 * tab tap calls tabChange, which saves the old tab's scroll anchor and clears the grid. loadData
 * then asks LocalAlbumStore to run that tab's LoadTask, and the task's observable hands a cursor
 * to setTabData, which restores the anchor and swaps the cursor into the adapter. In ADD_MEDIA
 * mode taps build a selection of up to four items with thumbnails, sent on finish; in other modes
 * one tap sends one item at once. Scroll offsets from the parent move the bottom panel, finish
 * button and spinner.
 */
package com.norvotro.alligator.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.album.entity.Album;
import com.norvotro.alligator.album.entity.Item;
import com.norvotro.alligator.album.entity.MediaFilter;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.decoration.ItemDecorationAlbumColumns;
import com.norvotro.alligator.utils.StringUtils;
import com.norvotro.alligator.utils.transform.AlbumTransformation;
import com.norvotro.alligator.view.ViewHolder;
import com.norvotro.alligator.view.bottommodel.BaseModelViewFragment;
import com.norvotro.core.utils.ResUtils;
import com.norvotro.core.utils.STools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本机相册
 */
public class AlbumBottomFragment extends BaseModelViewFragment {
    /**
     * Runs the media queries; onCreate in onLazyLoad and onDestroy tie its life to this fragment.
     */
    private final LocalAlbumStore     albumStore     = new LocalAlbumStore();
    /**
     * One task per tab, so each tab has its own observable and setTabData can drop a cursor that
     * arrives for a tab that is no longer current.
     */
    private final LocalAlbumStore.LoadTask tabOneTask   = new LocalAlbumStore.LoadTask(false);
    private final LocalAlbumStore.LoadTask tabTwoTask   = new LocalAlbumStore.LoadTask(false);
    private final LocalAlbumStore.LoadTask tabThreeTask = new LocalAlbumStore.LoadTask(false);
    /**
     * Scroll anchor per tab, keyed by tab index, written when leaving a tab and read when its data
     * next arrives.
     */
    private final SparseArray<SaveInfo> saveState = new SparseArray<>();

    /**
     * Values of the "action" int in arguments and results; 0 is also what Bundle.getInt returns
     * when the key is absent.
     */
    public static final int ACTION_CHANGE_DIRECTORY = 0;
    public static final int ACTION_ADD_STICKS       = 1;
    public static final int ACTION_ADD_MEDIA        = 2;
    private static final int TAB_ONE   = 0;
    private static final int TAB_TWO   = 1;
    private static final int TAB_THREE = 2;
    /**
     * Selection cap in ADD_MEDIA mode; reaching it masks every unselected cell.
     */
    private static final int MAX_SELECTED_SIZE = 4;

    @BindView(R.id.album_recycler)
    RecyclerView      albumRecycler;
    @BindView(R.id.bottom_panel)
    View              bottomPanel;
    @BindView(R.id.btn_show_all_text)
    TextView          btnShowAllText;
    @BindView(R.id.btn_all_video)
    TextView          btnShowVideo;
    @BindView(R.id.album_title)
    TextView          albumTitle;
    @BindView(R.id.btn_all_vertical)
    TextView          btnShowVertical;
    @BindView(R.id.btn_close)
    ImageView         btnClose;
    @BindView(R.id.btn_finish)
    View              btnFinish;
    @BindView(R.id.progress)
    View              progress;
    AlbumAdapter adapter;

    /**
     * Stays 0 when the fragment has no arguments, which matches neither ADD_STICKS nor ADD_MEDIA,
     * so taps then go to single selection with no check marks.
     */
    private int  mode     = 0;
    /**
     * Album queried by tab one; replaced by the directory picker's result.
     */
    private Album mAlbum                            = Album.all();
    /**
     * -1 means no tab yet, so the first tabChange always runs its reset and switch.
     */
    private int                         currentTab  = -1;
    /**
     * Keeps selection order, which becomes the order of the result list; contains and remove
     * depend on Item's equals.
     */
    private final List<Item>           mSelectedItems   = new ArrayList<>();
    /**
     * Thumbnail captured at tap time for each selected item, attached to its result entry.
     */
    private final HashMap<Item, Drawable> drawableHashMap= new HashMap<>();
    /**
     * Holds the layout manager state last read or written by reflection; set to null when
     * reflection fails.
     */
    private LinearLayoutManager.SavedState currentScrollState;

    /**
     * Square cell side in pixels: screen width minus 6dp of gaps, split over three columns; e.g.
     * 1080px wide at 3px per dp gives (1080 - 18) / 3 = 354.
     */
    final int itemSize = (DisplayUtils.getScreenWidth() - STools.dip2px(6)) / 3;

    @Override
    protected View getLayoutView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bottom_fragment_album, container, false);
        // Binding has to come before initView, which uses the bound views at once.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onLazyLoad(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onLazyLoad(view, savedInstanceState);
        // The store starts here, not in initView, so queries begin only on lazy load; by then
        // initView has set currentTab to TAB_ONE, which loadData reads.
        albumStore.onCreate(getActivity());
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        albumStore.onDestroy();
    }


    private void initView() {
        if (getArguments() != null) {
            // Arguments without the key fall back to ADD_MEDIA.
            mode = getArguments().getInt("action", ACTION_ADD_MEDIA);
        }
        // Sticker mode shows a close button, hides the video tab and titles the grid for photos.
        if (mode == ACTION_ADD_STICKS) {
            btnClose.setVisibility(View.VISIBLE);
            btnShowVideo.setVisibility(View.GONE);
            albumTitle.setText(R.string.select_photo);
        }
        // The finish button starts 61dp below its place and stays there until the first selection
        // slides it in.
        btnFinish.setTranslationY(STools.dip2px(61));
        albumRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // 3dp gaps over three columns, the same total that itemSize subtracts.
        albumRecycler.addItemDecoration(new ItemDecorationAlbumColumns(STools.dip2px(3), 3));
        // Starts with no cursor; data arrives only through setTabData.
        adapter = new AlbumAdapter(getContext(), null);
        albumRecycler.setAdapter(adapter);

        // needLoad is false because the store is not created until onLazyLoad, which calls
        // loadData itself.
        tabChange(TAB_ONE, false);
        // Observers follow this fragment's lifecycle; each lambda tags the cursor with its tab so
        // setTabData can filter it.
        tabOneTask.observable.observe(this, cursor -> setTabData(TAB_ONE, cursor));
        tabTwoTask.observable.observe(this, cursor -> setTabData(TAB_TWO, cursor));
        tabThreeTask.observable.observe(this, cursor -> setTabData(TAB_THREE, cursor));
    }

    private void setTabData(final int tab, final Cursor cursor) {
        // A late cursor from a tab the user has left is ignored, so it cannot replace the visible
        // tab's grid.
        if (currentTab != tab) return;
        final SaveInfo info = saveState.get(tab);
        // The anchor is applied before the cursor swap so the layout that the new data triggers
        // lands at the saved position.
        if (info != null) {
            reAnchorPosition(info);
        }
        adapter.swapCursor(cursor);
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (currentTab == TAB_ONE) {
            // Sticker mode limits tab one to images.
            final MediaFilter filter = mode == ACTION_ADD_STICKS ? MediaFilter.onlyImage() : MediaFilter.all();
            albumStore.load(tabOneTask.change(filter, mAlbum));
        } else if (currentTab == TAB_TWO) {
            final MediaFilter filter = MediaFilter.onlyVideo();
            // The video and vertical tabs always query all albums, not mAlbum.
            albumStore.load(tabTwoTask.change(filter, Album.all()));

        } else {
            // Screen width over height, e.g. 1080x1920 gives 0.5625, is the scale handed to the
            // vertical-images filter.
            final MediaFilter filter = MediaFilter.onlyImage().filterScale(DisplayUtils.getScreenWidth() * 1.0f / DisplayUtils.getScreenHeight());
            albumStore.load(tabThreeTask.change(filter, Album.all()));
        }
    }

    @OnClick({R.id.btn_show_all, R.id.btn_all_video, R.id.btn_all_vertical, R.id.btn_close, R.id.btn_finish})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_show_all:
                // A second tap on the active first tab opens the directory picker; the chosen
                // album comes back through onFragmentResult.
                if (currentTab == TAB_ONE) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("album", mAlbum);
                    // Here "action" is a boolean telling the picker it is in sticker mode, not the
                    // int used elsewhere.
                    bundle.putBoolean("action", mode == ACTION_ADD_STICKS);
                    startBottomFragment(DirectoryBottomFragment.class, bundle);
                } else {
                    tabChange(TAB_ONE, true);
                }
                break;
            case R.id.btn_all_video:
                tabChange(TAB_TWO, true);
                break;
            case R.id.btn_all_vertical:
                tabChange(TAB_THREE, true);
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_finish:
                onSelectedFinish();
                break;
            default:
                break;
        }
    }

    private void tabChange(final int newTab, final boolean needLoad) {
        // Tapping the current tab skips the reset but still reloads when needLoad is true.
        if (currentTab != newTab) {
            // On the first call currentTab is -1, so an entry is stored under key -1, which no tab
            // reads; the value is null if the recycler is unbound.
            saveState.put(currentTab, getCurrentScrollState());
            this.currentTab = newTab;
            // Empties the grid and shows the spinner until this tab's cursor arrives.
            adapter.swapCursor(null);
            progress.setVisibility(View.VISIBLE);
            switch (currentTab) {
                case TAB_ONE:
                    // Tab one's label carries the current album's name.
                    btnShowAllText.setText(mAlbum.getDisplayName(getContext()));
                    showSelectView(TAB_ONE);
                    break;
                case TAB_TWO:
                    showSelectView(TAB_TWO);
                    break;
                case TAB_THREE:
                    showSelectView(TAB_THREE);
                    break;
                default:
                    break;
            }
        }
        if (needLoad) {
            loadData();
        }

    }

    private void showSelectView(final int newTab) {
        // Only the selected tab's text, and tab one's trailing icon when tab one is selected, take
        // the selected color.
        btnShowAllText.setTextColor(newTab == TAB_ONE ? ResUtils.getColor(R.color.tab_selected_text_color) : ResUtils.getColor(R.color.tab_unselected_text_color));
        Drawable drawable = ResUtils.getDrawable(R.drawable.ic_locationedit, newTab == TAB_ONE ? R.color.tab_selected_text_color : R.color.tab_unselected_text_color);
        btnShowAllText.setCompoundDrawables(null, null, drawable, null);
        btnShowVideo.setTextColor(newTab == TAB_TWO ? ResUtils.getColor(R.color.tab_selected_text_color) : ResUtils.getColor(R.color.tab_unselected_text_color));
        btnShowVertical.setTextColor(newTab == TAB_THREE ? ResUtils.getColor(R.color.tab_selected_text_color) : ResUtils.getColor(R.color.tab_unselected_text_color));

    }

    /**
     * The fraction from the base class is how far the panel is expanded; negative values pin the
     * views to the collapsed layout.
     */
    @Override
    protected void onBottomScrollOffset(final float progress) {
        offsetBottomPanel(progress);
        offsetProgress(progress);
    }

    /**
     * Moves the spinner from the middle of the default-height area toward the middle of the whole
     * view. Example: view 1200, default 600, spinner 40, 5dp = 10px gives base margin 300 - 20 -
     * 10 = 270, maxOffset (600 - 20 - 10) - 270 = 300, so offset 0.5 gives 420.
     */
    private void offsetProgress(final float offset) {
        if (offset >= 0) {
            final int maxOffset = getView().getHeight() / 2 - progress.getHeight() / 2 - STools.dip2px(5) -
                                  (getDefaultHeight() / 2 - progress.getHeight() / 2 - STools.dip2px(5));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.topMargin = (int) (getDefaultHeight() / 2 - progress.getHeight() / 2 - STools.dip2px(5) + maxOffset * offset);
            progress.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight() / 2 - progress.getHeight() / 2 - STools.dip2px(5);
            progress.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the panel 5dp above the visible bottom edge: margin = default - panel - 5dp + (view -
     * default) * offset. With default 600, view 1200, panel 100 and 5dp = 10px, offset 0 gives 490
     * and offset 1 gives 1090, 10px above the full bottom.
     */
    private void offsetBottomPanel(final float offset) {
        if (offset >= 0) {
            final int maxOffset = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
            layoutParams.topMargin = (int) (getDefaultHeight() - bottomPanel.getHeight() - STools.dip2px(5) + maxOffset * offset);
            bottomPanel.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight() - bottomPanel.getHeight() - STools.dip2px(5);
            bottomPanel.setLayoutParams(layoutParams);
        }

        // The finish button follows the same rule with a 61dp gap, the same distance as its hidden
        // translation.
        if (offset >= 0) {
            final int maxOffset = getView().getHeight() - getDefaultHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnFinish.getLayoutParams();
            layoutParams.topMargin = (int) (getDefaultHeight() - btnFinish.getHeight() - STools.dip2px(61) + maxOffset * offset);
            btnFinish.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnFinish.getLayoutParams();
            layoutParams.topMargin = getDefaultHeight() - btnFinish.getHeight() - STools.dip2px(61);
            btnFinish.setLayoutParams(layoutParams);
        }
    }


    /**
     * Toggles an item: adds it if absent and under the cap, otherwise removes it.
     */
    private void onSelectItem(final Item item, final Drawable drawable) {
        if (!mSelectedItems.contains(item)) {
            // At the cap a new item is ignored without feedback.
            if (mSelectedItems.size() == MAX_SELECTED_SIZE)
                return;
            // The first selection enables the finish button and slides it up from 61dp below while
            // fading it in.
            if (mSelectedItems.size() == 0) {
                btnFinish.setEnabled(true);
                btnFinish.setTranslationY(STools.dip2px(61));
                btnFinish.animate().translationY(0).alpha(1).setDuration(130).start();
            }

            mSelectedItems.add(item);
            drawableHashMap.put(item, drawable);
            // All cells are rebound only when the count reaches the cap, e.g. on the fourth pick,
            // so every unselected cell gains its mask.
            if (mSelectedItems.size() == MAX_SELECTED_SIZE)
                adapter.notifyDataSetChanged();
            return;
        }

        mSelectedItems.remove(item);
        drawableHashMap.remove(item);
        if (mSelectedItems.size() == 0) {
            // The button is disabled only after its exit animation ends.
            btnFinish.animate().translationY(STools.dip2px(61)).alpha(0).setDuration(130).withEndAction(() -> btnFinish.setEnabled(false)).start();
        }
        // Going from 4 back to 3 clears the masks, again by rebinding all cells.
        if (mSelectedItems.size() == MAX_SELECTED_SIZE - 1)
            adapter.notifyDataSetChanged();
    }

    /**
     * Used outside ADD_MEDIA mode: one tap sends one item at once, with GIFs given their own type.
     */
    private void onSingleSelected(final Item item, final Drawable drawable) {
        Bundle bundle = new Bundle();
        // Always ADD_STICKS here, whatever the mode.
        bundle.putInt("action", ACTION_ADD_STICKS);
        int type = item.isVideo() ? MediaWrapInfo.TYPE_VIDEO : (item.isGif() ? MediaWrapInfo.TYPE_GIF : MediaWrapInfo.TYPE_IMAGE);
        MediaWrapInfo info = new MediaWrapInfo(item.path, type);
        info.setThumb(drawable);
        onBottomRequest(this, bundle, info);
    }


    /**
     * Turns the selection into a MediaWrapInfo list in selection order, resets the selection and
     * finish button, then sends the list.
     */
    private void onSelectedFinish() {
        final Bundle bundle = new Bundle();
        // The result's action mirrors this fragment's mode.
        if (mode == ACTION_ADD_STICKS) {
            bundle.putInt("action", ACTION_ADD_STICKS);
        } else {
            bundle.putInt("action", ACTION_ADD_MEDIA);
        }

        final List<MediaWrapInfo> resultList = new ArrayList<>();
        MediaWrapInfo wrapInfo;
        for (int i = 0; i < mSelectedItems.size(); i++) {
            Item item = mSelectedItems.get(i);
            // GIFs get TYPE_IMAGE here, unlike in onSingleSelected.
            wrapInfo = new MediaWrapInfo(item.path, item.isVideo() ? MediaWrapInfo.TYPE_VIDEO : MediaWrapInfo.TYPE_IMAGE);
            wrapInfo.setThumb(drawableHashMap.get(item));
            resultList.add(wrapInfo);
        }
        // Cleared before sending, so on rebind the cells lose their check marks and masks.
        mSelectedItems.clear();
        adapter.notifyDataSetChanged();
        btnFinish.setAlpha(0);
        btnFinish.setEnabled(false);
        btnFinish.setTranslationY(STools.dip2px(61));
        onBottomRequest(this, bundle, resultList);
    }


    @Override
    public void onFragmentResult(final Bundle args) {
        super.onFragmentResult(args);
        if (args == null) return;
        // A missing key yields 0, which equals ACTION_CHANGE_DIRECTORY.
        int action = args.getInt("action");
        if (action == ACTION_CHANGE_DIRECTORY) {
            Album album = args.getParcelable("album");
            // Reloads only for a different album; loadData reloads whichever tab is current, and
            // the new album is what tab one queries.
            if (album != null && !mAlbum.equals(album)) {
                mAlbum = album;
                btnShowAllText.setText(mAlbum.getDisplayName(getContext()));
                loadData();
            }
        }
    }

    @Override
    public int getBackgroundColor() {
        return ResUtils.getColor(R.color.album_bottom_fragment_bg);
    }

    /**
     * Binds cursor rows to square cells; mask, check and click handling read the fragment's
     * selection state at bind time.
     */
    private class AlbumAdapter extends CursorRecyclerViewAdapter<ViewHolder> {
        public AlbumAdapter(final Context context, final Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            // Forces each cell to an itemSize square.
            view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {
            // Item is built from the cursor's current row.
            final Item item = Item.valueOf(cursor);
            ImageView img = holder.get(R.id.item_image);
            Glide.with(img.getContext())
                    .load(item.uri)
                    .apply(new RequestOptions().transform(new AlbumTransformation()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img);
            TextView tvDuration = holder.get(R.id.item_video_duration);
            if (item.isVideo()) {
                tvDuration.setText(StringUtils.stringForTime(item.duration));
            } else {
                // Cleared for images because holders are recycled from video cells.
                tvDuration.setText("");
            }

            // Outside ADD_MEDIA the mask and check views keep whatever state they were inflated
            // with.
            if (mode == ACTION_ADD_MEDIA) {
                // The mask marks cells that can no longer be picked because four are already
                // chosen.
                if (mSelectedItems.size() >= MAX_SELECTED_SIZE && !mSelectedItems.contains(item)) {
                    holder.get(R.id.item_mask).setVisibility(View.VISIBLE);
                } else {
                    holder.get(R.id.item_mask).setVisibility(View.GONE);
                }

                if (mSelectedItems.contains(item)) {
                    holder.get(R.id.item_check).setVisibility(View.VISIBLE);
                } else {
                    holder.get(R.id.item_check).setVisibility(View.GONE);
                }
            }


            // The listener is replaced on each bind so it holds this row's item and image view.
            holder.itemView.setOnClickListener(v -> {
                if (mode == ACTION_ADD_MEDIA) {
                    // The thumbnail is whatever drawable the image view holds at tap time.
                    onSelectItem(item, img.getDrawable());
                    // Only this cell's check is updated here; other cells change through
                    // notifyDataSetChanged inside onSelectItem.
                    if (mSelectedItems.contains(item)) {
                        holder.get(R.id.item_check).setVisibility(View.VISIBLE);
                    } else {
                        holder.get(R.id.item_check).setVisibility(View.GONE);
                    }
                } else {
                    onSingleSelected(item, img.getDrawable());
                }
            });
        }
    }

    /**
     * Reads the anchor's adapter position and pixel offset from the layout manager's saved state;
     * GridLayoutManager extends LinearLayoutManager, so the cast holds.
     */
    private SaveInfo getCurrentScrollState() {
        if (albumRecycler == null) {
            return null;
        }
        int anchorOffset   = 0;
        int anchorPosition = 0;
        if (albumRecycler != null) {
            if (albumRecycler.getLayoutManager() != null) {
                currentScrollState = (LinearLayoutManager.SavedState) albumRecycler.getLayoutManager().onSaveInstanceState();
                try {
                    // anchor fields are private in LinearLayoutManager.SavedState
                    Field field = currentScrollState.getClass().getDeclaredField("mAnchorPosition");
                    field.setAccessible(true);
                    anchorPosition = field.getInt(currentScrollState);
                    field.setAccessible(false);

                    field = currentScrollState.getClass().getDeclaredField("mAnchorOffset");
                    field.setAccessible(true);
                    anchorOffset = field.getInt(currentScrollState);
                    field.setAccessible(false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    currentScrollState = null;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    currentScrollState = null;
                }

            }
        }

        // Returns a SaveInfo even when reflection failed; only a missing recycler gives null.
        return new SaveInfo(anchorPosition, anchorOffset);
    }

    /**
     * Writes the saved anchor into a fresh saved state and restores it; the layout manager applies
     * that pending state on its next layout, which the cursor swap after this call triggers.
     */
    private void reAnchorPosition(SaveInfo info) {
        if (albumRecycler != null) {
            if (albumRecycler.getLayoutManager() != null) {
                currentScrollState = (LinearLayoutManager.SavedState) albumRecycler.getLayoutManager().onSaveInstanceState();
                try {
                    Field field = currentScrollState.getClass().getDeclaredField("mAnchorPosition");
                    field.setAccessible(true);
                    field.set(currentScrollState, info.pos);
                    field.setAccessible(false);

                    field = currentScrollState.getClass().getDeclaredField("mAnchorOffset");
                    field.setAccessible(true);
                    field.set(currentScrollState, info.offset);
                    field.setAccessible(false);

                    albumRecycler.getLayoutManager().onRestoreInstanceState(currentScrollState);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    currentScrollState = null;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    currentScrollState = null;
                }
            }
        }
    }

    /**
     * Per-tab scroll anchor: adapter position of the anchor row and its pixel offset.
     */
    class SaveInfo {
        public SaveInfo(int pos, int offset) {
            this.offset = offset;
            this.pos = pos;
        }

        int pos;
        int offset;
    }

}
