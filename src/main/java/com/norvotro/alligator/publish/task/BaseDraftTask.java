/*
 * Shared state and helpers for draft tasks that turn edited media into an output file. The editor
 * fills in the sticker list, background music, background, filter, mute flag and draft model
 * through the interface setters. Subclasses then read these while processing, using helpers that
 * draw the background, add a LUT filter to a track, and add stickers to a ZveProcessor as GIF or
 * image tracks. Temp files come from the draft model when one is set, otherwise from a per-account
 * temp directory, and the video checks decide from the music, GIF stickers and concrete task class
 * whether the output is a video.
 */
package com.norvotro.alligator.publish.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.process.StickerUtils;
import com.norvotro.alligator.store.AccountStore;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.alligator.utils.PathManager;
import com.norvotro.alligator.view.edit.ColorPickListView;
import com.norvotro.alligator.view.edit.GifStickerItem;
import com.norvotro.alligator.view.edit.WidgetBaseView;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.norvotro.mediaprocess.zve.ZveProcessor;
import com.zhihu.media.videoedit.ZveFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDraftTask implements IDraftTask {
    /**
     * Starts empty so sticker checks work before addStickList is called; addStickList keeps the
     * given list by reference rather than copying it.
     */
    private List<WidgetBaseView> stickList = new ArrayList<>();
    private BgmWrap bgmWrap;
    private ColorPickListView.Background backGroundColor;
    private Filter mFilter;

    private boolean isMute;
    private EditDraftModel model;

    @Override
    public void addStickList(List<WidgetBaseView> stickers) {
        this.stickList = stickers;
    }

    @Override
    public void addBgm(BgmWrap bgmWrap) {
        this.bgmWrap = bgmWrap;
    }

    @Override
    public void addBackGround(ColorPickListView.Background backGround) {
        this.backGroundColor = backGround;
    }

    @Override
    public void addFilter(Filter filter) {
        this.mFilter = filter;
    }

    /**
     * 处理贴纸：gif贴纸作为gif轨道加入，静态贴纸导出为图片轨道加入
     *
     * @return 返回gif贴纸时长
     */
    long attachStickerToZve(ZveProcessor zveProcessor, Draft.Size displaySize) throws ProcessMediaException {
        // Tracks the longest GIF duration so callers can stretch the main track to cover every
        // animation.
        long gifDuration = 0;
        for (int postion = 0; postion < stickList.size(); postion++) {
            WidgetBaseView widget = stickList.get(postion);
            if (widget.isGif()) {
                // Widgets reporting isGif() are cast to GifStickerItem, and their bounds are moved
                // down by the frame offset to match the taller output.
                GifStickerItem stickerItem = (GifStickerItem) widget;
                RectF bounds = stickerItem.getFactRect();
                bounds.offset(0, getOffsetTop());
                ZveDisplayInfo displayInfo = ZveDisplayInfo.createGif(stickerItem.gifPath,
                        Arrays.asList(bounds), stickerItem.getRotation());
                zveProcessor.addDisplayTrack(displayInfo);
                if (displayInfo.duration > gifDuration) {
                    gifDuration = displayInfo.duration;
                }
            } else {
                // Each static sticker gets its own full-size layer and file, and saveBitmap
                // recycles the layer bitmap once it is written.
                Bitmap bitmap = StickerUtils.processSticker(widget, displaySize, getOffsetTop());
                String path = null;
                if (bitmap != null) {
                    path = StickerUtils.saveBitmap(bitmap, requestNewFile(".png"));
                }

                // The image track spans the whole output because the sticker was already drawn at
                // its position inside the layer.
                if (!TextUtils.isEmpty(path)) {
                    ZveDisplayInfo displayInfo = ZveDisplayInfo.createImage(path,
                            Arrays.asList(new RectF(0, 0, displaySize.width, displaySize.height)));
                    zveProcessor.addDisplayTrack(displayInfo);
                }
            }
        }

        return gifDuration;
    }

    protected void drawBackgroundToCanvas(Canvas canvas) {
        if (getBackGroundColor() != null) {
            // COLOR fills with a solid color and BITMAP draws a blurred bitmap; any other type
            // leaves the canvas untouched.
            if (getBackGroundColor().type == ColorPickListView.Background.COLOR) {
                canvas.drawColor(Color.parseColor(getBackGroundColor().colorStr));
            } else if (getBackGroundColor().type == ColorPickListView.Background.BITMAP) {
                drawBackgroundBitmap(getBackGroundColor().bitmap, canvas);
            }
        }
    }

    /**
     * Blurs the picture and draws it centre-cropped so it covers the canvas. For example, 540x540
     * on a 1080x1920 canvas gives scale max(2.0, 3.556) = 3.556 and a 1920x1920 image shifted by
     * (-420, 0), so the sides are cropped. The matrix is computed from the source size and applied
     * to the blurred result.
     */
    private void drawBackgroundBitmap(Bitmap bitmap, Canvas canvas) {
        ZveFilter zveFilter = ZveFilter.createFilter("fx_v_fast_blur");
        Bitmap blurred = zveFilter.syncRenderImage(bitmap);

        Matrix imgMatrix = new Matrix();
        int source_h = bitmap.getHeight();
        int source_w = bitmap.getWidth();

        float scale = Math.max(1.0f * canvas.getWidth() / source_w, 1.0f * canvas.getHeight() / source_h);
        imgMatrix.setScale(scale, scale);
        imgMatrix.postTranslate((canvas.getWidth() - scale * source_w) / 2, (canvas.getHeight() - scale * source_h) / 2);

        canvas.drawBitmap(blurred, imgMatrix, null);
    }

    /**
     * Adds the chosen filter to the given display track; with no filter set, the track is left
     * unchanged.
     */
    void attachFilter(ZveDisplayInfo zveDisplayInfo) {
        if (getFilter() != null) {
            Filter filter = getFilter();
            // Only TYPE_LUT filters add a LUT filter; other types add nothing.
            if (filter.getType() == Filter.TYPE_LUT) {
                ZveFilter zveFilter = ZveFilter.createFilter("fx_v_lut_2d");
                zveFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH
                        + filter.getPath(), true);
                zveDisplayInfo.addFilter(zveFilter);
            }
        }
    }

    boolean hasGifSticker() {
        for (WidgetBaseView widget : stickList) {
            if (widget.isGif()) {
                return true;
            }
        }
        return false;
    }

    List<WidgetBaseView> getStickList() {
        return stickList;
    }

    BgmWrap getBgm() {
        return bgmWrap;
    }

    @Override
    public void deleteTempFile() {
        if (model != null) {
            model.delete();
        }
    }

    @Override
    public boolean isImageVideo() {
        // True whenever background music is set, whatever the source type.
        return bgmWrap != null;
    }

    @Override
    public boolean isVideo() {
        // The output is a video if music is added, any GIF sticker is present, or the task is one
        // of the three video-source task classes.
        return bgmWrap != null || hasGifSticker()
                || this instanceof VideoPuzzleTask
                || this instanceof VideoSampleTask
                || this instanceof VideoFrameTask;
    }

    @Override
    public boolean sourceIsVideo() {
        return (this instanceof VideoPuzzleTask)
                || this instanceof VideoSampleTask
                || this instanceof VideoFrameTask;
    }

    @Override
    public void setMute(boolean muted) {
        isMute = muted;
    }

    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setDraftModel(EditDraftModel model) {
        this.model = model;
    }

    /**
     * With a draft model, the model supplies the temp file. Otherwise the file goes under a
     * per-account temp_edit_path directory built with the KEEP strategy, with a generated unique
     * name carrying the given suffix.
     */
    String requestNewFile(String suffix) {
        return model == null ?
                new PathManager.Builder("temp_edit_path/")
                        .strategy(PathManager.STRATEGY.KEEP)
                        .account(AccountStore.currentAccountId())
                        .build() + ConstantManager.genetateUniqueName(suffix) : model.requestTempFile(suffix);
    }

    ColorPickListView.Background getBackGroundColor() {
        return backGroundColor;
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Base tasks draw without a top offset; FrameTask overrides this with the padding it computes.
     */
    protected int getOffsetTop() {
        return 0;
    }

    /**
     * Clamps to a minimum of 5000 in the caller's units, so 3200 becomes 5000 and 8000 stays 8000.
     */
    long getSupportDuration(long duration) {
        if (duration < 5000L) {
            duration = 5000L;
        }
        return duration;
    }
}
