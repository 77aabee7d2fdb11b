/*
 * Lays out one ImageView per puzzle cell over a parent PuzzleView and re-renders every cell when a
 * filter is chosen. setPuzzleItems places each view at its cell's bounds and has Glide load the
 * media, storing each decoded bitmap by cell index and hiding the parent's cover once all cells
 * have arrived. addFilter renders the stored originals through a LUT on an IO thread, then swaps
 * the results into the views on the main thread. Renders are serialized: a filter requested
 * mid-render waits in nextFilter, and the last rendered list is kept so its bitmaps can be
 * recycled on the next swap.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.utils.ConstantManager;
import com.zhihu.media.videoedit.ZveFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PuzzleImageView extends FrameLayout implements PuzzleView.IPuzzleView {
    /**
     * One ImageView per cell, in the same order as puzzleItemList, so index i in childList,
     * bitmapMap and a rendered list all refer to the same cell.
     */
    private List<ImageView> childList = new ArrayList<>();
    /**
     * Original bitmaps keyed by cell position, so filter output lines up with childList and never
     * gets recycled here. Glide's callbacks fill it while the filter thread reads it, hence a
     * concurrent map.
     */
    private final Map<Integer, Bitmap> bitmapMap = new ConcurrentHashMap<>();
    private List<PuzzleView.PuzzleItem> puzzleItemList;
    /**
     * Handle of the render in flight; while it is set and not disposed, addFilter only queues its
     * argument.
     */
    private Disposable filterDisposable;
    /**
     * Bitmaps currently shown in childList; for a LUT render these are filter outputs owned by
     * this class and recycled when replaced.
     */
    private List<Bitmap> lastBitmapList;
    /**
     * Only the latest filter asked for during a render; if three arrive while one renders, only
     * the third is applied afterwards.
     */
    private Filter nextFilter;
    private PuzzleView parent;

    public PuzzleImageView(Context context) {
        super(context);
    }

    public PuzzleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PuzzleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPuzzleItems(final List<PuzzleView.PuzzleItem> puzzleItemList, final PuzzleView parent) {
        this.parent = parent;
        childList.clear();
        // Originals from an earlier layout must not be matched against the new cells by index.
        bitmapMap.clear();

        this.puzzleItemList = puzzleItemList;

        // Counts completed loads across all cells; shared by every Glide listener created in the
        // loop below.
        final AtomicInteger finishCounter = new AtomicInteger(0);

        for (int i = 0; i < puzzleItemList.size(); i++) {
            PuzzleView.PuzzleItem item = puzzleItemList.get(i);
            ImageView imageView = new ImageView(getContext());
            // The cell size becomes the view size, and its top-left corner becomes the margins
            // inside this FrameLayout, so each image sits exactly on its cell.
            LayoutParams params = new LayoutParams((int) item.bounds.width(), (int) item.bounds.height());
            params.leftMargin = (int) item.bounds.left;
            params.topMargin = (int) item.bounds.top;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Captured copy of the loop index so each listener stores its bitmap under its own
            // cell.
            final int index = i;
            Glide.with(getContext()).asBitmap().load(item.info.mediaPath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide's default path.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false below lets Glide still put the bitmap into imageView; the
                    // map keeps a reference for filtering.
                    bitmapMap.put(index, resource);
                    // hide the cover once every item has loaded
                    if (finishCounter.incrementAndGet() == puzzleItemList.size()) {
                        parent.hideCover();
                    }
                    return false;
                }
            }).into(imageView);
            addView(imageView,params);
            childList.add(imageView);
        }
    }


    @Override
    public void addFilter(Filter filter) {
        // Starts a render only when none is running; otherwise the filter is parked in nextFilter
        // and picked up in onNext.
        if (filterDisposable == null || filterDisposable.isDisposed()) {
            Observable.just(filter)
                    .map(filter1 -> {
                        // TYPE_LUT renders every cell through a 2D LUT read from FILTER_LUT_PATH
                        // plus the filter's path. Any other type returns the originals.
                        if (filter1.getType() == Filter.TYPE_LUT) {
                            List<Bitmap> newList = new ArrayList<>();
                            for (int i = 0; i < puzzleItemList.size(); i++) {
                                // A new LUT filter per cell, each set to the same lookup file and
                                // rendering that cell's original synchronously on this worker
                                // thread.
                                ZveFilter zveFilter = ZveFilter.createFilter("fx_v_lut_2d");
                                zveFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH + filter1.getPath(), true);
                                newList.add(zveFilter.syncRenderImage(bitmapMap.get(i)));
                            }
                            return newList;
                        } else {
                            List<Bitmap> newList = new ArrayList<>();
                            for (int i = 0; i < puzzleItemList.size(); i++) {
                                newList.add(bitmapMap.get(i));
                            }
                            return newList;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverAdapter<List<Bitmap>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            // Storing the handle here is what makes a second addFilter call see a
                            // render in progress.
                            filterDisposable = d;
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(List<Bitmap> bitmaps) {
                            // New bitmaps go into the views before the old list is recycled, so no
                            // view is ever left holding a recycled bitmap.
                            for (int i = 0; i < childList.size(); i++) {
                                ImageView imageView = childList.get(i);
                                imageView.setImageBitmap(bitmaps.get(i));
                            }

                            // recycle previously rendered bitmaps, keeping the originals
                            if (lastBitmapList != null) {
                                for (int i = 0; i < lastBitmapList.size(); i++) {
                                    Bitmap bitmap = lastBitmapList.get(i);
                                    // Identity check against the original at the same index: for a
                                    // non-LUT filter the list holds the originals themselves, and
                                    // those must stay alive.
                                    if (bitmap != bitmapMap.get(i)) {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                }
                                lastBitmapList = null;
                            }
                            // Kept so the next successful render can recycle these if they are
                            // filter outputs.
                            lastBitmapList = bitmaps;

                            if (nextFilter != null) {
                                Filter pending = nextFilter;
                                nextFilter = null;
                                // onComplete has not run yet, so the current handle is still
                                // undisposed; clearing it lets the recursive call start a new
                                // render instead of re-queuing.
                                filterDisposable = null;
                                addFilter(pending);
                            }

                        }
                    });
        } else {
            // Overwrites any filter already waiting, so only the newest request survives.
            nextFilter = filter;
        }
    }
}
