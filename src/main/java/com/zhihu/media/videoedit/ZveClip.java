package com.zhihu.media.videoedit;

import android.graphics.Bitmap;
import android.util.Log;

import com.zhihu.media.videoedit.define.ZveDef;
import com.zhihu.media.videoedit.define.ZveParamInterp;
import com.zhihu.media.videoedit.internal.ZveObject;

/**
 * The base class of clip object
 *
 */
public class ZveClip extends ZveObject {

    // Type of clip can get when invoke getClipType.
    /** video with audio */
    public static final int CLIP_TYPE_VIDEO_AUDIO = 0;
    /** video */
    public static final int CLIP_TYPE_VIDEO = 1;
    /** audio */
    public static final int CLIP_TYPE_AUDIO = 2;
    /** image */
    public static final int CLIP_TYPE_IMAGE = 3;
    /** virtual clip */
    public static final int CLIP_TYPE_VIRTUAL_CLIP = 4;
    /** unknown */
    public static final int CLIP_TYPE_UNKNOWN = -1;

    /**
     * Get the trim In position of clip
     * @return The trim In position of clip, Unit: Microseconds
     */
    public long getTrimIn() {
        // Every public method starts with this guard, so native code is never reached through an
        // unusable handle. Each method has its own fallback (-1, false, 0, 1.0f, "", null or
        // Float.MIN_VALUE), and callers must know which one applies. Here it is -1, so
        // getTrimOut() - getTrimIn() on an invalid clip gives 0, not an error.
        if (invalidObject()) {
            return -1;
        }
        return nativeGetTrimPosition(m_internalObject, true);
    }

    /**
     * Set the trim In position of clip
     * @param pos The trim In position of clip, , Unit: Microseconds
     * @return The adjusted trim In position of clip, Unit: Microseconds.<br> This value equal to the input indicate that set success, otherwise set failed<br><br>
     *
     */
    public long setTrimIn(long pos) {
        if (invalidObject()) {
            return -1;
        }
        // The native side may adjust pos, so success means result == pos. Any other value,
        // including -1 for an invalid handle, means the position was not applied as given.
        return nativeSetTrimPosition(m_internalObject, true, pos);
    }

    /**
     * Get the trim Out position of clip
     * @return The trim Out position of clip, Unit: Microseconds
     */
    public long getTrimOut() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetTrimPosition(m_internalObject, false);
    }

    /**
     * Set the trim Out position of clip
     * @param pos The trim Out position of clip, , Unit: Microseconds
     * @return The adjusted trim Out position of clip, Unit: Microseconds.<br> This value equal to the input indicate that set success, otherwise set failed<br><br>
     *
     */
    public long setTrimOut(long pos) {
        if (invalidObject()) {
            return -1;
        }
        // Same contract as setTrimIn: compare the result with pos to detect success.
        return nativeSetTrimPosition(m_internalObject, false, pos);
    }

    /**
     * Get the In position of  clip on the sequence
     * @return The in position of clip on the sequence, Unit: Microseconds
     */
    public long getSequenceIn() {
        if (invalidObject()) {
            return -1;
        }
        // -1 for an invalid handle; otherwise the clip's start on the sequence in microseconds.
        return nativeGetSequencePosition(m_internalObject, true);
    }

    /**
     * Get the out position of  clip on the sequence
     * @return The out position of clip on the sequence, Unit: Microseconds
     */
    public long getSequenceOut() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetSequencePosition(m_internalObject, false);
    }

    /**
     * Set the compositor blend mode of the video or image clip. Only the video clips and image clips that are visual clips can call this interface correctly
     * @param blendMode Blend mode
     * @return TRUE, set the blend mode success;FALSE, set the blend mode failed<br><br>
     *
     */
    public boolean setCompositorBlendMode(ZveDef.EZveCompositorBlendMode blendMode) {
        if (invalidObject()) {
            return false;
        }
        // blendMode must not be null. The native side receives its value field, not its ordinal.
        return nativeSetCompositorBlendMode(m_internalObject, blendMode.value);
    }

    /**
     * Get the compositor blend mode of the video or image clip. Only the video clips and image clips that are visual clips can call this interface correctly
     * @return The blend mode enumeration of visual clip
     */
    public ZveDef.EZveCompositorBlendMode getCompositorBlendMode() {
        if (invalidObject()) {
            // This fallback is a real mode, so an invalid clip reads as SRC_Alpha and looks the
            // same as a clip that was set to it.
            return ZveDef.EZveCompositorBlendMode.SRC_Alpha;
        }
        int mode = nativeGetCompositorBlendMode(m_internalObject);
        ZveDef.EZveCompositorBlendMode[] modes = ZveDef.EZveCompositorBlendMode.values();
        // The native int is used directly as an index into values(), so native numbering must
        // follow the enum's declaration order. A number outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException.
        return modes[mode];
    }

    /**
     * Set the speed of the video or audio clip, the valid range of speed is 0.25 - 8, which means 0.25 times to 8 times of the original video
     * @param speed The scalar value
     * @return TRUE set the speed success;FALSE, set the speed failed<br><br>
     *
     */
    public boolean setSpeed(float speed) {
        if (invalidObject()) {
            return false;
        }
        // There is no range check here. The 0.25 to 8 range is left to the native side, which
        // reports a rejection through the return value.
        return nativeSetSpeed(m_internalObject, speed);
    }

    /**
     * Get the speed of the video or audio clip
     * @return The speed of video clip
     */
    public float getSpeed() {
        if (invalidObject()) {
            // 1.0f is normal speed, so an invalid clip reads as unchanged speed rather than as an
            // error.
            return 1.0f;
        }
        return nativeGetSpeed(m_internalObject);
    }

    /**
     * Set the reverse state of video clip
     * @param reverse true means reverse, false means forward
     */
    public void setReverse(boolean reverse) {
        if (invalidObject()) {
            return;
        }
        // getClipType repeats the handle check, and its -1 also fails this type test. Audio, image
        // and virtual clips are ignored silently, with no result to show it.
        int type = getClipType();
        if (type != CLIP_TYPE_VIDEO_AUDIO && type != CLIP_TYPE_VIDEO) {
            return;
        }
        nativeSetReverse(m_internalObject, reverse);
    }

    /**
     * Query the reverse status of the video clip
     * @return true means reverse, false means forward
     */
    public boolean isReverse() {
        if (invalidObject()) {
            return false;
        }
        // Non-video clips report false, the same as a forward video clip.
        int type = getClipType();
        if (type != CLIP_TYPE_VIDEO_AUDIO && type != CLIP_TYPE_VIDEO) {
            return false;
        }
        return nativeIsReverse(m_internalObject);
    }

    /**
     * Get clip time length which normally is the trimout - trimin, but it is decided by the caption of image clip, the virtual clip, and the clip with fadein/krange
     * but, you can decide the real video length by this.
     * @return The clip time length
     */
    public long getClipLength() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetClipLength(m_internalObject);
    }

    /**
     * Get the media length of clip in the corresponding media file
     * @return The length of clip in the corresponding media file, unit for microseconds
     */
    public long getClipMediaLength() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetClipMediaLength(m_internalObject);
    }

    /**
     * Get the media file path of clip
     * @return The file path of media file
     */
    public String getFilePath() {
        if (invalidObject()) {
            // An invalid handle gives an empty string rather than null.
            return "";
        }
        return nativeGetFilePath(m_internalObject);
    }

    /**
     * Get the index of the clip on its track
     * @return The clip index
     */
    public int getClipIndex() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetClipIndex(m_internalObject);
    }

    /**
     * Get the type of clip
     * @return Type of clip
     * @see    ZveClip#CLIP_TYPE_VIDEO_AUDIO
     * @see    ZveClip#CLIP_TYPE_VIDEO
     * @see    ZveClip#CLIP_TYPE_AUDIO
     * @see    ZveClip#CLIP_TYPE_IMAGE
     * @see    ZveClip#CLIP_TYPE_VIRTUAL_CLIP
     * @see    ZveClip#CLIP_TYPE_UNKNOWN
     */
    public int getClipType() {
        if (invalidObject()) {
            // Callers see an invalid handle and an unrecognised type the same way.
            return CLIP_TYPE_UNKNOWN;
        }
        return nativeGetClipType(m_internalObject);
    }

    /**
     * Get the index of corresponding track of clips in the composition
     * @return The track index
     */
    public int getClipTrackIndex() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetClipTrackIndex(m_internalObject);
    }

    /**
     * Get the type of the track the clip belongs to
     * @return The track type
     */
    public int getClipTrackType() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetClipTrackType(m_internalObject);
    }

    /**
     * Set the volume of the audio clip
     * @param volume The target volume
     */
    public void setVolume(int volume) {
        if (invalidObject()) {
            return;
        }
        // Nothing is returned, so a rejected volume can't be detected here. getVolume gives -1 for
        // an invalid handle.
        nativeSetVolume(m_internalObject, volume);
    }

    /**
     * Get the volume that being set for audio clip
     * @return The volume of audio clip which being set
     */
    public int getVolume() {
        if (invalidObject()) {
            return -1;
        }
        return nativeGetVolume(m_internalObject);
    }

    /**
     * Get the value of a specific attribute
     * @param attribute The name of attribute
     * @return The value of the corresponding parameter of the attribute
     * @see    ZveClip.ClipAttributesParams
     */
    public float getAttributeFxParamValue(String attribute) {
        if (invalidObject()) {
            // 0 is also a plausible attribute value, for example a zero translation, so this
            // fallback is ambiguous. Check the handle before relying on it.
            return 0;
        }
        return nativeGetAttributeFxParamValue(m_internalObject, attribute);
    }

    /**
     * Set the parameter value for a certain attribute
     * @param attribute The name of attribute
     * @param value     The value of the attribute
     * @return TRUE, set the attribute success;FALSE, set the attribute failed.
     * @see    ZveClip.ClipAttributesParams
     */
    public boolean setAttributeFxParamValue(String attribute, float value) {
        if (invalidObject()) {
            return false;
        }
        return nativeSetAttributeFxParamValue(m_internalObject, attribute, value);
    }

    /**
     * Add a keyframe for a certain attribute
     * @param attribute The name of attribute
     * @param position  The keyframe position of clip，unit for microseconds
     * @param value     The keyframe attribute value corresponding to this keyframe position.
     * @param interp    The keyframe interp type.
     * @return TRUE, add the keyframe success;FALSE, add the keyframe failed.
     * @see    ZveClip.ClipAttributesParams
     */
    public boolean addAttributeKeyFrame(String attribute, final long position, float value, ZveParamInterp.Type interp) {
        if (invalidObject()) {
            return false;
        }
        // interp must not be null, because its value field is sent. position is in microseconds,
        // for example 1_500_000 for 1.5 s.
        return nativeAddAttributeKeyFrame(m_internalObject, attribute, position, value, interp.value);
    }

    /**
     * delete all the keyframes for a certain attribute
     * @param attribute The name of attribute
     * @return TRUE, clear the attribute keyframes success;FALSE, clear the attribute keyframes failed.
     * @see    ZveClip.ClipAttributesParams
     */
    public boolean clearAttributeKeyFrame(String attribute) {
        if (invalidObject()) {
            return false;
        }
        return nativeClearAttributeKeyFrame(m_internalObject, attribute);
    }

    /**
     * Set the image motion mode for image clip
     * @param mode Image motion mode, valid values are listed in enumeration "ImageMotionMode"
     * @return TRUE, set the image motion mode success;FALSE, set the image motion mode failed.<br><br>
     * @see    ZveClip.ImageMotionMode
     *
     */
    public boolean setImageMotionMode(int mode) {
        if (invalidObject()) {
            return false;
        }
        // mode is passed through unchecked. Values outside ImageMotionMode are left to the native
        // side.
        return nativeSetImageMotionMode(m_internalObject, mode);
    }

    /**
     * Get the image motion mode for image clip.
     * @return Image motion mode, the possible values is one value of the enumeration of ImageMotionMode
     * @see    ZveClip.ImageMotionMode
     */
    public int getImageMotionMode() {
        if (invalidObject()) {
            // An invalid clip reads as a still image.
            return ImageMotionMode.STILL;
        }
        return nativeGetImageMotionMode(m_internalObject);
    }

    /**
     * Set the clip fit(scale to sequence size without crop) mode of video clip or image clip
     * @param fillOutput true means crop the content of the clip, so the clip can be filled output picture, false means not
     * @return TRUE: set fill or not success;FALSE,set fill or not failed
     */
    public boolean setClipFitMode(boolean fillOutput) {
        if (invalidObject()) {
            return false;
        }
        return nativeSetClipFitMode(m_internalObject, fillOutput);
    }

    /**
     * Query clip fill mode of video clips or image clips
     * @return TRUE: clip output fill mode, FALSE: clip output not fill mode
     */
    public boolean isClipFitOutput() {
        if (invalidObject()) {
            return false;
        }
        return nativeIsClipFitOutput(m_internalObject);
    }

    /**
     * Set extra capability for the clip
     * @param extraCapacity Various extra capability of the image clip or video clip, valid values are listed in ClipExtraCapacity
     * @param on true(enable) or false(disable)
     * @return TRUE, set extra capacity success;FALSE, set extra capacity failed
     * @see    ZveClip.ClipExtraCapacity
     */
    public boolean setExtraCapacity(int extraCapacity, boolean on) {
        if (invalidObject()) {
            return false;
        }
        // extraCapacity is one of the ClipExtraCapacity bits and is passed through unchecked.
        return nativeSetExtraCapacity(m_internalObject, extraCapacity, on);
    }

    /**
     * Query whether the specified clip has extra capacity
     * @param extraCapacity Various extra capability of the image clip or video clip, valid values are listed in ClipExtraCapacity
     * @return TRUE has this extra capacity;FALSE, not has this extra capacity
     * @see    ZveClip.ClipExtraCapacity
     */
    public boolean getExtraCapacity(int extraCapacity) {
        if (invalidObject()) {
            return false;
        }
        return nativeGetExtraCapacity(m_internalObject, extraCapacity);
    }

    /**
     * Set one of the parameters of the specified clip
     * @param param The name of the corresponding parameter
     * @param value The value of parameter
     * @return TRUE set the parameter success;FALSE, set the parameter failed.
     * @see ZveClip.ClipExtraCapacityParams
     */
    public boolean setExtraCapacityParam(String param, float value) {
        if (invalidObject()) {
            return false;
        }
        return nativeSetExtraCapacityParam(m_internalObject, param, value);
    }

    /**
     * Get the value of one parameter of the type of effect
     * @param param The name of the corresponding parameter
     * @return Return the value of a effect parameter, Float.MIN_VALUE means the query failed.
     * @see ZveClip.ClipExtraCapacityParams
     */
    public float getExtraCapacityParam(String param) {
        if (invalidObject()) {
            // Float.MIN_VALUE is the smallest positive float, not a negative number, so test for
            // failure with == rather than with < 0.
            return Float.MIN_VALUE;
        }
        return nativeGetExtraCapacityParam(m_internalObject, param);
    }

    /**
     * Modify the bitmap of the virtual clip.
     * @param bitmap The new bitmap of virtual clip.
     * @return TRUE, modify bitmap success;IGNORE: success but not update up to sequence, FALSE, fail
     */
    public boolean modifyVirtualClip(Bitmap bitmap) {
        if (invalidObject()) {
            return false;
        }
        int type = getClipType();
        // Only virtual clips accept a replacement bitmap. Every other type returns false without
        // reaching native code.
        if (type != CLIP_TYPE_VIRTUAL_CLIP) {
            return false;
        }
        return nativeModifyVirtualClip(m_internalObject, bitmap);
    }

    /**
     * Add video filter to the corresponding clip
     * @param filter The new video filter
     * @return TRUE, add filter success;FALSE, add filter fail
     */
    public boolean addFilter(ZveFilter filter) {
        // A null filter is rejected before the handle check, so both cases return the same false.
        if (null == filter) {
            return false;
        }
        if (invalidObject()) {
            return false;
        }
        return nativeAddFilter(m_internalObject, filter);
    }

    /**
     * Add LUT 2D video filter to the corresponding clip
     * @param lutFilePath The LUT filter resource path
     * @return The added filter, or null if adding failed
     */
    public ZveFilter addLut2DFilter(String lutFilePath) {
        // lutFilePath must not be null. An empty path returns null without creating a filter.
        if (lutFilePath.isEmpty()) {
            return null;
        }
        ZveFilter filter = ZveFilter.createFilter("fx_v_lut_2d");
        if (null != filter) {
            filter.setParamStringValue("lookup_res_path", lutFilePath, true);
        }
        // On failure the filter is destroyed here. The caller gets either a filter attached to
        // this clip or null, never a detached one left to destroy.
        if (!addFilter(filter)) {
            Log.e("Filter", "Add filter is failed!");
            if (null != filter) {
                filter.destroy();
            }
            return null;
        }

        return filter;
    }

    /**
     * Modify video filter to the corresponding clip
     * @param index The index to modify the filter
     * @param filter The new filter
     * @return TRUE, modify filter success;IGNORE: success but not update up to sequence, FALSE, fail
     */
    public boolean modifyFilter(int index, ZveFilter filter) {
        if (invalidObject()) {
            return false;
        }
        // filter is passed on as is, with no null check as in addFilter.
        return nativeModifyFilter(m_internalObject, index, filter);
    }

    /**
     * Remove the video or audio filter at the specified index of the corresponding clip
     * @param isVideoFilter TRUE, for video filter;FALSE,for audio filter
     * @param index The index of the filter to remove
     * @return TRUE, delete success;IGNORE: success but not update up to sequence;FALSE, fail
     */
    public boolean removeFilter(boolean isVideoFilter, int index) {
        if (invalidObject()) {
            return false;
        }
        // index refers to the list chosen by isVideoFilter. Keep it below
        // getFilterCount(isVideoFilter).
        return nativeRemoveFilter(m_internalObject, isVideoFilter, index);
    }

    /**
     * Clear all filters in the corresponding clip, isVideoFilter means whether or not a video
     * filter, true for a video filter, false for the audio filter
     * @param isVideoFilter TRUE, for video filter;FALSE,for audio filter
     * @return TRUE, clear success;IGNORE: success but not update up to sequence;FALSE, fail
     */
    public boolean clearFilters(boolean isVideoFilter) {
        if (invalidObject()) {
            return false;
        }
        return nativeClearFilters(m_internalObject, isVideoFilter);
    }

    /**
     * Get the corresponding clip filter according to the specified index, if index out of range, error occurs
     * @param isVideoFilter TRUE, for video filter;FALSE,for audio filter
     * @param index The index of the filter
     * @return The video or audio filter object
     */
    public ZveFilter getFilterByIndex(boolean isVideoFilter, int index) {
        if (invalidObject()) {
            // Returns null for an invalid handle. Valid indexes run from 0 to
            // getFilterCount(isVideoFilter) - 1.
            return null;
        }
        return nativeGetFilterByIndex(m_internalObject, isVideoFilter, index);
    }

    /**
     * Get the number of video or audio filter of the corresponding clip. Each clip can have multiple video filters and multiple audio filters
     * @param isVideoFilter TRUE, for video filter;FALSE,for audio filter
     * @return Count of video or audio fillter
     */
    public int getFilterCount(boolean isVideoFilter) {
        if (invalidObject()) {
            // -1 for an invalid handle. A loop such as for (i = 0; i < count; i++) then runs zero
            // times, but sizing an array from it throws NegativeArraySizeException, so guard
            // first.
            return -1;
        }
        return nativeGetFilterCount(m_internalObject, isVideoFilter);
    }

    /**
     * Each native method takes the raw handle. The Java-side checks above are the only guard
     * before it is used.
     */
    private native void nativeSetReverse(long objectHandle, boolean reverse);

    private native boolean nativeIsReverse(long objectHandle);

    private native boolean nativeSetSpeed(long objectHandle, float speed);

    private native float nativeGetSpeed(long objectHandle);

    private native long nativeGetTrimPosition(long objectHandle, boolean trimIn);

    private native long nativeSetTrimPosition(long objectHandle, boolean trimIn, long position);

    private native long nativeGetSequencePosition(long objectHandle, boolean start);

    private native boolean nativeSetCompositorBlendMode(long objectHandle, int compositorBlendMode);

    private native int nativeGetCompositorBlendMode(long objectHandle);

    private native long nativeGetClipLength(long objectHandle);

    private native long nativeGetClipMediaLength(long objectHandle);

    private native String nativeGetFilePath(long objectHandle);

    private native int nativeGetClipIndex(long objectHandle);

    private native int nativeGetClipType(long objectHandle);

    private native int nativeGetClipTrackIndex(long objectHandle);

    private native int nativeGetClipTrackType(long objectHandle);

    private native void nativeSetVolume(long objectHandle, int volume);

    private native int nativeGetVolume(long objectHandle);

    private native float nativeGetAttributeFxParamValue(long objectHandle, String attribute);

    private native boolean nativeSetAttributeFxParamValue(long objectHandle, String attribute, float value);

    private native boolean nativeAddAttributeKeyFrame(long objectHandle, String attribute, final long position, float value, int interp_type);

    private native boolean nativeClearAttributeKeyFrame(long objectHandle, String attribute);

    private native boolean nativeSetImageMotionMode(long objectHandle, int imageMotionMode);

    private native int nativeGetImageMotionMode(long objectHandle);

    private native boolean nativeSetClipFitMode(long objectHandle, boolean fillOutput);

    private native boolean nativeIsClipFitOutput(long objectHandle);

    private native boolean nativeSetExtraCapacity(long objectHandle, int extraCapacity, boolean on);

    private native boolean nativeGetExtraCapacity(long objectHandle, int extraCapacity);

    private native boolean nativeSetExtraCapacityParam(long objectHandle, String param, float value);

    private native float nativeGetExtraCapacityParam(long objectHandle, String param);

    private native boolean nativeModifyVirtualClip(long objectHandle, Bitmap bitmap);

    private native boolean nativeAddFilter(long objectHandle, ZveFilter filter);

    private native boolean nativeModifyFilter(long objectHandle, int index, ZveFilter filter);

    private native boolean nativeRemoveFilter(long objectHandle, boolean isVideoFilter, int index);

    private native boolean nativeClearFilters(long objectHandle, boolean isVideoFilter);

    private native ZveFilter nativeGetFilterByIndex(long objectHandle, boolean isVideoFilter, int index);

    private native int nativeGetFilterCount(long objectHandle, boolean isVideoFilter);

    /**
     * Keys for the attribute methods and keyframes. They are sent as plain strings, so changing a
     * value here changes which native attribute is addressed.
     */
    public static class ClipAttributesParams {
        /** Opacity */
        public static final String OPACITY = "opacity";
        /** Exposure */
        public static final String EXPOSURE = "exposure";
        /** Brightness */
        public static final String BRIGHTNESS = "brightness";
        /** Contrast */
        public static final String CONTRAST = "contrast";
        /** Saturation */
        public static final String SATURATION = "saturation";
        /** Hue */
        public static final String HUE = "hue";
        /** Gamma */
        public static final String GAMMA = "gamma";
        /** Temperature */
        public static final String TEMPERATURE = "temperature";
        /** Tint */
        public static final String TINT = "tint";
        /** Highlight */
        public static final String HIGHLIGHT = "highlight";
        /** Shadow */
        public static final String SHADOW = "shadow";
        /** Horizontal translation */
        public static final String TRANSLATION_X = "translation_x";
        /** Vertical translation */
        public static final String TRANSLATION_Y = "translation_y";
        /** Horizontal scale */
        public static final String SCALE_X = "scale_x";
        /** Vertical scale */
        public static final String SCALE_Y = "scale_y";
        /** Rotation angle */
        public static final String ROTATION_ANGLE = "rotation_angle";

    }

    /**
     * Keys for setExtraCapacityParam and getExtraCapacityParam, paired by name with
     * ClipExtraCapacity, for example FADE_IN_DURATION with FADE_IN.
     */
    public static class ClipExtraCapacityParams {
        /** Fade in duration */
        public static final String FADE_IN_DURATION = "fadeIn";
        /** Fade out duration */
        public static final String FADE_OUT_DURATION = "fadeOut";
        /** Background blur radius */
        public static final String BLUR_RADIUS = "blurRadius";
        /** Background color, red component */
        public static final String BG_COLOR_RED  = "bgColorR";
        /** Background color, green component */
        public static final String BG_COLOR_GREEN = "bgColorG";
        /** Background color, blue component */
        public static final String BG_COLOR_BLUE = "bgColorB";
        /** Background color, alpha component */
        public static final String BG_COLOR_ALPHA = "bgColorA";
        /** Scan */
        public static final String SCAN = "scan";
        /** Pan */
        public static final String PAN = "pan";
    }

    /**
     * Values for setImageMotionMode. STILL = 0 is also what getImageMotionMode returns for an
     * invalid clip.
     */
    public static class ImageMotionMode {
        /** still */
        public static final int STILL = 0;
        /** Zoom in */
        public static final int ZOOM_IN = 1;
        /** Zoom out */
        public static final int ZOOM_OUT = 2;
        /** Pan and scan */
        public static final int PAN_SCAN = 3;
    }

    /**
     * Each value is a distinct power of two (2, 4, 8, 16, 32), so each capability has its own bit.
     * A new entry needs an unused bit, such as 64, to stay distinct.
     */
    public static class ClipExtraCapacity {
        /** Pan and scan */
        public static final int PAN_AND_SCAN = 2;
        /** Background blur */
        public static final int BG_BLUR = 4;
        /** Background Color */
        public static final int BG_COLOR = 8;
        /** Fade in */
        public static final int FADE_IN = 16;
        /** Fade out */
        public static final int FADE_OUT = 32;
    }
}
