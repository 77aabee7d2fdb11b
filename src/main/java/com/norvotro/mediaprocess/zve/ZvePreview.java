/*
 * Builds an editing-engine timeline that composes display sources and audio onto one output
 * canvas. The caller creates an instance with the wanted output size, sets the main source, adds
 * extra display and audio sources, then calls createTimeline. createTimeline settles the final
 * output size and rescales all placement rectangles, then attaches the main track, the extra video
 * tracks and the audio tracks. Placed clips get a layout filter from mapToFilter (except GIFs) and
 * a scale and translation from transformClip, all relative to the final canvas. Other sources loop
 * or trim to the timeline duration.
 */
package com.norvotro.mediaprocess.zve;

import android.app.Activity;
import android.graphics.RectF;

import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveEditer;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;

import java.util.ArrayList;
import java.util.List;

public class ZvePreview {

    private static final int SUPPORT_SIZE_720P = 720;
    private final int expectOutWidth;
    private final int expectOutHeight;
    private int mFinalOutWidth;
    private int mFinalOutHeight;
    private ZveDisplayInfo mainDisplayTrack;
    private final List<ZveDisplayInfo> otherDisplayTrack = new ArrayList<>();
    private final List<ZveAudioInfo> audioTrackList = new ArrayList<>();

    /**
     * Starts the editing engine with 4K editing enabled; destroy tears it down.
     */
    public static void init(Activity activity) {
        ZveEditer.start(activity, ZveEditer.ENGINE_FLAG_SUPPORT_4K_EDIT);
    }

    public static void destroy() {
        ZveEditer.destroy();
    }

    public static ZvePreview create(int outWidth, int outHeight) {
        return new ZvePreview(outWidth, outHeight);
    }

    private ZvePreview(int outWidth, int outHeight) {
        this.expectOutWidth = outWidth;
        this.expectOutHeight = outHeight;
    }

    /**
     * Required before createTimeline, which reads this track's path, duration and rectangles
     * without a null check.
     */
    public void setMainDisplayTrack(ZveDisplayInfo track) {
        mainDisplayTrack = track;
    }

    public void addDisplayTrack(ZveDisplayInfo track) {
        otherDisplayTrack.add(track);
    }

    public void addAudioTrack(ZveAudioInfo track) {
        audioTrackList.add(track);
    }


    /**
     * checkSize must run first because the attach steps and transformClip read mFinalOutWidth and
     * mFinalOutHeight; the minimum-duration rule writes back into the main display info, so
     * getDuration reports the raised value afterward.
     */
    public ZveTimeline createTimeline() {
        checkSize();

        // the timeline lasts at least 5 seconds
        if (mainDisplayTrack.duration < 5 * 1000) mainDisplayTrack.duration = 5 * 1000;
        final ZveTimeline timeLine = ZveTimeline.createTimelineWithResolution(mFinalOutWidth, mFinalOutHeight);
        attachMainTrack(timeLine);
        attachOtherDisplayTrack(timeLine);
        attachAudioTrack(timeLine);
        return timeLine;
    }

    private void attachAudioTrack(ZveTimeline timeline) {
        for (ZveAudioInfo audio : audioTrackList) {
            // track type 1: audio
            final ZveTrack audioTrack = timeline.appendTrack(1);
            // Audio at least as long as the timeline is appended once, cut to the timeline length.
            if (audio.duration >= timeline.getDuration()) {
                ZveClip clipRet = audioTrack.appendClip(audio.path, 0, timeline.getDuration());
                clipRet.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_IN, true);
                clipRet.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_OUT, true);
            } else {
                // The clip count is the number of whole repeats plus one for any remainder: a
                // 12000 ms timeline with 5000 ms audio gives 2 + 1 = 3 clips, appended with out
                // points 12000, 7000 and 2000 as endTime drops by the audio length.
                int dispCount = (int) (timeline.getDuration() / audio.duration);
                boolean isOverDuration = ((timeline.getDuration() % audio.duration) > 0);
                long endTime = timeline.getDuration();
                int i = dispCount + (isOverDuration ? 1 : 0);
                boolean needFadeIn = true;
                while (i > 0) {
                    ZveClip clipRet = audioTrack.appendClip(audio.path, 0, endTime);
                    // The fade-in flag goes only on the first appended clip, and the fade-out flag
                    // only on the last clip, appended when i is 1.
                    if (needFadeIn) {
                        clipRet.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_IN, true);
                        needFadeIn = false;
                    }
                    if (i == 1) {
                        clipRet.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_OUT, true);
                    }
                    endTime -= audio.duration;
                    i--;
                }
            }
            // Volume applies to the whole track, once all its clips are appended.
            audioTrack.setVolume(audio.volume);
        }
    }

    /**
     * Each rectangle of each extra source becomes its own video track, so one source placed three
     * times uses three tracks.
     */
    private void attachOtherDisplayTrack(ZveTimeline timeline) {
        for (ZveDisplayInfo display : otherDisplayTrack) {
            for (int i = 0; i < display.boundsList.size(); i++) {
                // track type 0: video
                final ZveTrack track = timeline.appendTrack(0);
                if (display.isVideo()) {
                    if (display.duration < timeline.getDuration()) {
                        // Uses the same repeat count as the audio loop; endTime drops only when a
                        // clip was appended, while count drops on every pass, so a failed append
                        // is retried with the same out point but still uses up one repeat.
                        int dispCount = (int) (timeline.getDuration() / display.duration);
                        boolean isOverDuration = ((timeline.getDuration() % display.duration) > 0);
                        long endTime = timeline.getDuration();
                        int count = dispCount + (isOverDuration ? 1 : 0);
                        while (count > 0) {
                            final ZveClip clipRet = track.appendClip(display.path, 0, endTime);
                            if (clipRet != null) {
                                final RectF rectF = display.boundsList.get(i);
                                // transformClip runs only if the engine accepted the layout
                                // filter.
                                if (clipRet.addFilter(mapToFilter(rectF))) {
                                    transformClip(clipRet, rectF, display);
                                }
                                endTime -= display.duration;
                            }
                            count--;
                        }
                    } else {
                        final ZveClip clipRet = track.appendClip(display.path, 0, timeline.getDuration());
                        // A null clip continues to the next rectangle, skipping setVolume for this
                        // track.
                        if (clipRet == null) continue;
                        final RectF rectF = display.boundsList.get(i);
                        if (clipRet.addFilter(mapToFilter(rectF))) {
                            transformClip(clipRet, rectF, display);
                        }
                    }
                } else if (display.isImage()) {
                    final ZveClip clipRet = track.appendClip(display.path, 0, timeline.getDuration());
                    if (clipRet == null) continue;
                    final RectF rectF = display.boundsList.get(i);
                    if (clipRet.addFilter(mapToFilter(rectF))) {
                        transformClip(clipRet, rectF, display);
                    }
                } else if (display.isGif()) {
                    // GIF clips get no layout filter, only the transform.
                    if (display.duration < timeline.getDuration()) {

                        int dispCount = (int) (timeline.getDuration() / display.duration);
                        boolean isOverDuration = ((timeline.getDuration() % display.duration) > 0);
                        long endTime = timeline.getDuration();
                        int count = dispCount + (isOverDuration ? 1 : 0);
                        while (count > 0) {
                            // Each repeat is capped at the GIF's own length: a 12000 ms timeline
                            // with a 5000 ms GIF appends out points 5000, 5000 and 2000.
                            final ZveClip clipRet = track.appendClip(display.path, 0, endTime > display.duration ? display.duration : endTime);
                            if (clipRet != null) {
                                transformClip(clipRet, display.boundsList.get(i), display);
                                endTime -= display.duration;
                            }
                            count--;
                        }
                    } else {
                        final ZveClip clipRet = track.appendClip(display.path, 0, timeline.getDuration());
                        if (clipRet == null) continue;
                        transformClip(clipRet, display.boundsList.get(i), display);
                    }
                }
                track.setVolume(display.volume);
            }
        }
    }

    /**
     * The first rectangle positions the clip on the engine's main track; every later rectangle
     * places the same file again as a clip on a new video track with volume 0, so sound comes only
     * from the main track, whose volume is set last.
     */
    private void attachMainTrack(ZveTimeline mTimeLine) {
        // 视频轨道设置
        ZveTrack trackMain = mTimeLine.getMainTrack();
        ZveClip clipRet = trackMain.appendClip(mainDisplayTrack.path, 0, mainDisplayTrack.duration);
        for (int i = 0; i < mainDisplayTrack.boundsList.size(); i++) {
            final RectF rectF = mainDisplayTrack.boundsList.get(i);
            if (i == 0) {
                if (clipRet != null && clipRet.addFilter(mapToFilter(rectF))) {
                    transformClip(clipRet, rectF, mainDisplayTrack);
                }
            } else {
                ZveTrack extraTrack = mTimeLine.appendTrack(0);
                ZveClip extraClip = extraTrack.appendClip(mainDisplayTrack.path);
                if (extraClip.addFilter(mapToFilter(rectF))) {
                    transformClip(extraClip, rectF, mainDisplayTrack);
                }
                extraTrack.setVolume(0);
            }
        }
        mTimeLine.setMainTrackVolume(mainDisplayTrack.volume);
    }

    /**
     * Turns on fit mode, computes the source size after fitting it inside the canvas by the
     * smaller ratio (truncated to whole pixels), then scales so the fitted image covers the
     * rectangle. For a 1920x1080 source on a 720x1280 canvas the fit ratio is min(0.375, 1.185) =
     * 0.375, giving 720x405; a 360x360 rectangle then needs max(0.5, 0.889) = 0.889.
     */
    private void transformClip(ZveClip clipRet, RectF rectF, ZveDisplayInfo displayInfo) {
        clipRet.setClipFitMode(true);
        final float widthScale = 1.0f * mFinalOutWidth / displayInfo.width;
        final float heightScale = 1.0f * mFinalOutHeight / displayInfo.height;
        final float clipFitModeMinScale = Math.min(widthScale, heightScale);

        float zoomWidthToFitCanvas = (int) (clipFitModeMinScale * displayInfo.width);
        float zoomHeightToFitCanvas = (int) (clipFitModeMinScale * displayInfo.height);
        float scale = Math.max(rectF.width() / zoomWidthToFitCanvas, rectF.height() / zoomHeightToFitCanvas);

        float rotateDegree = displayInfo.rotation;
        boolean toggle = true;

        // a rotated gif has to cover the whole target rect
        if (displayInfo.isGif() && displayInfo.rotation % 90 != 0) {
            // Folds the angle into one quadrant and notes when width and height swap roles: 120
            // becomes 30 with toggle kept, and 300 becomes 60 with the sides swapped.
            if (displayInfo.rotation > 270) {
                rotateDegree = 360 - displayInfo.rotation;
                toggle = false;
            } else if (displayInfo.rotation > 180) {
                rotateDegree = 270 - displayInfo.rotation;
            } else if (displayInfo.rotation > 90) {
                rotateDegree = displayInfo.rotation - 90;
            } else if (displayInfo.rotation > 0) {
                rotateDegree = displayInfo.rotation;
                toggle = false;
            } else if (displayInfo.rotation < -270) {
                rotateDegree = 270 + displayInfo.rotation;
                toggle = false;
            } else if (displayInfo.rotation < -90) {
                rotateDegree = 180 + displayInfo.rotation;
                toggle = false;
            } else if (displayInfo.rotation < 0) {
                rotateDegree = 90 + displayInfo.rotation;
            }

            double r = Math.toRadians(rotateDegree);
            double sin = Math.sin(r);
            double cos = Math.cos(r);
            final float targetWidth = rectF.width();
            final float targetHeight = rectF.height();
            // Solves w*cos + h*sin = targetWidth and w*sin + h*cos = targetHeight, giving the size
            // of a rectangle whose bounding box after rotating by rotateDegree is exactly the
            // target rect.
            float needLayoutWidth = (float) ((targetWidth * cos - targetHeight * sin) / (cos * cos - sin * sin));
            float needLayoutHeight = (float) ((targetHeight - needLayoutWidth * sin) / cos);
            if (!toggle) {
                float tmp = needLayoutHeight;
                needLayoutHeight = needLayoutWidth;
                needLayoutWidth = tmp;
            }
            // Height is matched against the fitted width and width against the fitted height;
            // rotation_angle below still receives the unfolded displayInfo.rotation.
            scale = Math.max(needLayoutHeight / zoomWidthToFitCanvas, needLayoutWidth / zoomHeightToFitCanvas);
        }

        clipRet.setAttributeFxParamValue("rotation_angle", displayInfo.rotation);
        clipRet.setAttributeFxParamValue("scale_x", scale);
        clipRet.setAttributeFxParamValue("scale_y", scale);
        // The offsets are the rectangle centre's distance from the canvas centre as a fraction of
        // canvas size, with y positive upward: on a 720x1280 canvas, a centre at (540, 320) gives
        // 0.25 and 0.25.
        clipRet.setAttributeFxParamValue("translation_x", (rectF.centerX() - (mFinalOutWidth / 2)) / (mFinalOutWidth));
        clipRet.setAttributeFxParamValue("translation_y", ((mFinalOutHeight / 2) - rectF.centerY()) / (mFinalOutHeight));
    }

    /**
     * Expresses the rectangle in canvas fractions, with the origin at the centre and y upward: on
     * 720x1280, a rectangle with left 180 and top 320 gives layout_x -0.25 and layout_y 0.25, and
     * width and height become its share of each side.
     */
    private ZveFilter mapToFilter(RectF rectF) {
        ZveFilter filter = ZveFilter.createFilter("fx_v_layout");
        float layoutX = rectF.left / mFinalOutWidth - 0.5f;
        float layoutY = 0.5f - rectF.top / mFinalOutHeight;
        float width = rectF.width() / mFinalOutWidth;
        float height = rectF.height() / mFinalOutHeight;
        filter.setParamFloatValue("layout_x",
                layoutX);
        filter.setParamFloatValue("layout_y",
                layoutY);
        filter.setParamFloatValue("width",
                width);
        filter.setParamFloatValue("height",
                height);
        return filter;
    }

    public long getDuration() {
        return mainDisplayTrack.duration;
    }

    /**
     * Caps the output width at 720 and keeps the aspect ratio: 1080x1350 becomes 720x900, and an
     * odd height such as 531 drops to 530. The same 720/width factor rescales every placement
     * rectangle of the main and extra sources in place, so the caller's RectF objects change too;
     * audio is untouched.
     */
    private void checkSize() {
        if (this.expectOutWidth > SUPPORT_SIZE_720P) {
            final float rate = 1.0f * this.expectOutHeight / this.expectOutWidth;
            mFinalOutWidth = SUPPORT_SIZE_720P;
            mFinalOutHeight = (int) (mFinalOutWidth * rate);
            if (mFinalOutHeight % 2 != 0) mFinalOutHeight = mFinalOutHeight - mFinalOutHeight % 2;
            float scale = SUPPORT_SIZE_720P * 1.0f / this.expectOutWidth;
            for (RectF rect : mainDisplayTrack.boundsList) {
                rect.set(rect.left * scale,
                        rect.top * scale,
                        rect.right * scale,
                        rect.bottom * scale);
            }

            for (ZveDisplayInfo zveDisplayInfo : otherDisplayTrack) {
                for (RectF rect : zveDisplayInfo.boundsList) {
                    rect.set(rect.left * scale,
                            rect.top * scale,
                            rect.right * scale,
                            rect.bottom * scale);
                }
            }
        } else {
            // At 720 wide or less the requested size is used as is, including odd heights, and the
            // rectangles are left alone.
            mFinalOutWidth = this.expectOutWidth;
            mFinalOutHeight = this.expectOutHeight;
        }
    }
}
