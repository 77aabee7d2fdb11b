/*
 * Builds a puzzle collage of one to four media items and hosts whichever child renders them,
 * PuzzleVideoView for video drafts or PuzzleImageView otherwise. setMediaList picks the child, and
 * setup, run once both the media list and a non-zero size exist, chooses a grid from the item
 * count and height-to-width ratios. layoutChild turns that grid into PuzzleItem rectangles, shows
 * a cover over them and passes a copy to the child, which calls hideCover once its content is
 * ready. Filters, timeline notifications and export items pass through this view.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.edit.IModeAction;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.edit.ZveTimeLineWrap;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.task.PuzzleTask;
import com.norvotro.core.utils.STools;
import com.zhihu.media.videoedit.ZveEditWrapper;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends FrameLayout {

    /**
     * Height/width thresholds: at least 4/3 is type A, 1 up to 4/3 is B, 9/16 up to 1 is C, below
     * 9/16 is D.
     */
    private static final float SIZE_TYPE_C = 9 / 16f;
    private static final float SIZE_TYPE_A = 4 / 3f;
    private static final float SIZE_TYPE_B = 1f;

    /**
     * Gap in pixels between neighbouring cells, fixed from the density when the class loads.
     */
    private static final int PADDING = STools.dip2px(4);
    /**
     * Current cell layout; rebuilt by every layoutChild call and read by getPuzzleItem.
     */
    private final ArrayList<PuzzleItem> puzzleItemList = new ArrayList<>();
    private List<MediaWrapInfo> infoList;
    private PuzzleCoverView coverView;
    private IPuzzleView puzzleView;
    private EditDraftModel draftModel;
    private IModeAction.ZveTimeLineAttachListener zveTimeLineAttachListener;

    public PuzzleView(@NonNull Context context) {
        super(context);
        init();
    }

    public PuzzleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PuzzleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        coverView = new PuzzleCoverView(getContext());
        // Added first, so the content child later inserted at index 0 is drawn beneath the cover.
        addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs setup only on the first real size, covering the case where setMediaList came before
        // layout.
        if (oldw == 0 || oldh == 0) {
            setup();
        }
    }

    public void setMediaList(EditDraftModel draftModel) {
        this.draftModel = draftModel;
        this.infoList = draftModel.getMediaList();
        setBackgroundColor(0xFF000000);
        // Video drafts are composed into one timeline; any other draft shows each cell as a
        // separate image.
        if (draftModel.isVideo()) {
            PuzzleVideoView videoView = new PuzzleVideoView(getContext());
            puzzleView = videoView;
            // Index 0 places the content under the cover view added in init.
            addView(videoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            PuzzleImageView imageView = new PuzzleImageView(getContext());
            puzzleView = imageView;
            addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Has no effect until the view has a size; onSizeChanged repeats it then.
        setup();
    }

    private void setup() {
        if (infoList == null) {
            return;
        }

        // Without a size no cell can be computed; onSizeChanged calls setup again on the first
        // real size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A single item is repeated in every cell, with the grid picked by its shape; for example
        // a 1080x1920 item has ratio 1.78, type A, so the same media fills a 2x2 grid.
        if (infoList.size() == 1) {
            MediaWrapInfo info = infoList.get(0);
            if (isSizeTypeA(info)) {
                puzzleByTypeA();
            } else if (isSizeTypeB(info)) {
                puzzleByTypeB();
            } else if (isSizeTypeC(info)) {
                puzzleByTypeC();
            } else if (isSizeTypeD(info)) {
                puzzleByTypeD(true);
            }
        } else if (infoList.size() == 2) {
            // Two items stack as two rows and three items as three rows; counts above four lay out
            // nothing.
            puzzleByTypeB();
        } else if (infoList.size() == 3) {
            puzzleByTypeC();
        } else if (infoList.size() == 4) {
            int size_a_count = 0;
            for (MediaWrapInfo info : this.infoList) {
                if (isSizeTypeA(info)) {
                    size_a_count++;
                }
            }
            // Four items form a 2x2 grid only when more than two are tall (type A); otherwise they
            // stack as four rows.
            if (size_a_count > 2) {
                puzzleByTypeA();
            } else {
                puzzleByTypeD(false);
            }
        }
    }

    private void puzzleByTypeD(boolean needCount) {
        int count;
        // Screen width/height is compared with 9/16; a 1080x1920 screen gives exactly 0.5625, so a
        // single wide item gets 3 rows, a narrower screen gets 4.
        if (needCount && ((float) DisplayUtils.getScreenWidth() / DisplayUtils.getScreenHeight() >= SIZE_TYPE_C)) {
            count = 3;
        } else {
            count = 4;
        }
        // Row height is the height left after count-1 gaps, divided evenly among the rows.
        layoutChild(getWidth(), (getHeight() - PADDING * (count - 1)) / count, 0, PADDING, count);
    }

    private void puzzleByTypeC() {
        layoutChild(getWidth(), (getHeight() - PADDING * 2) / 3, 0, PADDING, 3);
    }

    private void puzzleByTypeB() {
        layoutChild(getWidth(), (getHeight() - PADDING) / 2, 0, PADDING, 2);
    }

    private void puzzleByTypeA() {
        // Two columns and two rows, each cell half the space after one gap in each direction.
        layoutChild((getWidth() - PADDING) / 2, (getHeight() - PADDING) / 2, PADDING, PADDING, 4);
    }

    /**
     * Fills cells left to right and wraps rows using x against the view width; with width 1080 and
     * a gap of 12, 2x2 cells are 534 wide, so x goes 0, 546, then 1092 wraps. Full-width cells
     * wrap after every cell, giving one column.
     */
    private void layoutChild(int itemWidth, int itemHeight, int horizontalPadding, int verticalPadding, int count) {
        puzzleItemList.clear();
        int x = 0;
        int y = 0;
        for (int i = 0; i < count; i++) {
            MediaWrapInfo mediaWrapInfo = getItemData(i);
            PuzzleItem item = new PuzzleItem(new RectF(x, y, x + itemWidth, y + itemHeight),
                    mediaWrapInfo);
            puzzleItemList.add(item);
            x += itemWidth + horizontalPadding;
            // wrap to the next row when the current one is full
            if (x >= getWidth()) {
                x = 0;
                y += itemHeight + verticalPadding;
            }
        }
        coverView.setCover(puzzleItemList);
        // The child gets a copy so a later layout clearing puzzleItemList does not change the list
        // it iterates.
        puzzleView.setPuzzleItems(new ArrayList<>(puzzleItemList), this);
    }

    private MediaWrapInfo getItemData(int index) {
        // With one item every cell reuses it; otherwise the index must be below infoList.size(),
        // which the item counts in setup guarantee.
        if (infoList.size() == 1) {
            return infoList.get(0);
        } else {
            return infoList.get(index);
        }
    }


    private static boolean isSizeTypeA(MediaWrapInfo info) {
        // Height divided by width as a float; a 3000x4000 photo gives 1.33 and counts as type A.
        return (info.getHeight() * 1f / info.getWidth() >= SIZE_TYPE_A);
    }

    private static boolean isSizeTypeB(MediaWrapInfo info) {
        float f = info.getHeight() * 1f / info.getWidth();
        return f >= SIZE_TYPE_B && f < SIZE_TYPE_A;
    }

    private static boolean isSizeTypeC(MediaWrapInfo info) {
        float f = info.getHeight() * 1f / info.getWidth();
        return f >= SIZE_TYPE_C && f < SIZE_TYPE_B;
    }

    private static boolean isSizeTypeD(MediaWrapInfo info) {
        float value = info.getHeight() * 1f / info.getWidth();
        return (value < SIZE_TYPE_C);
    }

    public void release() {
        // The listener is cleared before stopping so no callback reaches this view after release.
        ZveEditWrapper.getInstance().setPlaybackListener(null);
        ZveEditWrapper.getInstance().stopEngine();
    }

    interface IPuzzleView {
        void setPuzzleItems(List<PuzzleItem> items, PuzzleView parent);

        void addFilter(Filter filter);
    }

    public List<PuzzleTask.PuzzleItem> getPuzzleItem() {
        List<PuzzleTask.PuzzleItem> items = new ArrayList<>();
        for (PuzzleItem puzzleItem : puzzleItemList) {
            // Bounds are copied so the returned items stay independent of this view's layout.
            PuzzleTask.PuzzleItem item = new PuzzleTask.PuzzleItem(puzzleItem.info.mediaPath, new RectF(puzzleItem.bounds), puzzleItem.info.isVideo());
            item.mediaSize = new Draft.Size(puzzleItem.info.mediaWidth, puzzleItem.info.mediaHeight);
            items.add(item);
        }
        return items;
    }

    public void addFilter(Filter filter) {
        if (puzzleView != null) {
            puzzleView.addFilter(filter);
        }
    }

    public void setZveTimeLineAttachListener(IModeAction.ZveTimeLineAttachListener zveTimeLineAttachListener) {
        this.zveTimeLineAttachListener = zveTimeLineAttachListener;
    }

    static class PuzzleItem {
        RectF bounds;
        MediaWrapInfo info;

        PuzzleItem(RectF bounds, MediaWrapInfo info) {
            this.bounds = bounds;
            this.info = info;
        }
    }

    void hideCover() {
        // Posted to the UI thread's queue, so children can call this from any thread.
        post(() -> coverView.setVisibility(GONE));
    }

    public void setZveTimeLine(ZveTimeLineWrap zveTimeLine) {
        // Only forwarded when a listener has been set; otherwise the timeline notice is dropped.
        if (zveTimeLineAttachListener != null) {
            zveTimeLineAttachListener.onAttach(zveTimeLine);
        }
    }
}
