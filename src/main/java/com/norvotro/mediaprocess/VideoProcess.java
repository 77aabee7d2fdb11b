/*
 * Turns media edits into FFmpeg runs through EpEditor and reports each result to a
 * MediaProcesserListener, passing the output path on success. The sticker job builds an EpVideo
 * and calls EpEditor.exec; every other method assembles an argument string (filter graph, concat
 * list or trim) for execCmd. Callers reach the methods through the single object from instance().
 * Only sticker jobs are serialized: a one-permit semaphore is taken in processWithSticks and
 * returned by the job's success or failure callback, so a second caller blocks until the first
 * finishes.
 */
package com.norvotro.mediaprocess;

import Jni.FileUtils;
import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class VideoProcess {

    /**
     * One permit, so only one sticker job runs at a time; it is returned from the completion
     * callbacks, or at once if the job cannot be started.
     */
    Semaphore sem = new Semaphore(1);
    /**
     * Volatile so the double-checked init in instance() cannot publish a half-built object; the
     * semaphore lives on this one object, which is what makes sticker jobs queue behind each
     * other.
     */
    private static volatile VideoProcess instance;

    public static VideoProcess instance() {
        if (instance == null) {
            synchronized (VideoProcess.class) {
                if (instance==null) {
                    instance = new VideoProcess();
                }
            }
        }
        return instance;
    }
    /**
     * Inputs for processWithSticks, read field by field by execWithSticks; stickDraws must be
     * non-null because the job iterates it.
     */
    public static class Builder {
        String outPath;
        String videoPath;
        // 视频处理
        List<StickDraw> stickDraws;
        public Builder videoPath(String path) {
            videoPath = path;
            return this;
        }
        public Builder outPath(String path) {
            outPath = path;
            return this;
        }
        public Builder stickDraw(List<StickDraw> s) {
            stickDraws = s;
            return  this;
        }
    }


    private  VideoProcess(){}

    /**
     * One tile for processPuzzle: isVideo sorts it into the video or image inputs, and scale.left
     * and scale.top place its top-left corner on the canvas.
     */
    public static class Puzzle {

        public RectF crop;
        public RectF scale;
        public String mediaPath;
        public boolean isVideo;
        public long duration;


        public Puzzle(RectF crop, RectF scale, String mediapath, boolean isVideo, long duration) {
            this.crop = crop;
            this.scale = scale;
            this.mediaPath = mediapath;
            this.isVideo = isVideo;
            this.duration = duration;
        }
    }


    // 贴纸处理
    public void processWithSticks(final Builder builder, final MediaProcesserListener listener) throws InterruptedException {

        // Waits for the previous sticker job's callback; an interrupt here throws before a permit
        // is held, so nothing has to be released.
        sem.acquire(1);
        try {
            execWithSticks(builder, listener);
        } catch (RuntimeException e) {
            // Setup threw, for example a NullPointerException from a null stickDraws list, so no
            // callback will return the permit; without this release every later call would block
            // forever.
            sem.release(1);
            throw e;
        }
    }

    /** Starts the job that holds the permit; its completion callbacks return the permit. */
    private void execWithSticks(final Builder builder, final MediaProcesserListener listener) {
        EpVideo epVideo = new EpVideo(builder.videoPath);
        for (int i = 0; i < builder.stickDraws.size(); i++) {
            epVideo.addDraw(builder.stickDraws.get(i).requestEpDraw());
        }

        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(builder.outPath);


        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(builder.outPath);
                sem.release(1);
            }

            @Override
            public void onFailure() {

                listener.onFail();
                sem.release(1);
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }



    // 高级自定义处理
    public void processCustom(String videoPath, String  overlayPath, final String outPath, @NonNull RectF crop, int w, int h, final MediaProcesserListener listener){

        // For crop RectF(100,50,900,650), w=640, h=480 and an overlay this yields -i in.mp4 -i
        // logo.png -filter_complex
        // [0:v]crop=800.0:600.0:100.0:50.0[video1];[video1]scale=640:480[video2];[video2][1:v]overlay=0:0
        // out.mp4, the floats printed with .0.
        StringBuilder builder = new StringBuilder();

        builder.append("-i ").append(videoPath);

        if (overlayPath != null) {
            builder.append(" -i ").append(overlayPath);
        }

        builder.append(" -filter_complex ");

        // crop
        builder.append("[0:v]crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top).append("[video1];");

        // scale
        builder.append("[video1]scale=").append(w).append(":").append(h);



        // overlay
        if (overlayPath != null) {
            // Without an overlay the scale output stays unlabelled and becomes the output stream;
            // with one it is named [video2] and input 1, the second -i, is laid on it at the
            // top-left corner.
            builder.append("[video2];");
            builder.append("[video2][1:v]overlay=").append("0:0");
        }

        builder.append(" ").append(outPath);
        EpEditor.execCmd(builder.toString(), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }

            @Override
            public void onProgress(float progress) {

            }
        });

    }

    // 画框
    public void processFrame(String videoPath, String  overlayPath, final String outPath, @NonNull RectF crop, @NonNull RectF scale, @NonNull RectF pad, int w, int h, String color, final MediaProcesserListener listener) {

        // Chains crop, scale, then pad: the clip scaled to scale.width() x scale.height() is
        // placed at pad.left, pad.top inside a w x h canvas filled with color. For example a
        // 640x360 scale, pad (0,180) and a 640x720 canvas leave 180-pixel bars above and below.
        StringBuilder builder = new StringBuilder();

        builder.append("-i ").append(videoPath);

        if (overlayPath != null) {
            builder.append(" -i ").append(overlayPath);
        }

        builder.append(" -filter_complex ");

        // crop
        builder.append("[0:v]crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top).append("[video1];");

        // scale
        builder.append("[video1]scale=").append(scale.width()).append(":").append(scale.height()).append("[video2];");

        //pad

        builder.append("[video2]pad=").append(w).append(":").append(h).append(":").append(pad.left).append(":").append(pad.top).append(":").append(color);

        // overlay
        if (overlayPath != null) {
            // Same labelling as processCustom, one stage later: the padded frame gets the name
            // [video3] only when an overlay must go on top of it at 0:0.
            builder.append("[video3];");
            builder.append("[video3][1:v]overlay=").append("0:0");
        }

        builder.append(" ").append(outPath);
        EpEditor.execCmd(builder.toString(), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }

            @Override
            public void onProgress(float progress) {

            }
        });


    }

    // 视频重复
    public void loopVideo(String videoPath, int count, final String outPath, String concatWorkPlace, final MediaProcesserListener listener){

        //加入list
        List<String> videoList = new ArrayList<>();
        // The concat list names the same file count times, so the output plays the clip count
        // times back to back; a count of 0 writes an empty list.
        for (int i = 0; i < count; i++) {
            videoList.add(videoPath);
        }
        //写入
        FileUtils.writeTxtToFile(videoList, concatWorkPlace, "ffmpeg_concat.txt");

        // concat 列表文件路径
        String concatPath = concatWorkPlace + "ffmpeg_concat.txt";
        // Length of the result in getDuration's unit: count times the source duration, so 3 loops
        // of a 10000 clip give 30000; count is widened to long before the multiply.
        long duration = count * VideoUitls.getDuration(videoPath);

        StringBuilder builder = new StringBuilder();
        // concatPath joins folder and file name with no separator, so concatWorkPlace must end
        // with one; -safe 0 lets the concat demuxer take absolute paths, -c copy joins without
        // re-encoding and -y overwrites outPath.
        builder.append("-f concat -safe 0 -i ").append(concatPath).append(" -c copy -y ").append(outPath);

        EpEditor.execCmd(builder.toString(), duration, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }


    // 视频裁剪
    public void cut(String videoPath, String startTime, String duration, final String outPath, final MediaProcesserListener listener) {

        StringBuilder builder=new StringBuilder();
        // With -ss after -i, FFmpeg decodes from the start and drops frames until startTime, then
        // keeps duration worth; both pass through as FFmpeg time strings such as 5 or 00:00:05,
        // and -async 1 aligns only the audio start.
        builder.append("-i ").append(videoPath).append(" -ss ").append(startTime).append(" -t ").append(duration).append(" -async 1 ").append(outPath);

        EpEditor.execCmd(builder.toString(), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }
            @Override
            public void onProgress(float progress) {

            }
        });
    }

    // 裁剪并缩小
    public void cropAndScale(RectF crop, RectF scale, String imagePath, final String outPath, final MediaProcesserListener listener) {
        // ffmpeg -i test.mp4 -filter_complex "[0:v]crop=800:875:560:345[crop];[crop]scale=640:500" out.mp4
        StringBuilder builder = new StringBuilder();
        // Same crop-then-scale graph as processCustom, without an overlay and using only the scale
        // size; crop RectF(560,345,1360,1220) with a 640x500 scale gives the command shown above,
        // printed as 800.0:875.0:560.0:345.0.
        builder.append("-i ").append(imagePath).append(" -filter_complex ");
        builder.append("[0:v]crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top).append("[crop];");
        builder.append("[crop]scale=").append(scale.width()).append(":").append(scale.height()).append(" ").append(outPath);
        EpEditor.execCmd(builder.toString(), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    // 拼接
    public void processPuzzle(List<Puzzle> puzzes, String  overlayPath, final String outPath, int w, int h, String color, final MediaProcesserListener listener) {

        // test  ffmpeg -i  3.mp4 -i logo_transparent.png -i test.mp4  -filter_complex "[0:v]pad=1920:1080:600:100:red[overlay1];[overlay1][2:v]overlay=x=20:y=200[overlay2]" -c:v libx264 out.avi

        List<Puzzle> videoPuzzle = new ArrayList<>();
        List<Puzzle> imagePuzzle = new ArrayList<>();
        // Keeps each group in list order; videos become the first inputs, then images, then the
        // overlay, and the filter graph addresses inputs by these positions.
        for (int i = 0; i < puzzes.size(); i++) {
            Puzzle p = puzzes.get(i);
            if (p.isVideo) {
                videoPuzzle.add(p);
            }else {
                imagePuzzle.add(p);
            }
        }
        // With no video, the first image is the base that the others are laid over.
        if (videoPuzzle.isEmpty()) {
            // An empty puzzes list makes remove(0) throw IndexOutOfBoundsException.
            videoPuzzle.add(imagePuzzle.remove(0));
        }

        StringBuilder builder = new StringBuilder();

        // 定义输入
        builder.append("-i ");
        // Input 0 is videoPuzzle's first entry, which pad turns into the w x h canvas; the leading
        // -i is written before the loop, so only later inputs add their own.
        for (int i = 0; i < videoPuzzle.size(); i++) {  // video
            if (i > 0) {
                builder.append(" -i ");
            }
            Puzzle p = videoPuzzle.get(i);
            builder.append(p.mediaPath);
        }

        for (int i = 0 ; i < imagePuzzle.size(); i++) {  // image
            Puzzle p = imagePuzzle.get(i);
            builder.append(" -i ").append(p.mediaPath);
        }

        if (overlayPath != null) {
            builder.append(" -i ").append(overlayPath);
        }

        builder.append(" -filter_complex ");

        // 底板处理
        builder.append("[0:v]pad=").append(w).append(":").append(h).append(":").append(videoPuzzle.get(0).scale.left).append(":").append(videoPuzzle.get(0).scale.top).append(":").append(color);


        // 视频处理
        for (int i = 1; i < videoPuzzle.size(); i++) {
            // Each extra video is laid on the running result at its scale.left and scale.top, and
            // shortest=1 ends that overlay with its shorter input. The label for the previous
            // stage is written here, so the first pass names the pad output [overlay0].
            builder.append("[overlay").append(i-1).append("];");
            builder.append("[overlay").append(i-1).append("][").append(i).append(":v]overlay=");
            builder.append("shortest=1:").append("x=").append(videoPuzzle.get(i).scale.left).append(":y=").append(videoPuzzle.get(i).scale.top);
        }

        // 图片处理
        if (imagePuzzle.size() > 0) {
            // Names whatever the video chain produced [overlay<n-1>] (the pad output when there is
            // one video) and lays the first image, input videoPuzzle.size(), on it.
            builder.append("[overlay").append(videoPuzzle.size()-1).append("];");
            builder.append("[overlay").append(videoPuzzle.size()-1).append("]");
            builder.append("[").append(videoPuzzle.size()).append(":v]overlay=");
            builder.append(imagePuzzle.get(0).scale.left).append(":").append(imagePuzzle.get(0).scale.top);

        }

        for (int i = 1; i < imagePuzzle.size(); i++) {
            builder.append("[overlayimage").append(i-1).append("];");
            builder.append("[overlayimage").append(i-1).append("][").append(videoPuzzle.size() + i).append(":v]overlay=");
            builder.append(imagePuzzle.get(i).scale.left).append(":").append(imagePuzzle.get(i).scale.top);
        }

        // 叠加
        if (overlayPath != null) {
            builder.append("[finalvideo];");
            // Every tile is one input before the overlay, so its index is puzzes.size(); 2 videos
            // and 2 images end as
            // ...[overlay1][2:v]overlay=x:y[overlayimage0];[overlayimage0][3:v]overlay=x:y[finalvideo];[finalvideo][4:v]overlay=0:0.
            builder.append("[finalvideo][").append(puzzes.size()).append(":v]overlay=");
            builder.append("0:0");
        }


        builder.append(" ").append(outPath);
        EpEditor.execCmd(builder.toString(), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(outPath);
            }

            @Override
            public void onFailure() {
                listener.onFail();
            }

            @Override
            public void onProgress(float progress) {

            }
        });

    }



}
