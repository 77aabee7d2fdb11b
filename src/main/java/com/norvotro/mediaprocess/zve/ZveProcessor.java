/*
 * Builds one output video from several media sources with the Zve editing engine and renders it
 * asynchronously. A caller creates an instance with a requested size and output path, sets a main
 * display source, optionally adds extra display sources, audio sources and a blur or colour
 * background, and then calls start. start checks the input, clamps the output size and rescales
 * every layout bound, and builds a timeline. It attaches the main track first, then the other
 * display tracks, then the audio tracks, looping or trimming each to the timeline duration. It
 * then compiles, reporting progress and results through the listener. The final output size,
 * computed once by checkSize, is shared by all the layout and transform helpers.
 */
package com.norvotro.mediaprocess.zve;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.mediaprocess.hardcode.MediaProcessException;
import com.norvotro.mediaprocess.hardcode.OnProcessMediaListener;
import com.zhihu.media.videoedit.ZveClip;
import com.zhihu.media.videoedit.ZveEditWrapper;
import com.zhihu.media.videoedit.ZveEditer;
import com.zhihu.media.videoedit.ZveFilter;
import com.zhihu.media.videoedit.ZveTimeline;
import com.zhihu.media.videoedit.ZveTrack;
import com.zhihu.media.videoedit.callback.IZveCompileListener;
import com.zhihu.media.videoedit.define.ZveDef;

import java.util.ArrayList;
import java.util.List;

/**
 * ZveEditer 可以一次性处理多种视频和照片的合成
 * 可以完成的功能：
 * 1.display 多个  auido 多个
 * 2.display自身旋转，平移，缩放，layout
 * 3.audio的裁剪，复制，独立的volume
 */
public class ZveProcessor {

    //最大720p的输出，超过输出也是720p
    private static final int SUPPORT_SIZE_720P = 720;

    //比特率
    private static final int BITRATE = 2936013;

    //final output
    private final String outPath;

    //expect output size
    private final int expectOutWidth;
    /**
     * The requested size is kept unchanged; the size actually rendered is held in the two fields
     * below.
     */
    private final int expectOutHeight;
    /**
     * Stays 0 until start runs checkSize, so transformClip, transformCenterClip and mapToFilter
     * give usable values only after that call.
     */
    private int mFinalOutWidth;
    private int mFinalOutHeight;

    //Display Track
    private ZveDisplayInfo mainDisplayTrack;
    /**
     * Each entry is laid out once per rectangle in its boundsList, and each copy gets its own
     * video track.
     */
    private final List<ZveDisplayInfo> otherDisplayTrack = new ArrayList<>();

    //Audio Track
    private final List<ZveAudioInfo> audioTrackList = new ArrayList<>();

    //bg info
    private boolean hasBg;
    /**
     * Read only when hasBg is set. setBackgroundColor does not clear it, so after
     * setBackgroundBlur the blur background is used even if a colour is set later.
     */
    private boolean bgIsBlur;
    /**
     * An ARGB colour int. attachMainTrack splits it into channels scaled to 0..1.
     */
    private int bgColor;

    //callback
    private OnProcessMediaListener onProcessListener;

    /**
     * Starts the engine with its 4K editing flag. destroy releases it.
     */
    public static void init(Activity activity){
         ZveEditer.start(activity,ZveEditer.ENGINE_FLAG_SUPPORT_4K_EDIT);
    }

    public static void destroy(){
        ZveEditer.destroy();
    }


    /**
     * Only stores the requested values. The output size is decided in start.
     */
    public static ZveProcessor create(int width,int height,String outPath){
        return new ZveProcessor(width,height,outPath);
    }

    private ZveProcessor(int width, int height,String outPath) {
        this.expectOutWidth = width;
        this.expectOutHeight = height;
        this.outPath = outPath;
    }

    /**
     * Required: if it is still null when start runs, checkParam reports a failure through the
     * listener.
     */
    public void setMainDisplayTrack(ZveDisplayInfo mainDisplayTrack) {
        this.mainDisplayTrack = mainDisplayTrack;
    }

    public void addDisplayTrack(ZveDisplayInfo displayTrack) {
        //多个
        otherDisplayTrack.add(displayTrack);
    }

    public void addAudioTrack(ZveAudioInfo audioTrack) {
        //多个
        audioTrackList.add(audioTrack);

    }

    /**
     * Puts a blurred, cover-scaled copy of the main source under it.
     */
    public void setBackgroundBlur(){
        hasBg = true;
        bgIsBlur = true;
    }

    /**
     * Puts a solid colour layer under the main source. The alpha channel is passed on as well.
     */
    public void setBackgroundColor(int color){
        hasBg = true;
        bgColor = color;
    }


    /**
     * The listener must be set before checkParam, since validation failures are reported through
     * it. start mutates its inputs: it raises the main duration and scales the bounds RectFs in
     * place, so reusing the same info objects rescales them again. The result arrives later
     * through the callbacks.
     */
    public void start(@NonNull OnProcessMediaListener listener){
        onProcessListener = listener;
        if(!checkParam()){
            return;
        }
        checkSize();

        //主 display track 的时长至少 5 秒
        if(mainDisplayTrack.duration < 5000){
            mainDisplayTrack.duration = 5000;
        }

        //build time line
        final ZveTimeline timeline = ZveTimeline.createTimelineWithResolution(mFinalOutWidth,mFinalOutHeight);
        //1.attach main display
        attachMainTrack(timeline);

        //2.attach other display
        attachOtherDisplayTrack(timeline);

        //3.audio
        attachAudioTrack(timeline);

        // The listener is set on the shared wrapper instance, so each start replaces whatever
        // listener an earlier call installed.
        ZveEditWrapper.getInstance().setCompileListener(new IZveCompileListener() {
            @Override
            public void notifyCompileProgress(int percent) {
                // The engine reports whole percent, and this converts it to a fraction, so 45
                // becomes 0.45.
                onProcessListener.onProgress(percent*1.0f/100);
            }

            @Override
            public void notifyCompileElapsedTime(float seconds) {

            }

            @Override
            public void notifyCompileFinished() {
                onProcessListener.onSuccess(outPath);
            }

            @Override
            public void notifyCompileFailed() {
                onProcessListener.onFail(new MediaProcessException("合成失败"));
            }
        });

        ZveDef.VideoConfiguration videoConfiguration = ZveDef.VideoConfiguration.defaultConfiguration();
        boolean compileSuccess = ZveEditWrapper.getInstance().compile(timeline, outPath, 1, -1, videoConfiguration, ZveDef.AudioConfiguration.defaultConfiguration());
        // A false return means compilation never started, so none of the callbacks above fire and
        // the failure is reported here instead.
        if(!compileSuccess){
            onProcessListener.onFail(new MediaProcessException("创建失败"));
        }

    }

    /**
     * Gives each audio source its own audio track covering the timeline. A source at least as long
     * as the timeline becomes one trimmed clip that fades in and out. A shorter one is appended
     * repeatedly until the timeline is covered.
     */
    private void attachAudioTrack(ZveTimeline timeline){
        for (ZveAudioInfo audioInfo:audioTrackList){
            //1 = audio track
            final ZveTrack track = timeline.appendTrack(1);
            if(audioInfo.duration >=  timeline.getDuration()){
                ZveClip sub = track.appendClip(audioInfo.path,0,timeline.getDuration());
                if(sub!= null){
                    sub.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_IN,true);
                    sub.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_OUT,true);
                }
            }else{
                // This is the ceiling of timeline/source. With a 12000 ms timeline and a 5000 ms
                // source, that gives 2, the remainder 2000 makes it 3, and the loop passes pos
                // values of 12000, 7000 and 2000.
                int piece = (int)(timeline.getDuration()/audioInfo.duration);
                if(timeline.getDuration()%audioInfo.duration > 0){
                    piece++;
                }
                long pos = timeline.getDuration();

                for (boolean first = true ; piece > 0 ; piece --){
                    ZveClip sub = track.appendClip(audioInfo.path,0,pos);
                    if(sub!= null){
                        // Only the first appended piece gets the fade-in and only the last gets
                        // the fade-out. A single piece gets both.
                        if(first){
                            sub.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_IN,true);
                            first = false;
                        }
                        if(piece == 1){
                            sub.setExtraCapacity(ZveClip.ClipExtraCapacity.FADE_OUT,true);
                        }
                    }
                    pos -= audioInfo.duration;
                }
            }
            // Volume is set per track, after all of its clips are appended.
            track.setVolume(audioInfo.volume);
        }
    }


    /**
     * For every bound of every extra source, a new video track is appended. Video and GIF sources
     * shorter than the timeline are repeated using the same piece count as audio. Videos also get
     * the layout filter and the caller's filters. Images get only the layout filter and transform.
     * GIFs get only the transform, with no layout filter.
     */
    private void attachOtherDisplayTrack(ZveTimeline timeline){
        for(ZveDisplayInfo displayInfo:otherDisplayTrack){
            ZveTrack track;

            for (int index = 0 ; index < displayInfo.boundsList.size() ;index++){
                //0 = video track
                track = timeline.appendTrack(0);
                if(displayInfo.isVideo()){
                    if(displayInfo.duration < timeline.getDuration()){
                        int piece = (int)(timeline.getDuration()/displayInfo.duration);
                        if(timeline.getDuration()%displayInfo.duration > 0){
                            piece++;
                        }
                        long pos = timeline.getDuration();
                        while (piece > 0){
                            ZveClip clip = track.appendClip(displayInfo.path,0,pos);
                            // A null clip still uses up a piece, so the loop always ends, but pos
                            // is not reduced for that attempt.
                            if(clip == null){
                                piece--;
                                continue;
                            }

                            RectF bound = displayInfo.boundsList.get(index);
                            // The transform is applied only if the engine accepts the layout
                            // filter.
                            if(clip.addFilter(mapToFilter(bound))){
                                transformClip(clip,bound,displayInfo);
                            }

                            for(ZveFilter filter:displayInfo.filterList){
                                clip.addFilter(filter);
                            }
                            pos -= displayInfo.duration;
                            piece--;
                        }

                    }else{
                        ZveClip clip = track.appendClip(displayInfo.path,0,timeline.getDuration());
                        if(clip == null){
                            // continue moves to the next bound and skips setVolume for the track
                            // that was already appended.
                            continue;
                        }
                        RectF bound = displayInfo.boundsList.get(index);
                        // Only this single-clip video branch checks ignoreLayoutFilter. The
                        // looping branch above always adds the layout filter.
                        if(!displayInfo.ignoreLayoutFilter){
                            clip.addFilter(mapToFilter(bound));
                        }
                        transformClip(clip,bound,displayInfo);
                        for(ZveFilter filter:displayInfo.filterList){
                            clip.addFilter(filter);
                        }
                    }
                }else if(displayInfo.isImage()){
                    ZveClip clip = track.appendClip(displayInfo.path,0,timeline.getDuration());
                    if(clip == null){
                        continue;
                    }
                    RectF bound = displayInfo.boundsList.get(index);
                    if(clip.addFilter(mapToFilter(bound))){
                        transformClip(clip,bound,displayInfo);
                    }

                }else if(displayInfo.isGif()){
                    if(displayInfo.duration < timeline.getDuration()){
                        int piece = (int)(timeline.getDuration()/displayInfo.duration);
                        if(timeline.getDuration()%displayInfo.duration > 0){
                            piece++;
                        }
                        long pos = timeline.getDuration();
                        while (piece > 0){
                            // Each piece is capped at the GIF length. For a 12000 ms timeline and
                            // a 5000 ms GIF, the lengths are 5000, 5000 and 2000.
                            ZveClip clip = track.appendClip(displayInfo.path,0,pos > displayInfo.duration ? displayInfo.duration: pos);
                            if(clip == null){
                                piece--;
                                continue;
                            }
                            transformClip(clip,displayInfo.boundsList.get(index),displayInfo);
                            pos -= displayInfo.duration;
                            piece --;
                        }
                    }else{
                        ZveClip clip = track.appendClip(displayInfo.path,0,timeline.getDuration());
                        if(clip == null){
                            continue;
                        }
                        transformClip(clip,displayInfo.boundsList.get(index),displayInfo);
                    }
                }
                // Every bound copy keeps the source volume, so a video with several bounds is
                // heard on each of its tracks.
                track.setVolume(displayInfo.volume);
            }


        }

    }

    /**
     * With a background, the engine's main track holds the main source as a muted bottom layer,
     * and the visible content goes on a new video track above it. Without one, the content goes
     * directly into the main track. The first bound is applied to the main clip, and each further
     * bound adds a muted video track holding another copy.
     */
    private void attachMainTrack(ZveTimeline timeline){
        //main
        ZveTrack mainTrack ;
        if(hasBg){
            ZveClip bottom = timeline.getMainTrack().appendClip(mainDisplayTrack.path,0,mainDisplayTrack.duration);
            if(bgIsBlur){
                // Blur mode covers the whole frame, cropping as needed, before the blur filter is
                // added.
                bottom.setClipFitMode(true);
                timeline.getMainTrack().setVolume(0);
                transformCenterClip(bottom);
                ZveFilter filter = ZveFilter.createFilter("fx_v_fast_blur");
                bottom.addFilter(filter);
            }else{
                timeline.getMainTrack().setVolume(0);
                ZveFilter filter = ZveFilter.createFilter("fx_v_pure_color");
                // The channels are normalised to 0..1, so 0xFF808080 gives red, green and blue of
                // 128/255 ≈ 0.502 and alpha 1.0.
                filter.setParamFloatValue("red",Color.red(bgColor)*1.0f/255);
                filter.setParamFloatValue("green",Color.green(bgColor)*1.0f/255);
                filter.setParamFloatValue("blue",Color.blue(bgColor)*1.0f/255);
                filter.setParamFloatValue("alpha",Color.alpha(bgColor)*1.0f/255);
                bottom.addFilter(filter);
            }
            //0 = video track
            mainTrack = timeline.appendTrack(0);
        }else{
            mainTrack = timeline.getMainTrack();
        }

        ZveClip clip = mainTrack.appendClip(mainDisplayTrack.path,0,mainDisplayTrack.duration);
        for(int index = 0 ; index < mainDisplayTrack.boundsList.size();index++){
            RectF bound = mainDisplayTrack.boundsList.get(index);
            if(index == 0){
                if(!mainDisplayTrack.ignoreLayoutFilter){
                    clip.addFilter(mapToFilter(bound));
                }
                transformClip(clip,bound,mainDisplayTrack);
                for(ZveFilter filter:mainDisplayTrack.filterList){
                    clip.addFilter(filter);
                }
            }else{
                ZveTrack track = timeline.appendTrack(0);
                // This copy is appended without a range, unlike the main clip, which is trimmed to
                // mainDisplayTrack.duration.
                ZveClip sclip = track.appendClip(mainDisplayTrack.path);
                if(!mainDisplayTrack.ignoreLayoutFilter){
                    sclip.addFilter(mapToFilter(bound));
                }
                transformClip(sclip,bound,mainDisplayTrack);
                //one more track has no voice,or there will be serval voice.
                track.setVolume(0);
                for(ZveFilter filter:mainDisplayTrack.filterList){
                    sclip.addFilter(filter);
                }
            }
        }
        //port this out of the for
        mainTrack.setVolume(mainDisplayTrack.volume);
    }

    /**
     * 这种方法只限于单个 track 只有一个  clip 的 时候使用
     */
    private void transformCenterClip(ZveClip clip){
        //clip model
        clip.setClipFitMode(true);

        // The bound is the full frame, so both translations come out as 0 and only the cover scale
        // matters.
        RectF bound = new RectF(0,0,mFinalOutWidth,mFinalOutHeight);

        //layout without bound
        float fitScale =  Math.min(mFinalOutWidth*1.f/mainDisplayTrack.width,mFinalOutHeight*1.f/mainDisplayTrack.height);
        // These are the source dimensions after fitting inside the frame. For a 1920x1080 source
        // in a 720x1280 frame, fitScale is 0.375 and the content is 720x405.
        int contentW = (int)(fitScale*mainDisplayTrack.width);
        int contentH = (int)(fitScale*mainDisplayTrack.height);

        //scale in bound
        float scale = Math.max(bound.width()/contentW,bound.height()/contentH);
        // The max makes the content cover the bound. Continuing the example, scale = max(1.0,
        // 3.16) = 3.16, so the height is filled and the sides are cropped.
        clip.setAttributeFxParamValue("scale_x",scale);
        clip.setAttributeFxParamValue("scale_y",scale);

        //transformer  in bound
        //1 offset from original center, clip内 默认原点跟view原点重合，bound 和 view 也是重合的
        //2 format in -1 to 1
        //3 Y is opposite direction

        float x = bound.centerX() - mFinalOutWidth/2;
        float y = mFinalOutHeight /2 - bound.centerY();

        clip.setAttributeFxParamValue("translation_x", x*1.f/mFinalOutWidth);
        clip.setAttributeFxParamValue("translation_y", y*1.f/mFinalOutHeight);
    }

    /**
     * Fits the source inside the output frame, then scales it so it covers the bound, rotates it
     * by displayInfo.rotation, and moves its centre to the bound's centre in normalised
     * coordinates.
     */
    private void transformClip(ZveClip clip,RectF bound,ZveDisplayInfo displayInfo){
        //clip model
        clip.setClipFitMode(true);

        //layout without bound
        float fitScale =  Math.min(mFinalOutWidth*1.f/displayInfo.width,mFinalOutHeight*1.f/displayInfo.height);
        // For a 1080x1920 source in a 720x1280 frame, fitScale is 0.667 and the content is
        // 720x1280.
        int contentW = (int)(fitScale*displayInfo.width);
        int contentH = (int)(fitScale*displayInfo.height);

        //scale in bound
        float scale = Math.max(bound.width()/contentW,bound.height()/contentH);
        clip.setAttributeFxParamValue("rotation_angle",displayInfo.rotation);
        clip.setAttributeFxParamValue("scale_x",scale);
        clip.setAttributeFxParamValue("scale_y",scale);

        //transformer  in bound
        //1 offset from original center, clip内 默认原点跟view原点重合，bound 和 view 也是重合的
        //2 format in -1 to 1
        //3 Y is opposite direction

        float x = bound.centerX() - mFinalOutWidth/2;
        // mFinalOutWidth/2 and mFinalOutHeight/2 use integer division, so an odd size loses half a
        // pixel. For the bound (0,0,360,640) the centre is (180,320), giving x = -180 and y = 320.
        float y = mFinalOutHeight /2 - bound.centerY();


        // Continuing the example, translation_x is -0.25 and translation_y is 0.25, with y
        // pointing up. The scale is max(0.5, 0.5) = 0.5.
        clip.setAttributeFxParamValue("translation_x", x*1.f/mFinalOutWidth);
        clip.setAttributeFxParamValue("translation_y", y*1.f/mFinalOutHeight);
    }
    /**
     * map layout bound in the output size to the params of a fx_v_layout filter
     */
    private ZveFilter mapToFilter(RectF bound){
        // The bound's top-left corner is shifted so that the frame centre is the origin, with y
        // flipped. In a 720x1280 frame, the bound (0,0,360,640) gives layout_x -0.5, layout_y 0.5,
        // width 0.5 and height 0.5.
        ZveFilter layoutFilter = ZveFilter.createFilter("fx_v_layout");
        // offset
        float x = bound.left/mFinalOutWidth + (-1.f/2.f);

        float y = 0.5f - bound.top/mFinalOutHeight;
        layoutFilter.setParamFloatValue("layout_x", x);        // -0.5 - 0.5
        layoutFilter.setParamFloatValue("layout_y", y);   // -0.5 - 0.5


        //size
        layoutFilter.setParamFloatValue("width", bound.width()/mFinalOutWidth);      //0.0 - 1.0
        layoutFilter.setParamFloatValue("height", bound.height()/mFinalOutHeight);    //0.0 - 1.0

        return layoutFilter;
    }

    /**
     * Each failure is sent to the listener before returning false, so start simply stops.
     */
    private boolean checkParam(){
        if(mainDisplayTrack == null){
            onProcessListener.onFail(new MediaProcessException("至少需要设置一个主track"));
            return false;
        }

        if(TextUtils.isEmpty(outPath)){
            onProcessListener.onFail(new MediaProcessException("outPath 输出文件目录为空"));
            return false;
        }

        return true;
    }

    /**
     * Only the width is checked. When it exceeds 720, the width becomes 720, the height keeps the
     * requested aspect ratio, and every bound of every display source is scaled in place by the
     * same factor. Otherwise the requested size is used as given, with no even-height adjustment.
     */
    private void checkSize(){
        if(expectOutWidth > SUPPORT_SIZE_720P){
            float ratio = expectOutHeight*1.f/expectOutWidth;
            mFinalOutWidth = SUPPORT_SIZE_720P;

            // For a request of 1080x1920 the height is 1280. For 1000x1005 the height is 723,
            // which the next step makes 722.
            mFinalOutHeight = (int)(SUPPORT_SIZE_720P * ratio);
            //for H264
            if(mFinalOutHeight%2 !=0){
                // The height is positive here, so the remainder is 0 or 1, and this removes one
                // pixel to make it even.
                mFinalOutHeight-=(mFinalOutHeight%2);
            }
            // adjust layout to 720P
            float adjustRatio = SUPPORT_SIZE_720P*1f/ expectOutWidth;

            // adjustRatio matches the width scale, so for a 1000-wide request each coordinate is
            // multiplied by 0.72.
            for(RectF rectF:mainDisplayTrack.boundsList){
                rectF.set(rectF.left*adjustRatio,rectF.top*adjustRatio,rectF.right*adjustRatio,rectF.bottom*adjustRatio);
            }

            for(ZveDisplayInfo displayInfo:otherDisplayTrack){
                for (RectF rectF:displayInfo.boundsList){
                    rectF.set(rectF.left*adjustRatio,rectF.top*adjustRatio,rectF.right*adjustRatio,rectF.bottom*adjustRatio);
                }
            }

        }else{
            mFinalOutWidth = expectOutWidth;
            mFinalOutHeight = expectOutHeight;
        }
    }
}
