/*
 * Java handle for a native image filter, built either from a built-in filter id or from a
 * fragment-shader source by native factory methods, with the handle held in m_internalObject
 * inherited from ZveObject. Each instance method first checks invalidObject() and returns a
 * neutral value (false, 0, "", null) instead of calling native code with a bad handle. Parameters
 * are addressed by their shader parameter name, can be set as int, float, bool or string, and a
 * float parameter can additionally carry keyframes with an interpolation type. syncRenderImage
 * runs the filter over a Bitmap synchronously and returns the native result.
 */
package com.zhihu.media.videoedit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zhihu.media.videoedit.define.ZveParamInterp;
import com.zhihu.media.videoedit.internal.ZveObject;

@SuppressWarnings("JniMissingFunction")
public class ZveFilter extends ZveObject {

    /**
     * 通过内置的ID构造对象
     * @param filterId 内置滤镜标志
     * @return 滤镜对象
     */
    public static ZveFilter createFilter(String filterId) {
        // An empty or null id returns null without a native call; otherwise the object, or null,
        // comes directly from native code.
        if (TextUtils.isEmpty(filterId)) {
            return null;
        }
        return nativeCreateFilter(filterId);
    }

    /**
     * 通过外部传入的片段着色程序构造滤镜
     * @param fragmentShader 非空的片段着色执行代码
     * @return 滤镜对象
     */
    public static ZveFilter createFilterWithFragmentShader(String fragmentShader) {
        // The shader text is passed to native code as source, so an empty string is refused here
        // rather than failing there.
        if (TextUtils.isEmpty(fragmentShader)) {
            return null;
        }
        return nativeCreateFilterWithFragmentShader(fragmentShader);
    }

    /**
     * 销毁滤镜实例
     */
    public void destroy() {
        // Frees the native filter; the same m_internalObject is passed, so the handle is read
        // before anything else touches it.
        if (invalidObject()) {
            return;
        }
        nativeDestroy(m_internalObject);
    }

    /**
     * 获取当前滤镜的标志
     * @return ID Or Name if succeeded
     */
    public String getFilterId() {
        // Returns an empty string for an invalid handle, whereas getParamStringValue returns null
        // in the same case.
        if (invalidObject()) {
            return "";
        }
        return nativeGetFilterId(m_internalObject);
    }

    /**
     * 设置整形参数
     * @param paramName 着色器中设置的参数名称
     * @param value     设置数值
     * @return 是否设置成功
     */
    public boolean setParamIntValue(String paramName, int value) {
        if (invalidObject()) {
            return false;
        }
        // Returns native's answer, which per the documented contract is false when the shader has
        // no parameter of that name.
        return nativeSetParamIntValue(m_internalObject, paramName, value);
    }
    /**
     * 获取整型参数的数值
     * @param paramName 着色器中拟获取的参数名称
     * @return 如果存在返回该数值,否则0
     */
    public int getParamIntValue(String paramName) {
        if (invalidObject()) {
            return 0;
        }
        // 0 is returned both for an invalid filter and, per the documented contract, for a missing
        // parameter, so it cannot signal absence on its own.
        return nativeGetParamIntValue(m_internalObject, paramName);
    }
    /**
     * 设置浮点型参数
     * @param paramName 着色器中设置的参数名称
     * @param value     设置数值
     * @return 是否设置成功
     */
    public boolean setParamFloatValue(String paramName, float value) {
        if (invalidObject()) {
            return false;
        }
        return nativeSetParamFloatValue(m_internalObject, paramName, value);
    }

    public float getParamFloatValue(String paramName) {
        if (invalidObject()) {
            return 0;
        }
        // Invalid filters report 0.0f, the same value a real parameter may hold.
        return nativeGetParamFloatValue(m_internalObject, paramName);
    }
    /**
     * 设置布尔型参数
     * @param paramName 着色器中设置的参数名称
     * @param value     设置数值
     * @return 是否设置成功
     */
    public boolean setParamBoolValue(String paramName, boolean value) {
        if (invalidObject()) {
            return false;
        }
        return nativeSetParamBoolValue(m_internalObject, paramName, value);
    }
    /**
     * 获取布尔型参数
     * @param paramName 着色器中设置的参数名称
     * @return 参数值
     */
    public boolean getParamBoolValue(String paramName) {
        if (invalidObject()) {
            return false;
        }
        return nativeGetParamBoolValue(m_internalObject, paramName);
    }
    /**
     * 设置字符串参数
     * @param paramName 着色器中设置的参数名称
     * @param stringValue 字符串值
     * @param isResourceValue 是否是资源的参数
     * @return 是否设置成功
     */
    public boolean setParamStringValue(String paramName, String stringValue, boolean isResourceValue) {
        if (invalidObject()) {
            return false;
        }
        // isResourceValue is passed through so native code can treat the string as a resource
        // reference rather than plain text.
        return nativeSetParamStringValue(m_internalObject, paramName, stringValue, isResourceValue);
    }
    /**
     * 获取字符串型参数
     * @param paramName 着色器中设置的参数名称
     * @return 传递的字符串参数
     */
    public String getParamStringValue(String paramName) {
        if (invalidObject()) {
            return null;
        }
        return nativeGetParamStringValue(m_internalObject, paramName);
    }

    /****************************************************
     * 对属性计算逻辑参数设置的接口
     */

    /**
     * 增加浮点类型的KeyFrame参数
     * @param paramName 参数名称
     * @param valuePos  所处在参数时间轴上的位置
     * @param value     该参数的值
     * @param iptType   插值类型
     */
    public void addKeyFrame(String paramName, long valuePos, float value, ZveParamInterp.Type iptType) {
        if (invalidObject()) {
            return;
        }
        // The interpolation enum is sent as its int value; iptType must be non-null. valuePos is a
        // position on the parameter's time axis.
        nativeAddKeyFrame(m_internalObject, paramName, valuePos, value, iptType.value);
    }
    /**
     * 获取滤镜参数所包含的KeyFrame个数
     * @param paramName 着色器中设置的参数名称
     * @return 包含的KeyFrame数
     */
    public int getKeyFramesCount(String paramName) {
        if (invalidObject()) {
            return 0;
        }
        // Counts keyframes of one parameter only; 0 for an invalid filter.
        return nativeGetKeyFramesCount(m_internalObject, paramName);
    }
    /**
     * 清理滤镜参数中的KeyFrame
     * @param paramName 着色器中设置的参数名称
     */
    public void clearKeyFrames(String paramName) {
        if (invalidObject()) {
            return;
        }
        nativeClearKeyFrames(m_internalObject, paramName);
    }

    /**
     * 同步渲染经过滤镜处理的图像
     * @param image 输入图像
     * @return 渲染后的图像
     */
    public Bitmap syncRenderImage(Bitmap image) {
        if (invalidObject()) {
            return null;
        }
        // Blocks the calling thread until native rendering returns; an invalid filter yields null
        // instead of the input image.
        return nativeSyncRenderImage(m_internalObject, image);
    }

    // Create Implement by native code
    private static native ZveFilter nativeCreateFilter(String filterId);

    private static native ZveFilter nativeCreateFilterWithFragmentShader(String fragmentShader);

    private native void nativeDestroy(long effect);

    private native String nativeGetFilterId(long effect);

    private native boolean nativeSetParamIntValue(long effect, String paramName, int value);

    private native int nativeGetParamIntValue(long effect, String paramName);

    private native boolean nativeSetParamFloatValue(long effect, String paramName, float value);

    private native float nativeGetParamFloatValue(long effect, String paramName);

    private native boolean nativeSetParamBoolValue(long effect, String paramName, boolean value);

    private native boolean nativeGetParamBoolValue(long effect, String paramName);

    private native boolean nativeSetParamStringValue(long effect, String paramName, String stringValue, boolean isResourceValue);

    private native String nativeGetParamStringValue(long effect, String paramName);

    private native void nativeAddKeyFrame(long effect, String paramName, long valuePos, float value,int iptType);

    private native int nativeGetKeyFramesCount(long effect, String paramName);

    private native void nativeClearKeyFrames(long effect, String paramName);

    private native Bitmap nativeSyncRenderImage(long effect, Bitmap bmp);
}
