/*
 * Checks clearCache() on the storage service, using the test's own CoreApplication subclass as the
 * Robolectric application. Three entries are saved under one account and directory with the TEMP,
 * LIMIT and KEEP strategies. The byte-stream save is checked to close the stream and write all 3
 * bytes. After clearCache(), the test drains the HIGH_IO pool on which the clearing runs, then
 * expects the TEMP and LIMIT files to be gone and the KEEP object to read back unchanged.
 */
package com.norvotro.core.storage.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.norvotro.core.CoreApplication;
import com.norvotro.core.base.AlligatorServiceManager;
import com.norvotro.core.common.exttask.AsyncUtils;
import com.norvotro.core.common.exttask.ConcurrentManager;
import com.norvotro.core.common.exttask.ExtendedThreadPoolExecutor;
import com.norvotro.core.storage.StorageManager;
import com.zhihu.android.module.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = StorageManagerImplTest.App.class)
public class StorageManagerImplTest {

    public static class App extends CoreApplication {
    }

    @Test
    public void clearCacheEmptiesTempAndLimitOnTheBackgroundPoolAndKeepsKept() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.INSTANCE);
        // Reports external storage as mounted before the storage service is resolved and used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageManager storage = AlligatorServiceManager.S(StorageManager.class);
        final boolean[] closed = {false};
        // An anonymous stream whose close() sets a flag, so the test can tell whether save()
        // closed the stream it was given.
        storage.save(new ByteArrayInputStream(new byte[]{1, 2, 3}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, "u1", "edit", "a.bin", StorageManager.STRATEGY.TEMP);
        storage.save("limited", "u1", "edit", "b.obj", StorageManager.STRATEGY.LIMIT);
        storage.save("kept", "u1", "edit", "c.obj", StorageManager.STRATEGY.KEEP);
        assertTrue(closed[0]);
        // The TEMP file holds exactly the 3 bytes written.
        assertEquals(3, storage.getPath("u1", "edit", "a.bin", StorageManager.STRATEGY.TEMP).length());

        storage.clearCache();
        // The clearing runs on the HIGH_IO pool: let it finish, then drop the pool.
        ExtendedThreadPoolExecutor pool = ConcurrentManager.getInsance().initThreadPool(AsyncUtils.Business.HIGH_IO);
        // shutdown() lets the queued clearing finish, awaitTermination() waits for it, and
        // removeThreadPool() drops the stopped pool so later work gets a fresh one.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        ConcurrentManager.getInsance().removeThreadPool(AsyncUtils.Business.HIGH_IO);

        assertFalse(storage.getPath("u1", "edit", "a.bin", StorageManager.STRATEGY.TEMP).exists());
        assertFalse(storage.getPath("u1", "edit", "b.obj", StorageManager.STRATEGY.LIMIT).exists());
        // The KEEP entry survives the clear and is read back with this class's loader.
        String kept = storage.getObject("u1", "edit", "c.obj", StorageManager.STRATEGY.KEEP, getClass().getClassLoader());
        assertEquals("kept", kept);
    }
}
