/*
 * Drives the single-media editing mode of MediaEditFragment. It places an EditSingleMediaView in
 * the mode container, feeds it the first item of the draft, and forwards gestures, filters and
 * export requests to it. On attach it shows a quick cover and a blurred background from the item's
 * thumbnail. Once the draft model finishes preparing, it hands the model to the view and builds
 * the background choices off the main thread: the media's own bitmap, its dominant colors and the
 * preset color groups from ColorList.json. getDraftTask turns the view's final placement into an
 * image or video task.
 */
package com.norvotro.alligator.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.alligator.framework.utils.BitmapDecoder;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.utils.ObserverAdapter;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.task.IDraftTask;
import com.norvotro.alligator.publish.task.ImageFrameTask;
import com.norvotro.alligator.publish.task.VideoFrameTask;
import com.norvotro.alligator.utils.JsonUtil;
import com.norvotro.alligator.view.edit.ColorPickListView;
import com.norvotro.alligator.view.edit.EditSingleMediaView;
import com.norvotro.alligator.view.edit.RotationGestureDetector;
import com.norvotro.core.utils.FileUtils;
import com.zhihu.media.videoedit.ZveFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class FrameModeAction extends IModeAction {

    private final FrameLayout modeRoot;
    private EditSingleMediaView frameModeView;
    private EditDraftModel draftModel;
    private MediaEditFragment fragment;

    FrameModeAction(FrameLayout modeRoot, MediaEditFragment fragment) {
        this.modeRoot = modeRoot;
        this.fragment = fragment;
    }

    @Override
    void attachToWindow(EditDraftModel draftModel) {
        frameModeView = new EditSingleMediaView(modeRoot.getContext());
        // The view reports frame-mode changes and its timeline back to the fragment, which shows
        // or hides its background button to match.
        frameModeView.setFrameModelListener(isFrame -> fragment.showBackgroundBtn(isFrame));
        frameModeView.setZveTimeLineAttachListener((timeLineWrap) -> fragment.setZveTimeLine(timeLineWrap));
        modeRoot.addView(frameModeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // draftModel must be set before the prepare-finish callback, which reads it through
        // notifyDataChange.
        this.draftModel = draftModel;
        draftModel.prepare();
        MediaWrapInfo first = this.draftModel.getFirst();
        // The progress indicator appears only when there is nothing to show yet: no thumbnail and
        // no media path.
        if (first.thumb == null && TextUtils.isEmpty(first.mediaPath)) {
            fragment.progress.setVisibility(View.VISIBLE);
        }
        Bitmap thumb = first.getThumb();
        if (null != thumb) {
            frameModeView.setCover(thumb);
            // The same thumbnail, passed through a fast blur filter, becomes the fragment's
            // background.
            fragment.setBackground(ZveFilter.createFilter("fx_v_fast_blur").syncRenderImage(thumb));
        }
        draftModel.checkPrepareFinish(()->{
            attachFirstBitmap(first);
            notifyDataChange();
        });
    }

    private void attachFirstBitmap(MediaWrapInfo info) {
        // Loads a full-size frame on the io scheduler and turns it into grouped background
        // choices, which are delivered on the main thread.
        Observable.just(info)
                .map(tmp -> {
                    Bitmap bitmap;
                    if (info.isImage()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(tmp.mediaPath, options);
                        // Images larger than the screen in either dimension are subsampled by the
                        // larger ratio, truncated. For example, 4000x3000 on a 1080x1920 screen
                        // gives max(3.70, 1.56) = 3.70, so inSampleSize is 3. Images that fit
                        // decode without subsampling.
                        if (options.outWidth > DisplayUtils.getScreenWidth() || options.outHeight > DisplayUtils.getScreenHeight()) {
                            float scale = Math.max(options.outWidth * 1f / DisplayUtils.getScreenWidth(),
                                    options.outHeight * 1f / DisplayUtils.getScreenHeight());
                            if (scale > 1) {
                                options.inSampleSize = (int) scale;
                            }
                        }
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapDecoder.get().decoder(tmp.mediaPath, options);
                    } else {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            mmr.setDataSource(tmp.mediaPath);
                            // getFrameAtTime takes microseconds, so this is the frame closest to
                            // 15 ms in. The retriever is released even when reading fails.
                            bitmap = mmr.getFrameAtTime(15000, MediaMetadataRetriever.OPTION_CLOSEST);
                        } finally {
                            mmr.release();
                        }
                    }
                    return bitmap;
                }).map(bitmap -> {
            // The resulting groups are the bitmap alone first, then up to five dominant colors,
            // then each preset group from the asset.
            List<List<String>> colors = pickDominantColor(bitmap, AlligatorApplication.getApplication());
            List<List<ColorPickListView.Background>> bitmapBackgroundList = new ArrayList<>();
            bitmapBackgroundList.add(Arrays.asList(ColorPickListView.Background.createBitmap(bitmap)));
            for (int i = 0; i < colors.size(); i++) {
                List<ColorPickListView.Background> backgrounds = new ArrayList<>();
                for (String s : colors.get(i)) {
                    backgrounds.add(ColorPickListView.Background.createColor(s));
                }
                bitmapBackgroundList.add(backgrounds);
            }
            return bitmapBackgroundList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<List<List<ColorPickListView.Background>>>() {
                    @Override
                    public void onNext(List<List<ColorPickListView.Background>> bitmapBackgroundList) {
                        fragment.setBackgroundColorList(bitmapBackgroundList);
                    }

                    // Errors end the chain silently, leaving the fragment's background list
                    // unchanged. A null bitmap, or a null color list from pickDominantColor, also
                    // ends here.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    void detachToWindow() {
        modeRoot.removeView(frameModeView);
    }

    @Override
    boolean canShowBackground() {
        // Asks the view whether it is in frame mode; before attach, the superclass default
        // decides.
        if (frameModeView != null) {
            return frameModeView.isFrameModel();
        }
        return super.canShowBackground();
    }

    private void notifyDataChange() {
        frameModeView.setMediaInfo(draftModel);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    void changeFilterIntensity(float intensityValue) {
    }

    @Override
    public IDraftTask getDraftTask() {
        // Returns a task only while this mode is shown and its view exists, otherwise null. Both
        // kinds use the screen size as the output size and record whether frame mode is on. Video
        // also gets the view's media bounds and rotation, and images get its supplementary matrix.
        if (isShown() && frameModeView != null) {
            MediaWrapInfo mediaInfo = draftModel.getFirst();
            return mediaInfo.isVideo() ?
                    new VideoFrameTask(mediaInfo.mediaPath,
                            new Draft.Size(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()),
                            frameModeView.getMediaBounds(), frameModeView.getRotation(),
                            frameModeView.isFrameModel())
                    :
                    new ImageFrameTask(mediaInfo.mediaPath,
                            new Draft.Size(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()),
                            frameModeView.getSuppMatrix(), frameModeView.isFrameModel());
        }

        return null;
    }

    @Override
    public void showCover() {
        if (isShown() && frameModeView != null) {
            frameModeView.showCover();
        }
    }

    @Override
    void addFilter(Filter filter) {
        frameModeView.addFilter(filter);
    }

    @Override
    public long getDuration() {
        // Duration of the first media item, the only item this mode reads.
        return draftModel.getFirst().duration;
    }

    @Override
    public void onScroll(float dx, float dy) {
        // Scroll is ignored before attach. The scale and rotation forwarders below have no such
        // check, so attachToWindow must have run first.
        if (frameModeView != null) {
            frameModeView.onScroll(dx, dy);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return frameModeView.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return frameModeView.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        frameModeView.onScaleEnd(detector);
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        frameModeView.OnRotation(rotationDetector);
    }

    @Override
    public void onRotationStart(float x1, float y1, float x2, float y2) {
        frameModeView.onRotationStart(x1, y1, x2, y2);

    }

    /**
     * Returns the asset's preset color groups with the image's dominant colors inserted as the
     * first group, or null if the asset cannot be read or parsed.
     */
    private static List<List<String>> pickDominantColor(Bitmap bitmap, Context context) {

        Palette palette = Palette.from(bitmap).generate(); // 利用Palette进行取色
        List<Palette.Swatch> swatchList = new ArrayList<>(palette.getSwatches());
        // Sorts swatches by pixel count, largest first, and keeps at most five.
        Collections.sort(swatchList, (swatch, swatch2) -> swatch2.getPopulation() - swatch.getPopulation());
        if (swatchList.size() > 5) {
            swatchList = swatchList.subList(0, 5);
        }

        List<String> roundList = new ArrayList<>();
        for (Palette.Swatch swatch : swatchList) {
            // Drops the alpha byte and formats six hex digits, so 0xFF336699 becomes "#336699".
            roundList.add(String.format("#%06X", (0xFFFFFF & swatch.getRgb())));
        }

        try {
            InputStream inputStream = context.getAssets().open("ColorList.json");
            String json = FileUtils.readString(inputStream, "utf-8");
            List<List<String>> result = JsonUtil.getInstance().fromJson(json, new TypeToken<List<List<String>>>() {
            }.getType());
            // An asset that parses to null still yields a list holding just the dominant colors.
            if (result == null) {
                result = new ArrayList<>();
            }
            result.add(0, roundList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
