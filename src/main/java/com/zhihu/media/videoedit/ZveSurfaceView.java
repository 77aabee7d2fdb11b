/*
 * SurfaceView that owns a native output window for video rendering: outside the layout editor it
 * creates the window handle during construction, registers itself as its own SurfaceHolder
 * callback and forwards surface changes, surface destruction and size changes to the native
 * window. ZveEditWrapper attaches and detaches the view through getInternalObject, where 0 means
 * no native window. On detach from the window hierarchy it unhooks from the editor, closes the
 * native window, zeroes the handle and removes its holder callback, after which the native
 * forwards skip.
 */
package com.zhihu.media.videoedit;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 视频编辑渲染窗口视图
 */

@SuppressWarnings("JniMissingFunction")
public class ZveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Values for setFillMode; 0 to 2 is the only accepted range.
     */
    public static class FillMode {
        public static final int PRESERVE_ASPECT_CROP = 0;
        public static final int PRESERVE_ASPECT_FIT = 1;
        public static final int STRETCH = 2;
    }

    public ZveSurfaceView(Context context) {
        super(context);
        init();
    }

    public ZveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ZveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 设置画面展示区的填充方式，默认为 PRESERVE_ASPECT_FIT。
     * @param fileMode 缩放方式
     */
    public void setFillMode(int fileMode) {
        // Out-of-range values fall back to CROP, not the FIT default; for example 5 or -1 become
        // 0.
        if (fileMode < FillMode.PRESERVE_ASPECT_CROP || fileMode > FillMode.STRETCH) {
            fileMode = FillMode.PRESERVE_ASPECT_CROP;
        }
        // Skips the native call when the mode is unchanged.
        if (fileMode == m_fillMode) {
            return;
        }
        m_fillMode = fileMode;
        setWindowFillMode(m_internalObject, m_fillMode);
    }

    /**
     *  获取填充方式
     */
    public int getFillMode() {
        return m_fillMode;
    }

    /**
     * 清空界面
     */
    public void clearVideoFrame() {
        nativeClearVideoFrame(m_internalObject);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Order matters: the view is detached from the editor before its native window is closed,
        // and only when a window exists.
        if (!isInEditMode() && m_internalObject != 0) {
            ZveEditWrapper editWrapper = ZveEditWrapper.getInstance();
            if (editWrapper != null) {
                editWrapper.detachVideoDisplayWindow(this);
            }
            closeOutputWindow(m_internalObject);
        }
        // Zeroing the handle makes the later size and surface callbacks, which test for a positive
        // handle, do nothing.
        m_internalObject = 0;
        getHolder().removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!isInEditMode() && m_internalObject > 0)
        {
            notifyWindowSizeChanged(m_internalObject, w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Zero-sized surfaces are ignored; because surfaceCreated is empty, this is where native
        // code first receives the Surface, and Android calls it at least once after creation.
        if (!isInEditMode() && width >= 1 && height >= 1 && m_internalObject > 0) {
            notifySurfaceChanged(m_internalObject, holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Gives native code the Surface being destroyed so it can stop drawing before the
        // SurfaceView releases it.
        if (!isInEditMode() && m_internalObject > 0) {
            notifySurfaceDestroyed(m_internalObject, holder.getSurface());
        }
    }

    // inter use
    public long getInternalObject() {
        return m_internalObject;
    }

    /**
     * Native window handle; 0 in edit mode and after detach.
     */
    protected long m_internalObject = 0;
    protected int m_fillMode = FillMode.PRESERVE_ASPECT_FIT;

    /**
     * Registers the callback first, then creates the native window with the current fill mode, so
     * m_fillMode and the native window start out matching.
     */
    private void init() {
        getHolder().addCallback(this);
        if (!isInEditMode()) {
            m_internalObject = createOutputWindow(m_fillMode);
        }
    }

    private native long createOutputWindow(int fillMode);  //创建输出窗口
    private native void closeOutputWindow(long obj);  //关闭窗口
    private native void setWindowFillMode(long window, int rule);
    private native void nativeClearVideoFrame(long window);
    private native void notifyWindowSizeChanged(long obj, int w, int h);
    private native void notifySurfaceChanged(long obj, Surface surface, int w, int h);
    private native void notifySurfaceDestroyed(long obj, Surface surface);
}
