/*
 * Defines constants and small settings holders for video editing and capture.
 * EZveCompositorBlendMode gives each blend mode an explicit integer code. The two configuration
 * classes start from set default rates. The nested int classes hold either bit flags meant to be
 * OR-ed together or plain codes where only one value is chosen.
 */
package com.zhihu.media.videoedit.define;

/**
 * 视频控制辅助库，定义的相关常量均用于密切耦合JNI接口配房
 */
public class ZveDef {
    /**
     * 视频合成混合模式，合成纹理混合模式时使用
     */
    public enum EZveCompositorBlendMode {
        SRC_Alpha(0),
        SRC_DST_Alpha(1),
        DST_Alpha(2),
        DST_SRC_Alpha(3),
        SRC_Color(4),
        SRC_DST_Color(5),
        DST_Color(6),
        DST_SRC_Color(7),
        SRC_Only(8),
        DST_Only(9),
        DST_Add(10);


        /**
         * The explicit code for each mode. Here it equals the declaration order 0 to 10, but read
         * this field rather than ordinal(), so that reordering or inserting constants cannot
         * change a code.
         */
        public int value;

        EZveCompositorBlendMode(int _value) {
            value = _value;
        }
    }
    /**
     * 编译视频帧配置
     */
    public static class VideoConfiguration {
        public int bitrate;
        public VideoConfiguration() {
            // Zero is the only default this class gives. What a zero bitrate means is left to
            // whoever reads the field.
            this.bitrate = 0;
        }
        /**
         * Returns a new instance on each call, so changing the fields of one default object never
         * affects another.
         */
        public static VideoConfiguration defaultConfiguration() {
            return new VideoConfiguration();
        }
    }
    /**
     * 编译音频帧配置
     */
    public static class AudioConfiguration {
        public int sampleRate;
        public int bitrate;
        public AudioConfiguration() {
            // The defaults come from the constant classes below, giving 44100 Hz and 128000 bps
            // unless a caller overwrites them.
            this.sampleRate = AudioSampleRate.SR_44100HZ;
            this.bitrate = AudioBitrate.BR_128KBPS;
        }
        public static AudioConfiguration defaultConfiguration() {
            return new AudioConfiguration();
        }
    }
    /**
     *  音频码率
     */
    public static class AudioBitrate {
        /** 64 kbps */
        public static final int BR_64KBPS    = 64000;
        /** 96 kbps */
        public static final int BR_96KBPS    = 96000;
        /** 128 kbps */
        public static final int BR_128KBPS   = 128000;
        /** 192 kbps */
        public static final int BR_192KBPS   = 192000;
    }
    /**
     *  音频采样率
     */
    public static class AudioSampleRate {
        /** 22050 HZ */
        public static final int SR_22050HZ   = 22050;
        /** 44100 HZ */
        public static final int SR_44100HZ   = 44100;
        /** 48000 HZ */
        public static final int SR_48000HZ   = 48000;
    }
    /**
     * 编译设置位，按位设置属性
     */
    public static class  CompileFlags {
        /**
         * Each flag is a distinct bit (0x01, 0x02, 0x04, 0x08, 0x10), so flags combine with | and
         * are tested with &. For example, DISABLE_HARDWARE_ENCODER | FULL_I_FRAME is 0x11, and
         * (0x11 & USED_SHARED_BITRATE) is 0.
         */
        public static final int DISABLE_HARDWARE_ENCODER    = 0x01;       /**< 禁用硬编 */
        public static final int USED_SHARED_BITRATE         = 0x01 << 0x01;     /**< 使用共享码率 */
        public static final int USED_EXPECTED_BITRATE       = 0x01 << 0x02;     /**< 使用预期码率 */
        public static final int FORCE_KEEP_RESOLUTION       = 0x01 << 0x03;     /**< 强制保持分辨率 */
        public static final int FULL_I_FRAME                = 0x01 << 0x04;     /**< 写入全关键帧 */
    }
    /**
     * 视频宽高比
     */
    public static class VideoAspectRatio {
        /**
         * These are sequential codes 0 to 5, not bits, so exactly one is used at a time and OR-ing
         * them gives a meaningless code.
         */
        public static final int AR_FIT      = 0x00; /**< 自适应 */
        public static final int AR_1x1      = 0x01; /**< 1:1 */
        public static final int AR_4x3      = 0x02; /**< 4:3 */
        public static final int AR_3x4      = 0x03; /**< 3:4 */
        public static final int AR_16x9     = 0x04; /**< 16:9 */
        public static final int AR_9x16     = 0x05; /**< 9:16 */
    }
    /**
     * 摄像头方位
     */
    public static class CameraPosition {
        public static final int Back            = 0x00; /**< 后置摄像头 */
        public static final int Front           = 0x01; /**< 前置摄像头 */

    }
    /**
     *  摄像头分辨率
     */
    public static class CaptureResolution {
        /**
         * Codes run from 0 upward as the resolution goes down. They are selectors, not pixel
         * counts.
         */
        public static final int V_1080P     = 0x00; /**< 1080P */
        public static final int V_720P      = 0x01; /**< 720P */
        public static final int V_540P      = 0x02; /**< 540P */
        public static final int V_480P      = 0x03; /**< 480P */
    }
    /**
     *  摄像头闪光灯模式
     */
    public static class CaptureFlashMode {
        public static final int OFF     = 0x00; /**< 关闭 */
        public static final int ON      = 0x01; /**< 打开 */
        public static final int AUTO    = 0x02; /**< 自动 */
    }
    /**
     * 摄像头设置位，按位设置属性
     */
    public static class  CaptureFlags {
        /**
         * RECORD_ORIGINAL is 0, which means no bit is set. RECORD_ATTACH_FILTER is bit 0 and
         * TAKE_PICTURE_SAVE_FILE is bit 4, so both together give 0x11.
         */
        public static final int RECORD_ORIGINAL         = 0x00;             /**< 原视频源滤镜属性录制 */
        public static final int RECORD_ATTACH_FILTER    = 0x01 << 0x0;      /**< 应用滤镜属性录制 */
        public static final int TAKE_PICTURE_SAVE_FILE  = 0x01 << 0x04;     /**< 拍照保存到文件 */
    }
}
