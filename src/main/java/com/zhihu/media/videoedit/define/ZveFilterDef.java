/*
 * Maps each video effect (prefix "fx_v_") and audio effect (prefix "fx_a_") to a string ID. Nested
 * classes hold the property key strings that each effect accepts. Where a property takes one of
 * several choices, the class also holds int codes or an enum with explicit values. Every user of a
 * constant sends these literals unchanged, so editing one changes the ID or key everywhere it is
 * used.
 */
package com.zhihu.media.videoedit.define;

/**
 * 滤镜相关定义，滤镜的唯一ID，及滤镜属性key，辅助控制滤镜属性
 */

public class ZveFilterDef {

    /**
     * 美颜滤镜
     */
    public static final  String ID_BEAUTY                   = "fx_v_beauty";

    /**
     * 变形滤镜
     */
    public static final  String ID_BULGE_DISTORTION         = "fx_v_bulge_distortion";

    /**
     * 灵魂出窍滤镜
     */
    public static final  String ID_SPIRIT_FREED             = "fx_v_spirit_freed";

    /**
     * 时空隧道滤镜
     */
    public static final  String ID_TIME_TUNNEL              = "fx_v_time_tunnel";

    /**
     * 马赛克效果滤镜
     */
    public static final  String ID_PIXELLATE                = "fx_v_pixellate";

    /**
     * 偏移滤镜
     */
    public static final  String ID_SHIFT                    = "fx_v_shift";

    /**
     * 闪白滤镜
     */
    public static final  String ID_FLASH_WHITE              = "fx_v_flash_white";

    /**
     * 坏掉滤镜
     */
    public static final  String ID_BURR                     = "fx_v_burr";

    /**
     * 图片、视频的排版
     */
    public static final  String ID_LAYOUT                   = "fx_v_layout";

    /**
     * 2D 查找表LUT
     */
    public static final  String ID_LUT_2D                   = "fx_v_lut_2d";

    /**
     * 纯色
     */
    public static final  String ID_PURE_COLOR               = "fx_v_pure_color";

    /**
     * 子素材透明度
     */
    public static final  String ID_OPACITY                  = "fx_v_opacity";

    /**
     * 子素材翻转
     */
    public static final  String ID_FLIP                     = "fx_v_flip";

    /**
     * 子素材镜像
     */
    public static final  String ID_MIRROR                   = "fx_v_mirror";

    /**
     * 抠人像滤镜
     */
    public static final  String ID_SENSETIME_SEGMENT        = "fx_v_sensetime_segment";

    /**
     * 原视频
     */
    public static final  String ID_ORIGINAL                 = "fx_v_original";

    /**
     * 黑白
     */
    public static final  String ID_BLACK_WHITE              = "fx_v_black_white";

    /**
     * 鱼眼滤镜
     */
    public static final  String ID_FISH_EYE                 = "fx_v_fish_eye";

    /**
     * 颜色调整滤镜
     */
    public static final  String ID_COLOR_ADJUSTMENT         = "fx_v_color_adjustment";

    /**
     * 模糊滤镜
     */
    public static final  String ID_BLUR                     = "fx_v_fast_blur";

    /**
     * 抖动滤镜
     */
    public static final  String ID_SHAKE                    = "fx_v_shake";

    /**
     * 商汤美颜滤镜
     */
    public static final  String ID_SENSETIME                = "fx_v_sensetime";

    /**
     * 聚焦模糊滤镜
     */
    public static final  String ID_FOCUS_BLUR               = "fx_v_focus_blur";

    /**
     * 自定义滤镜功能
     */
    public static final  String ID_CUSTOM                   = "fx_v_custom";

    /**
     * 倾斜偏移功能
     */
    public static final  String ID_TILT_SHIFT                   = "fx_v_tilt_shift";

    /**
     * 空滤镜
     */
    public static final  String NONE                        = "none";

    /**
     * 几种音频效果
     */
    public static final  String AUDIO_ID_BIQUAD             = "fx_a_biquad";
    /**
     * These audio IDs share the "fx_a_" prefix with AUDIO_ID_BIQUAD above. The biquad, reverb,
     * pitch and enhancer IDs pair with the FxAudio*Params key classes further down.
     */
    public static final  String AUDIO_ID_REVERB             = "fx_a_reverb";
    public static final  String AUDIO_ID_PITCH              = "fx_a_pitch";
    public static final  String AUDIO_ID_ENHANCER           = "fx_a_enhancer";
    public static final  String AUDIO_ID_COMPRESSOR         = "fx_a_compressor";

    /**
     * 自定义滤镜参数
     */
    public static class FxCustomParams {
        /**
         * Keys for ID_CUSTOM. The "intensity" string is also the value of FxLut2DParams.INTENSITY.
         * The two are told apart only by which effect the key is set on.
         */
        public static final String NAME         = "name";
        public static final String INTENSITY    = "intensity";
    }

    /**
     * Beauty滤镜参数
     */
    public static class FxBeautyParams {
        /**
         * Keys for ID_BEAUTY. The field REDDED holds the key string "redden", so the string, not
         * the field name, is what gets sent.
         */
        public static final String SMOOTH = "smooth";
        public static final String WHITEN = "whiten";
        public static final String REDDED = "redden";
    }
    /**
     * 变形滤镜参数
     */
    public static class FxBulgeDistortionParams {
        /**
         * Keys for ID_BULGE_DISTORTION.
         */
        public static final String SCALE           = "scale";
        public static final String RADIUS          = "radius";
    }
    /**
     * 马赛克效果滤镜
     */
    public static class FxPixellateParams {
        /**
         * The only key for ID_PIXELLATE. Its string is "width_of_pixel".
         */
        public static final String WIDTHOFPIXEL         = "width_of_pixel";
    }
    /**
     * SLSDK 图片、视频的排版功能
     */
    public static class FxLayoutParams {
        /**
         * Keys for ID_LAYOUT. The position keys carry a "layout_" prefix, while the size keys are
         * the bare strings "width" and "height".
         */
        public static final String X                = "layout_x";
        public static final String Y                = "layout_y";
        public static final String WIDTH            = "width";
        public static final String HEIGHT           = "height";
    }
    /**
     * SLSDK 纯色
     */
    public static class  FxPureColorParams {
        /**
         * One key per colour channel for ID_PURE_COLOR, with a separate key for alpha.
         */
        public static final String RED         = "red";
        public static final String GREEN       = "green";
        public static final String BLUE        = "blue";
        public static final String ALPHA       = "alpha";
    }
    /**
     * SLSDK 2D查找表
     */
    public static class FxLut2DParams {
        /**
         * Keys for ID_LUT_2D. RESOURCE_PATH takes a path string, and INTENSITY shares the string
         * "intensity" with FxCustomParams.INTENSITY.
         */
        public static final String RESOURCE_PATH       = "lookup_res_path";
        public static final String INTENSITY           = "intensity";
    }
    /**
     * SLSDK 子素材透明度
     */
    public static class FxOpacityParams {
        /**
         * The single key for ID_OPACITY.
         */
        public static final String OPACITY          = "opacity";
    }
    /**
     * SLSDK 子素材翻转枚举值
     */
    public static class FxFlipParams
    {
        /**
         * Key for ID_FLIP. Its value is one of the EZveFlipOrientation codes below.
         */
        public static final String ORIENTATION         = "orientation";
        public enum EZveFlipOrientation {
            /**
             * The codes are offset from the ordinals: None has ordinal 0 but value -1, and
             * Vertical has ordinal 2 but value 1. Always send .value, never ordinal().
             */
            None(-1),
            Horizontal(0),
            Vertical(1);
            public int value;
            /**
             * Sets -1 when no code is given. All three constants pass a code explicitly, so none
             * of them uses this constructor.
             */
            EZveFlipOrientation() {value   = -1; }
            EZveFlipOrientation(int _value){ value = _value; }
        }
    }
    /**
     * SLSDK 子素材镜像枚举值
     */
    public static class FxMirrorParams
    {
        /**
         * Key for ID_MIRROR. Its value is one of the EZveMirrorModel codes below.
         */
        public static final String MODEL                 = "model";
        public enum EZveMirrorModel {
            /**
             * As with the flip codes, value equals ordinal minus one: All has ordinal 3 and value
             * 2.
             */
            None(-1),
            Left_Right(0),
            Up_Down(1),
            All(2);
            public int value;
            /**
             * The fallback code is -1, the same as None. Every constant here passes its own code.
             */
            EZveMirrorModel() {value   = -1;}
            EZveMirrorModel(int _value){value = _value;}
        }
    }
    /**
     * SLSDK VideoFxBurrFilter 坏掉滤镜
     */
    public static class FxBurrParams {
        /**
         * Keys for ID_BURR. The string for each key is the name split at word boundaries, for
         * example "burr_intensity".
         */
        public static final String BURRINTENSITY            = "burr_intensity";
        public static final String BURRDURATION             = "burr_duration";
        public static final String FREEINTERVAL             = "free_interval";
    }
    /**
     * VideoFxFlashWhiteFilter 闪白滤镜
     */
    public static class FxFlashWhiteParams {
        /**
         * Keys for ID_FLASH_WHITE.
         */
        public static final String WHITEINTENSITY          = "white_intensity";
        public static final String LOOPTIME                = "loop_time";
    }
    /**
     * VideoFxColorAdjustmentFilter 颜色调整滤镜
     */
    public static class FxColorAdjustmentParams {
        /**
         * Ten separate keys for ID_COLOR_ADJUSTMENT. Each key is set on its own, so changing one
         * leaves the others as they were.
         */
        public static final String BRIGHTNESS          = "brightness";
        public static final String CONTRAST            = "contrast";
        public static final String SATURATION          = "saturation";
        public static final String HUE                 = "hue";
        public static final String EXPOSURE            = "exposure";
        public static final String HIGHLIGHT           = "highlight";
        public static final String SHADOW              = "shadow";
        public static final String TEMPERATURE         = "temperature";
        public static final String TINT                = "tint";
        public static final String GAMMA               = "gamma";
    }
    /**
     * AudioFxReverbFilter 混响滤镜
     */
    public static class FxAudioReverbParams {
        /**
         * Reverb presets are numbered 1 to 18 with no gaps, and no preset has code 0. One of these
         * codes is set as the value under the REVERBTYPE key.
         */
        public static final int SMALL_HALL_1            = 1;
        public static final int SMALL_HALL_2            = 2;
        public static final int MEDIUM_HALL_1           = 3;
        public static final int MEDIUM_HALL_2           = 4;
        public static final int LARGE_HALL_1            = 5;
        public static final int LARGE_HALL_2            = 6;
        public static final int SMALL_ROOM_1            = 7;
        public static final int SMALL_ROOM_2            = 8;
        public static final int MEDIUM_ROOM_1           = 9;
        public static final int MEDIUM_ROOM_2           = 10;
        public static final int LARGE_ROOM_1            = 11;
        public static final int LARGE_ROOM_2            = 12;
        public static final int MEDIUMER_1              = 13;
        public static final int MEDIUMER_2              = 14;
        public static final int PLATE_HIGH              = 15;
        public static final int PLATE_LOW               = 16;
        public static final int LONG_REVERB_1           = 17;
        public static final int LONG_REVERB_2           = 18;
        /**
         * Takes one of the int preset codes above as its value.
         */
        public static final String REVERBTYPE           = "reverb_type";
    }
    /**
     * AudioFxBiquadFilter 多类型滤镜
     */
    public static class FxAudioBiquadParams {
        /**
         * Biquad filter types are numbered 1 to 8. One of them is set as the value under
         * BIQUADTYPE.
         */
        public static final int LOW_PASS                = 1;
        public static final int HIGH_PASS               = 2;
        public static final int BAND_PASS               = 3;
        public static final int NOTCH                   = 4;
        public static final int PEAKING                 = 5;
        public static final int ALL_PASS                = 6;
        public static final int LOW_SHELF               = 7;
        public static final int HIGH_SHELF              = 8;
        public static final String BIQUADTYPE           = "biquad_type";
    }
    /**
     * AudioFxPitchFilter 音高滤镜
     */
    public static class FxAudioPitchParams {
        /**
         * The single key for AUDIO_ID_PITCH.
         */
        public static final String PITCH          = "pitch";
    }
    /**
     * AudioFxEnhancerFilter 增强滤镜
     */
    public static class FxAudioEnhancerParams {
        /**
         * Keys for AUDIO_ID_ENHANCER. The two enable_ keys switch gain control and noise
         * suppression on or off. The agc_ keys configure gain control, and the ns_ key configures
         * noise suppression.
         */
        public static final String ENABLE_GAIN_CONTROL   = "enable_agc";
        public static final String ENABLE_NOISE_SUPPRESSION   = "enable_ns";
        public static final String AGC_MODE               = "agc_mode";
        public static final String AGC_GAIN_DB            = "agc_gain_db";
        public static final String AGC_ENABLE_LIMIT       = "agc_enable_limit";
        public static final String AGC_MIN_VOLUME         = "agc_min_volume";
        public static final String AGC_MAX_VOLUME         = "agc_max_volume";
        public static final String AGC_DBFS               = "agc_dbfs";
        public static final String NS_POLICY              = "ns_policy";
    }
    /**
     * VideoFxSensetimeFilter 商汤科技美颜滤镜
     */
    public static class FxSensetimeParams {
        /**
         * Keys for ID_SENSETIME. Each string carries the "sensetime_" prefix, including
         * STICKER_PATH, which is "sensetime_sticker_path".
         */
        public static final String WHITEN              = "sensetime_whiten";
        public static final String SMOOTH              = "sensetime_smooth";
        public static final String ENLARGE_EYE         = "sensetime_enlarge_eye";
        public static final String SHRINK_JAW          = "sensetime_shrink_jaw";
        public static final String SHRINK_FACE         = "sensetime_shrink_face";
        public static final String REDDEN              = "sensetime_redden";
        public static final String STICKER_PATH        = "sensetime_sticker_path";
        public static final String DETECT_FACE_COUNT   = "sensetime_detect_face_count";
        public static final String USED_BEAUTY         = "sensetime_used_beauty";

        /**
         * These SEGMENT_ keys have no prefix. SEGMENT_STICKER_PATH ("sticker_path") is therefore a
         * different key from STICKER_PATH, and the two cannot be swapped.
         */
        public static final String SEGMENT_USED_BLUR_BG       = "used_blur_bg";
        public static final String SEGMENT_STICKER_PATH       = "sticker_path";
    }


}
