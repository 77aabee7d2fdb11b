/*
 * Wraps a native text object that the video editor treats as a filter. Each accessor passes the
 * inherited handle m_internalObject to a matching static native method and returns that method's
 * answer unchanged. createText returns whatever instance nativeCreateText builds, and destory
 * hands the handle back for release. No arguments or handle state are checked in Java, so all
 * validation happens in the native layer.
 */
package com.zhihu.media.videoedit;

public class ZveText extends ZveFilter {
    /**
     * Both native font-type methods take or return the enum constant itself. value gives each
     * constant a fixed integer code (0, 1, 2) that does not depend on declaration order or
     * ordinal().
     */
    public enum EZveTextFontType {
        keZveTextFontType_SystemDefault(0),  ///< 使用系统默认
        keZveTextFontType_System(1),         ///< 使用操作系统已安装的字体
        keZveTextFontType_CustomFontFile(2); ///< 使用另外提供的ttf或其它字体文件定义的字体

        EZveTextFontType(int value) {
            this.value = value;
        }

        public final int value;
    }

    /**
     * Static factory that returns the result of nativeCreateText as is, with no check or wrapping
     * on the Java side.
     */
    public static ZveText createText() {
        return nativeCreateText();
    }

    /**
     * Releases the native object behind m_internalObject but leaves the field unchanged, so this
     * Java object still holds the same handle value after the call.
     */
    public void destory() {
        nativeDestory(m_internalObject);
    }

    public String getTextString() {
        return nativeGetTextString(m_internalObject);
    }

    /**
     * This setter and the style setters below return the native layer's success flag. Callers
     * should check it rather than assume the new value took effect.
     */
    public boolean setTextString(String text) {
        return nativeSetTextString(m_internalObject, text);
    }

    public float getFontSize() {
        return nativeGetFontSize(m_internalObject);
    }

    public boolean setFontSize(float fontSize) {
        return nativeSetFontSize(m_internalObject, fontSize);
    }

    public boolean getIsBold() {
        return nativeGetIsBold(m_internalObject);
    }

    public boolean setIsBold(boolean isBold) {
        return nativeSetIsBold(m_internalObject, isBold);
    }

    public boolean getIsItalic() {
        return nativeGetIsItalic(m_internalObject);
    }

    public boolean setIsItalic(boolean isItalic) {
        return nativeSetIsItalic(m_internalObject, isItalic);
    }

    public boolean getHasUnderLine() {
        return nativeGetHasUnderLine(m_internalObject);
    }

    public boolean setHasUnderLine(boolean underLine) {
        return nativeSetHasUnderLine(m_internalObject, underLine);
    }

    public boolean getHasDeleteLine() {
        return nativeGetHasDeleteLine(m_internalObject);
    }

    public boolean setHasDeleteLine(boolean deleteLine) {
        return nativeSetHasDeleteLine(m_internalObject, deleteLine);
    }

    /**
     * Colors travel as plain int values in both directions; this class imposes no channel layout
     * and passes them through untouched.
     */
    public int getTextColor() {
        return nativeGetTextColor(m_internalObject);
    }

    public boolean setTextColor(int color) {
        return nativeSetTextColor(m_internalObject, color);
    }

    public float getStrokeWidth() {
        return nativeGetStrokeWidth(m_internalObject);
    }

    public boolean setStrokeWidth(float width) {
        return nativeSetStrokeWidth(m_internalObject, width);
    }

    public int getStrokeColor() {
        return nativeGetStrokeColor(m_internalObject);
    }

    public boolean setStrokeColor(int color) {
        return nativeSetStrokeColor(m_internalObject, color);
    }

    public EZveTextFontType getFontType() {
        return nativeGetFontType(m_internalObject);
    }

    /**
     * The enum constant itself, not its value field, is handed to the native setter, and a null
     * type is passed through as is.
     */
    public boolean setFontType(EZveTextFontType type) {
        return nativeSetFontType(m_internalObject, type);
    }

    public String getFontNameOrPath() {
        return nativeGetFontNameOrPath(m_internalObject);
    }

    /**
     * 设置字体
     *
     * @param path 字体路径
     */
    public boolean setFontNameOrPath(String path) {
        // A null or empty string is forwarded without any Java-side check.
        return nativeSetFontNameOrPath(m_internalObject, path);
    }

    /**
     * Each native below is static and takes the raw handle as a long, so native code reaches the
     * object through that number alone, not through the Java instance.
     */
    private static native ZveText nativeCreateText();

    private static native void nativeDestory(long obj);

    private static native String nativeGetTextString(long obj);

    private static native boolean nativeSetTextString(long obj, String text);

    private static native float nativeGetFontSize(long obj);

    private static native boolean nativeSetFontSize(long obj, float fontSize);

    private static native boolean nativeGetIsBold(long obj);

    private static native boolean nativeSetIsBold(long obj, boolean isBold);

    private static native boolean nativeGetIsItalic(long obj);

    private static native boolean nativeSetIsItalic(long obj, boolean isItalic);

    private static native boolean nativeGetHasUnderLine(long obj);

    private static native boolean nativeSetHasUnderLine(long obj, boolean underline);

    private static native boolean nativeGetHasDeleteLine(long obj);

    private static native boolean nativeSetHasDeleteLine(long obj, boolean deleteLine);

    private static native int nativeGetTextColor(long obj);

    private static native boolean nativeSetTextColor(long obj, int color);

    private static native float nativeGetStrokeWidth(long obj);

    private static native boolean nativeSetStrokeWidth(long obj, float width);

    private static native int nativeGetStrokeColor(long obj);

    private static native boolean nativeSetStrokeColor(long obj, int color);

    private static native boolean nativeGetHasShadow(long obj);

    private static native boolean nativeSetHasShadow(long obj, boolean hasShadow);

    private static native EZveTextFontType nativeGetFontType(long obj);

    private static native boolean nativeSetFontType(long obj, EZveTextFontType fontType);

    private static native String nativeGetFontNameOrPath(long obj);

    private static native boolean nativeSetFontNameOrPath(long obj, String path);
}
