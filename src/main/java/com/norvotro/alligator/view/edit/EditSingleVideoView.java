/*
 * Plays one video on a surface through the Zve editing engine and keeps one layer in step with the
 * parent's gestures. setMediaInfo builds a screen-sized timeline with three tracks. The first
 * holds a blurred, centre-cropped copy; the second a LUT-filtered copy that updateMatrix moves,
 * scales and rotates; the third a plain clip handed to the parent as a ZveTimeLineWrap. Playback
 * loops from the start, and the first stream callback with status 1 hides the parent's cover.
 */
package com.norvotro.alligator.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.edit.MediaWrapInfo;
import com.norvotro.alligator.edit.ZveTimeLineWrap;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.mediaprocess.zve.ZveDisplayInfo;
import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.ZveSurfaceView;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;
import com.zhihu.media.videoedit.callback.IZvePlaybackListener;

import java.util.Collections;

public class EditSingleVideoView extends ZveSurfaceView implements EditSingleMediaView.IMediaView {
    private ZveTimeline zveTimeLine;
    private ZveClip mainClip;
    private EditSingleMediaView parent;
    /**
     * Media size; null until setMediaInfo, so the size getters return 0 and the parent's setup
     * waits.
     */
    private ZveDisplayInfo displayInfo;
    private MediaWrapInfo info;
    /**
     * Guards the one-time cover hide.
     */
    private boolean isFirst;
    ZveFilter lutFilter;

    public EditSingleVideoView(Context context) {
        super(context);
    }

    public EditSingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSingleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMediaInfo(MediaWrapInfo info, EditSingleMediaView parent) {
        setBackgroundColor(Color.TRANSPARENT);
        this.parent = parent;
        this.info = info;

        isFirst = true;

        displayInfo = ZveDisplayInfo.createVideo(info.mediaPath, Collections.emptyList(), 0, 0);
        //模糊底图
        zveTimeLine = ZveTimeline.createTimelineWithResolution(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());

        // Background layer: fitted, muted, sized to cover the screen and blurred below.
        ZveClip main = zveTimeLine.getMainTrack().appendClip(info.mediaPath, 0, info.duration);

        main.setClipFitMode(true);
        zveTimeLine.getMainTrack().setVolume(0);
        transformClip(
                main,
                getCenterCrop(displayInfo),
                displayInfo,
                0,
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenHeight()
        );
        ZveFilter blur = ZveFilter.createFilter("fx_v_fast_blur");
        main.addFilter(blur);

        ZveTrack zveTrack = zveTimeLine.appendTrack(0);
        zveTrack.setVolume(0);
        // Layer that follows gestures through updateMatrix; muted and LUT-filtered.
        mainClip = zveTrack.appendClip(info.mediaPath, 0, info.duration);
        ZveTrack zveTrack2 = zveTimeLine.appendTrack(1);
        // This track's volume is not changed here, and it is the one passed to the parent.
        zveTrack2.appendClip(info.mediaPath);

        lutFilter = ZveFilter.createFilter("fx_v_lut_2d");
        mainClip.addFilter(lutFilter);
        // The display window is attached before playback starts; onDetachedFromWindow detaches it.
        ZveEditWrapper.getInstance().attachVideoDisplayWindow(this);
        ZveEditWrapper.getInstance().playback(zveTimeLine, 0, zveTimeLine.getDuration(), 0);
        ZveEditWrapper.getInstance().setPlaybackListener(new IZvePlaybackListener() {
            @Override
            public void notifyPlaybackEOF() {
                // Restarting at the end of the stream makes playback loop.
                ZveEditWrapper.getInstance().playback(zveTimeLine, 0, zveTimeLine.getDuration(), 0);
            }

            @Override
            public void notifyPlaybackStopped() {

            }

            @Override
            public void notifyStreamTimeChanged(long time, int status) {
                // isFirst makes only the first matching callback hide the cover.
                if (status == 1 && isFirst) {
                    isFirst = false;
                    parent.hideCover();
                }
            }
        });

        // Reaches the timeline listener only if the parent already has one.
        parent.setZveTimeLine(new ZveTimeLineWrap(zveTimeLine, zveTrack2));
    }

    /**
     * Scales the video by the smaller of its width and height ratios to the screen so it covers
     * the screen, then centres it. Example: 1920x1080 video on a 1080x1920 screen gives ratios
     * 1.78 and 0.5625, so 3413x1920 with left = (1080 - 3413) / 2 = -1166 and top 0.
     */
    private RectF getCenterCrop(ZveDisplayInfo displayInfo) {
        int width = displayInfo.width;
        int height = displayInfo.height;
        float widthScale = width * 1f / DisplayUtils.getScreenWidth();
        float heightScale = height * 1f / DisplayUtils.getScreenHeight();
        float scale = Math.min(widthScale, heightScale);
        int scaleWidth = (int) (width / scale);
        int scaleHeight = (int) (height / scale);

        RectF rectF = new RectF();
        int left = (DisplayUtils.getScreenWidth() - scaleWidth) / 2;
        int top = (DisplayUtils.getScreenHeight() - scaleHeight) / 2;
        rectF.set(left, top, left + scaleWidth, top + scaleHeight);

        return rectF;
    }


    @Override
    public void updateMatrix(Matrix matrix, RectF rectF, float rotation) {
        // Only the bounds and rotation are used, and the clip is transformed relative to the
        // parent's size.
        transformClip(mainClip, rectF, displayInfo, rotation, parent.getWidth(), parent.getHeight());
    }

    @Override
    public int getMediaWidth() {
        if (displayInfo == null)
            return 0;
        return displayInfo.width;
    }

    @Override
    public int getMediaHeight() {
        if (displayInfo == null)
            return 0;
        return displayInfo.height;
    }

    @Override
    public void addFilter(Filter filter) {
        // TYPE_LUT points the LUT at the filter's file; any other type clears the lookup path.
        if (filter.getType() == Filter.TYPE_LUT) {
            // Does nothing until setMediaInfo has created the LUT filter.
            if (lutFilter != null) {
                lutFilter.setParamStringValue("lookup_res_path", ConstantManager.Path.FILTER_LUT_PATH + filter.getPath(), true);
            }
        } else {
            if (lutFilter != null)
                lutFilter.setParamStringValue("lookup_res_path", null, true);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ZveEditWrapper.getInstance().detachVideoDisplayWindow(this);
    }

    /**
     * Fits the clip into the window, then scales, rotates and moves it so it covers viewRect.
     */
    private static void transformClip(ZveClip zveClip, RectF viewRect, ZveDisplayInfo displayInfo,
                                      float rotationAngle, int windowW, int windowH
    ) {

        zveClip.setClipFitMode(true);

        // Fit mode shrinks the clip to fit the window: 1920x1080 in 1080x1920 gives minScale
        // 0.5625 and a 1080x607 fit.
        float scaleW = windowW * 1.0f / displayInfo.width;
        float scaleH = windowH * 1.0f / displayInfo.height;
        float minScale = Math.min(scaleW, scaleH);

        int fitW = (int) (displayInfo.width * minScale);
        int fitH = (int) (displayInfo.height * minScale);

        float scale = 0;
        // Extra scale so the fitted clip covers viewRect; a 1080x607.5 rect gives max(1.0,
        // 1.0008).
        scale = Math.max(viewRect.width() * 1f / fitW, viewRect.height() * 1f / fitH);
        zveClip.setAttributeFxParamValue("rotation_angle", rotationAngle);
        zveClip.setAttributeFxParamValue("scale_x", scale);
        zveClip.setAttributeFxParamValue("scale_y", scale);
        // Translations are fractions of the window measured from its centre, with y flipped so up
        // is positive. A centre at y 1060 in a 1920-high window gives (960 - 1060) / 1920 =
        // -0.052.
        zveClip.setAttributeFxParamValue("translation_x", (viewRect.centerX() * 1f - windowW / 2) / windowW);
        zveClip.setAttributeFxParamValue("translation_y", (windowH / 2 - viewRect.centerY() * 1f) / windowH);
    }

}
