/*
 * Shows one still image in the media editor and applies color filters to it. setMediaInfo clears
 * the parent's timeline and loads the image into this view with Glide. The first drawable that
 * arrives tells the parent to hide its cover and set up, and is kept as the unfiltered source
 * bitmap. Filters are rendered from that source off the main thread; while one render runs, later
 * requests collapse into a single pending filter that starts when it finishes.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.utils.ConstantManager;
import com.zhihu.media.videoedit.ZveFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class EditSingleImageView extends AppCompatImageView implements EditSingleMediaView.IMediaView {

    private MediaWrapInfo info;
    private EditSingleMediaView parent;
    /**
     * Only the first drawable set after setMediaInfo triggers the parent setup and captures the
     * source bitmap.
     */
    private boolean first = true;
    /**
     * The unfiltered source; each filter renders from it, never from a previous result.
     */
    private Bitmap mBitmap;
    private Disposable filterDisposable;
    /**
     * Only the latest request made during a render is kept; earlier waiting ones are overwritten.
     */
    private Filter nextFilter;
    /**
     * The bitmap currently shown, recycled when it is replaced unless it is the source.
     */
    private Bitmap lastBitmap;

    public EditSingleImageView(Context context) {
        super(context);
    }

    public EditSingleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSingleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setMediaInfo(MediaWrapInfo info, EditSingleMediaView parent) {
        this.info = info;
        this.parent = parent;
        parent.setZveTimeLine(null);
        // The matrix scale type is needed for setImageMatrix in updateMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        Glide.with(getContext())
                .asBitmap()
                .load(info.mediaPath)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(this);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Drawables set before setMediaInfo, while parent is still null, do not count as the first
        // one.
        if (parent != null && first) {
            first = false;
            parent.hideCover();
            parent.setup();
            if (drawable instanceof BitmapDrawable) {
                mBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
    }

    @Override
    public void updateMatrix(Matrix matrix, RectF bounds, float rotation) {
        setImageMatrix(matrix);
    }

    @Override
    public int getMediaWidth() {
        // Reports zero until the image has loaded.
        if (getDrawable() == null) return 0;
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public int getMediaHeight() {
        if (getDrawable() == null) return 0;
        return getDrawable().getIntrinsicHeight();
    }

    @Override
    public void addFilter(final Filter filter) {
        // A render is still running, so this filter waits as the pending one.
        if (filterDisposable != null && !filterDisposable.isDisposed()) {
            nextFilter = filter;
            return;
        }
        Observable.just(filter)
                .map(new Function<Filter, Bitmap>() {
                    @Override
                    public Bitmap apply(Filter filter) throws Exception {
                        ZveFilter renderFilter = ZveFilter.createFilter("fx_v_lut_2d");
                        // Non-LUT filter types return the source unchanged, which shows the image
                        // without a filter.
                        if (filter.getType() == Filter.TYPE_LUT) {
                            renderFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH + filter.getPath(), true);
                            return renderFilter.syncRenderImage(mBitmap);
                        } else {
                            return mBitmap;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Bitmap>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // A live disposable marks a render as busy for the check in addFilter.
                        filterDisposable = d;
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (bitmap != null)
                            setImageBitmap(bitmap);
                        // Frees the replaced result but never the source; for example, a LUT
                        // filter followed by a non-LUT one recycles the LUT bitmap and leaves
                        // lastBitmap equal to mBitmap.
                        if (lastBitmap != mBitmap && lastBitmap != null && !lastBitmap.isRecycled()) {
                            lastBitmap.recycle();
                        }
                        lastBitmap = bitmap;
                        // The busy mark must be cleared before the pending filter is started, or
                        // addFilter would only queue it again.
                        filterDisposable = null;
                        if (nextFilter != null) {
                            addFilter(nextFilter);
                            // Cleared after the call; the new render's result is delivered later
                            // on the main thread, so this does not erase a request made by that
                            // render.
                            nextFilter = null;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed render frees the slot too, so the pending filter still runs.
                        filterDisposable = null;
                        if (nextFilter != null) {
                            addFilter(nextFilter);
                            nextFilter = null;
                        }
                    }
                });
    }
}
