/*
 * Loads the "videoedit" native library when the class is initialised and starts the native engine
 * once per process: it copies the bundled "com.zhihu.videoedit" assets into the app's files
 * directory and passes that path to nativeStart. The volatile g_loaded flag records success and is
 * read by ZveEditWrapper to gate every engine call; destroy releases the engine and clears the
 * flag.
 */
package com.zhihu.media.videoedit;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 音视频编辑器引擎加载&卸载的辅助类,用来加载本地库并进行引擎的初始化与销毁
 */

@SuppressWarnings("JniMissingFunction")
public class ZveEditer {

    /**
     * Bit flag intended for the supports4K argument of start.
     */
    public static final int ENGINE_FLAG_SUPPORT_4K_EDIT   = 0x01;    ///! 开启支持4K编辑

    static {
        System.loadLibrary("videoedit");
    }

    private ZveEditer() {}

    /**
     * 在指定工作目录下启动视频编辑引擎,
     * @param mainActivity  主Activity实例
     * @param supports4K    选择是否支持4K预览
     * @return 是否启动成功
     */
    public static boolean start(Activity mainActivity, int supports4K) {
        // Fast path outside the lock; g_loaded is volatile, so a true written by another thread is
        // visible here.
        if (g_loaded) {
            return true;
        }
        synchronized (m_mainActivityMutex) {
            // Second check under the lock so only one thread performs the copy and nativeStart; if
            // nativeStart fails the flag stays false and a later call copies and starts again.
            if (g_loaded) {
                return true;
            }
            // 内部资源存储路径
            String resource_path = mainActivity.getFilesDir().getPath() + "/com.zhihu.videoedit/resource";
            // copy资源到内部目录
            CopyAssets(mainActivity, "com.zhihu.videoedit", resource_path);

            // 记录好工作目录，加载服务器核心
            g_loaded = nativeStart(mainActivity, supports4K,resource_path, null);
            return g_loaded;
        }
    }

    /**
     * 设置外部资源的主路径
     * @param path 外部资源的主路径
     * @return 是否设置成功
     */
    public static boolean setResRootPath(String path) {
        return nativeSetExternalResRootPath(path);
    }

    /**
     * 获取当前设定的外部资源的主路径
     * @return 外部资源的主路径
     */
    public static String getResRootPath(Activity mainActivity) {
        return nativeGetExternalResRootPath();
    }

    /**
     * 销毁编辑引擎
     */
    public static void destroy() {
        // The native release runs only after a successful start, and the flag is cleared without
        // taking the start lock.
        if (g_loaded) {
            nativeRelease();
        }
        g_loaded = false;
    }

    /**
     * 判断是否已初始化
     * @return 是否加载成功
     */
    public static boolean isLoaded() {
        return g_loaded;
    }

    /**
     * 将Assets中的文件拷贝到设备指定目录下 src 为 assets下的相对路径 target 为设备中的绝对路径
     * @param mainActivity 实例
     * @param asserPath assets中的路径
     * @param targetPath    目标设备路径
     */
    private static void CopyAssets(Context mainActivity, String asserPath, String targetPath){
        // Recursive copy: a non-empty asset listing is treated as a directory (created with
        // mkdirs, then each child copied), an empty listing as a single file copied in 1024-byte
        // chunks; any exception is only printed, so start still goes on to nativeStart.
        try{
            String list[] =mainActivity.getAssets().list(asserPath);

            if(list.length > 0)//目录
            {
                File file =new File(targetPath);file.mkdirs();
                for(String filePath: list)
                {
                    String assetsSrcPath = asserPath + "/" + filePath;
                    String actualDstPath = targetPath + "/" + filePath;
                    CopyAssets(mainActivity, assetsSrcPath, actualDstPath);
                }
            }
            else//文件
            {
                try (InputStream is = mainActivity.getAssets().open(asserPath);
                     FileOutputStream fos = new FileOutputStream(new File(targetPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while((byteCount = is.read(buffer)) != -1){
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static Object m_mainActivityMutex = new Object();
    /**
     * Single source of truth for "engine started"; volatile because start reads it before taking
     * the lock.
     */
    private static volatile boolean g_loaded = false;

    private static native boolean nativeStart(Activity mainActivity, int supports4K, String workDirectoryPath, Service extrasService);
    private static native void nativeRelease();
    private static native boolean nativeSetExternalResRootPath(String externalDirectoryPath);
    private static native String nativeGetExternalResRootPath();
}
