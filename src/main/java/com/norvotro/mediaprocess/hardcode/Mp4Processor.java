/*
 * Composes a list of media parts into one MP4 by drawing them with OpenGL ES on a dedicated
 * thread. The constructor fixes the frame size, and the setters are read later by that thread, so
 * they belong before start(). On that thread ProcessRunnable creates the encoder surface (or uses
 * the preview surface), prepares every part, and draws all of them each frame until the main part
 * finishes, waiting on the shared SynchronousState so that every video decoder has a frame ready.
 * It then ends the video, stops the parts, writes the chosen audio and stops the muxer, and it
 * posts results to the listener on the main looper.
 */
package com.norvotro.mediaprocess.hardcode;

import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaExtractor;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.norvotro.mediaprocess.hardcode.Utils.TrackUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 用作所有媒体处理的Mp4中间处理
 */
public class Mp4Processor {
    /**
     * Width cap: a wider preview is scaled down so that its width becomes 720.
     */
    private static final int SUPPORT_SIZE_720P = 720;
    private final List<MediaPart> mediaPartList;
    private final EGLHelper mEGLHelper;
    private final String mOutPutPath;
    private final Thread mGLThread;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private AudioPart audioPart;
    private Mp4Muxer mp4Muxer;
    private Surface mOutputSurface;
    /**
     * Duration of the main part, or of the audio when the main part is an image; progress is
     * computed against it.
     */
    private long totalTime;
    /*----回调器-----*/
    private OnProcessMediaListener onProcessMediaListener;
    /**
     * Shared with every VideoDecoderTask created in prepare(); it counts the decoders and gates
     * each frame.
     */
    private final SynchronousState synchronousState = new SynchronousState();
    //绘制控制用参数
    private int backgroundColor = Color.BLACK;
    /*--预览参数--*/
    private boolean forTest;
    /*--静音参数--*/
    private boolean isMute;

    /**
     * 设置预览宽高，宽度超过720时按比例缩小预览尺寸以及各媒体的区域
     *
     * @param mediaPartList 媒体源文件资源列表
     * @param previewWidth  预览宽
     * @param previewHeight 预览高
     */
    public Mp4Processor(List<MediaPart> mediaPartList, String outPutPath,
                        int previewWidth, int previewHeight) {
        // Example: 1080x1920 gives a ratio of 720/1080, so the height becomes 1280 and a bound of
        // (0,0,1080,1920) becomes (0,0,720,1280).
        if (previewWidth > SUPPORT_SIZE_720P) {
            this.mPreviewWidth = SUPPORT_SIZE_720P;
            this.mPreviewHeight = (int) (previewHeight * 1.0f / previewWidth * SUPPORT_SIZE_720P);
            // An odd height is lowered by one, e.g. 1000x1005 first gives 723 and then 722.
            if (mPreviewHeight % 2 != 0) {
                mPreviewHeight -= mPreviewHeight % 2;
            }

            float ratio = SUPPORT_SIZE_720P * 1.0f / previewWidth;
            for (MediaPart mediaPart : mediaPartList) {
                // The caller's RectF objects are rescaled in place, so passing the same MediaPart
                // list again would scale them a second time.
                for (RectF rectF : mediaPart.boundsList) {
                    rectF.set(rectF.left * ratio, rectF.top * ratio,
                            rectF.right * ratio, rectF.bottom * ratio);
                }
                // The crop offset shrinks by the same ratio as the bounds.
                mediaPart.cropTop *= ratio;
            }
        } else {
            this.mPreviewWidth = previewWidth;
            this.mPreviewHeight = previewHeight;
        }

        this.mediaPartList = mediaPartList;
        this.mOutPutPath = outPutPath;
        mEGLHelper = new EGLHelper();

        // The thread is only created here and is started by start(), so a processor can run only
        // once.
        mGLThread = new Thread(new ProcessRunnable());
    }

    public void addAudio(AudioPart audioPart) {
        this.audioPart = audioPart;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void start() {
        mGLThread.start();
    }

    public void bindOnProgressMediaListener(OnProcessMediaListener onProcessMediaListener) {
        this.onProcessMediaListener = onProcessMediaListener;
    }

    /**
     * 该方法只允许在调用start()方法之前调用
     */
    public void setSurfaceHolder(Surface surface, int w, int h) {
        // Switches to preview mode: frames go to this surface instead of an encoder, no muxer is
        // created, and this size replaces the constructor's size without rescaling the bounds.
        this.mOutputSurface = surface;
        this.mPreviewWidth = w;
        this.mPreviewHeight = h;
        forTest = true;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * Opens a throwaway extractor only to check whether an audio track exists; finally releases it
     * in every case, and an IOException becomes a MediaProcessException.
     */
    private boolean hasAudioTrack(String dataSource) throws MediaProcessException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(dataSource);
            int audioTrack = TrackUtils.selectAudioTrack(extractor);
            return audioTrack >= 0;
        } catch (IOException e) {
            throw new MediaProcessException(e);
        } finally {
            extractor.release();
        }
    }

    /**
     * Body of the GL thread; it also receives the muxer's progress and completion and forwards
     * them to the main looper.
     */
    class ProcessRunnable implements Runnable, Mp4Muxer.MuxerProgressListener {
        private List<IMediaPart> iMediaParts = new ArrayList<>();
        private IMediaPart mainPart;
        private AudioMediaPart mainAudio;

        @Override
        public void run() {
            try {
                glRunnable();
            } catch (final MediaProcessException e) {
                // Only MediaProcessException is reported, and it is posted so that onFail runs on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onProcessMediaListener != null) onProcessMediaListener.onFail(e);
                    }
                });
            }
        }

        private void glRunnable() throws MediaProcessException {
            //-----------初始化EGL配置---------------
            if (!forTest) {
                // The encoder must exist first, because its input surface becomes mOutputSurface,
                // which EGL uses below.
                initEncoder();
            }
            mEGLHelper.setSurface(mOutputSurface);
            // If EGL setup fails, the method returns before any part is prepared or drawn.
            if (!mEGLHelper.createGLES(mPreviewWidth, mPreviewHeight)) {
                return;
            }
            //---------初始化所有需要合成的元素----------
            prepare();
            //---------如果存在Audio---------
            if (!forTest) {
                // The audio track is added before any frame is drawn; null is passed when no audio
                // was chosen.
                mp4Muxer.addAudioTrack(mainAudio != null ? mainAudio.audioFormat() : null);
            }
            //---------渲染合成(opengl)---------
            GLES20.glEnable(GLES20.GL_BLEND);
            // Premultiplied-alpha blending, so each part is drawn over the parts before it in list
            // order.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            //先等待所有的子线程都准备好
            while (!synchronousState.canRun()) {
            }
            // The loop ends when the main part reports that it is finished, so the output length
            // follows the main part.
            while (!mainPart.isFinish()) {
                //等所有子线程拿到一帧才开始渲染
                while (!synchronousState.canDrawFrame()) {
                }

                // Channels are scaled from 0..255 to 0..1, e.g. 255 gives 1.0; alpha is always
                // opaque.
                GLES20.glClearColor(Color.red(backgroundColor) * 1.0f / 255,
                        Color.green(backgroundColor) * 1.0f / 255,
                        Color.blue(backgroundColor) * 1.0f / 255, 1.0f);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

                //循环绘制控件
                for (IMediaPart iMediaPart : iMediaParts) {
                    iMediaPart.draw(mEGLHelper, mPreviewWidth, mPreviewHeight);
                }

                if (!forTest) {
                    // The muxer is notified before the swap posts this frame to its surface.
                    mp4Muxer.frameAvailable();
                }
                mEGLHelper.swapBuffers();
                // Releases one permit per video decoder so that each can hand over its next frame.
                synchronousState.openNextFrame();
            }

            if (!forTest) {
                // The end of video is signalled before the parts stop and the GL context is
                // destroyed.
                mp4Muxer.signalEnd();
            }
            //释放资源
            for (IMediaPart iMediaPart : iMediaParts) {
                iMediaPart.stop();
            }
            mEGLHelper.destroyGLES();

            //最后写入音频数据
            if (!forTest && mainAudio != null) {
                // Audio is written in a single pass after all video frames.
                mp4Muxer.writeAudioData(mainAudio);
            }

            if (!forTest) mp4Muxer.stop();
        }

        void prepare() throws MediaProcessException {
            int index = 0;
            // One texture per part; index advances for every kind of part, so each part gets its
            // own ID.
            int[] textureIDs = mEGLHelper.createTextureIDs(mediaPartList.size());
            for (MediaPart mediaPart : mediaPartList) {
                IMediaPart iMediaPart;
                if (mediaPart.isVideo) {
                    iMediaPart = new VideoMediaPart(mediaPart.path, mediaPart.boundsList, mEGLHelper,
                            textureIDs[index], mediaPart.isMain, mediaPart.cropTop,synchronousState);
                    // Only video parts count as decoders, so the frame gate waits for them alone.
                    synchronousState.addDecoder();
                    ++index;
                } else if (mediaPart.isGif) {
                    iMediaPart = new GifMediaPart(mediaPart.path, mediaPart.boundsList, textureIDs[index++]);
                } else {
                    iMediaPart = new ImageMediaPart(mediaPart.path, mediaPart.boundsList, textureIDs[index++],mediaPart.isMain);
                }

                iMediaParts.add(iMediaPart);

                // If several parts are marked main, the last one wins; at least one is required,
                // because mainPart is read below.
                if (mediaPart.isMain) {
                    mainPart = iMediaPart;
                    if (!isMute) {
                        if (mediaPart.isVideo && hasAudioTrack(mediaPart.path)) {
                            // The main video's own audio is used only when the processor is not
                            // muted and the file has an audio track.
                            mainAudio = new AudioMediaPart(mediaPart.path, mainPart.getDuration(), true);
                        }
                    }
                }
            }
            //开始初始化控件
            totalTime = mainPart.getDuration();
            if (audioPart != null) {//最高优先级选用外部音频
                // An added AudioPart replaces the main video's audio and is used even when the
                // processor is muted.
                mainAudio = new AudioMediaPart(audioPart.path, totalTime, false);
            }

            if (mainAudio != null) {
                mainAudio.startProcess();
            }

            // An image has no length of its own, so it takes the audio's length; without audio of
            // positive length, processing fails.
            if (mainPart instanceof ImageMediaPart) {
                if (mainAudio == null || mainAudio.getDuration() <= 0) {
                    throw new MediaProcessException(new IOException("No audio to set the image duration"));
                }
                ((ImageMediaPart) mainPart).setDuration(mainAudio.getDuration());
                totalTime = mainAudio.getDuration();
            }

            // Parts start only after the main duration is final, and each render is then sized to
            // the output.
            for (IMediaPart iMediaPart : iMediaParts) {
                iMediaPart.start();
                iMediaPart.initRender(mPreviewWidth, mPreviewHeight);
            }
        }


        private void initEncoder() throws MediaProcessException {
            // The encoder uses the preview size, possibly scaled, as the output size.
            mp4Muxer = new Mp4Muxer(mOutPutPath, mPreviewWidth, mPreviewHeight);
            mOutputSurface = mp4Muxer.getOutputSurface();
            mp4Muxer.startEncoder();
            mp4Muxer.bindOnProcessMediaListener(this);
        }

        @Override
        public void onProgress(final long time) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // totalTime is multiplied by 1000 to match the units of time, e.g. a time of
                    // 5,000,000 with a totalTime of 10,000 gives 0.5.
                    float progress = time * 1.0f / (totalTime * 1000);
                    if (onProcessMediaListener != null) {
                        onProcessMediaListener.onProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onMuxerFinish(final String path) {
            // Posted to the main looper, like every other listener call here.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onProcessMediaListener != null) {
                        onProcessMediaListener.onSuccess(path);
                    }
                }
            });
        }
    }

}
