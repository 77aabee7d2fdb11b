/*
 * Checks that the disk cache keys a stored value by account: the builder combines a fixed string
 * key, the account id and the app's cache directory, and persists a List<String> with Gson. A list
 * cached for u1 reads back equal with a fresh builder for u1, while u2 reports nothing cached and
 * reads back null.
 */
package com.vellefen.diskcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.vellefen.diskcache.impl.AccountKey;
import com.vellefen.diskcache.impl.CustomCachePath;
import com.vellefen.diskcache.impl.GsonPersistence;
import com.vellefen.diskcache.impl.StringKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    private IDiskCache.IBuilder builder(String userId) {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // A new builder per call, so each read shows that the same keys find the entry again
        // without reusing the builder object.
        return new DiskCache.Builder(new GsonPersistence(new TypeToken<List<String>>() {}.getType()))
                .with(new StringKey("back_up_key"))
                .with(new AccountKey(userId))
                .with(new CustomCachePath(dir));
    }

    @Test
    public void storesAValuePerAccountAndReadsItBack() {
        List<String> saved = Arrays.asList("a.mp4", "b.jpg");
        DiskCache.getInstance().cache(saved, builder("u1"), false);

        List<String> read = DiskCache.getInstance().get(builder("u1"));
        assertEquals(saved, read);
        // Same string key and directory but another account, so no entry is found.
        assertFalse(DiskCache.getInstance().isCached(builder("u2")));
        assertNull(DiskCache.getInstance().get(builder("u2")));
    }
}
