/*
 * Stores and loads objects as files on disk, one file per key. A Builder collects key parts, a
 * directory, a persistence format and an optional expiry, and build() hashes them with SHA-256
 * into a hex file name. Each DiskCache operation calls build() and then getCachePath() to find the
 * file. Writes run either inline or on the RxJava io scheduler, and reads are either direct or
 * deferred into an Observable. The companion holds a shared hex buffer guarded by a lock, shortcut
 * builders and one shared instance.
 */
package com.vellefen.diskcache

import com.vellefen.diskcache.impl.DefaultCachePath
import com.vellefen.diskcache.impl.ExpireKey
import com.vellefen.diskcache.impl.GsonPersistence
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DiskCache : IDiskCache {
    // TODO: 只有一级磁盘缓存，且缺乏内存缓存
    // TODO: 清理缓存
    override fun <From> cache(data: From, builder: IDiskCache.IBuilder, async: Boolean) {
        // A null key means hashing failed, and the call then does nothing.
        val finalKey = builder.build()
        if (finalKey != null) {
            val persistence = builder.persistence()
            if (async) {
                // getCachePath runs here on the calling thread, so the directory is created before
                // the write is scheduled; only the map body runs on the io thread.
                Observable.just(getCachePath(finalKey, builder))
                        .map { path ->
                            try {
                                // Written beside the entry first, so the entry appears only when complete.
                                val tmp = File(path + ".tmp")
                                FileOutputStream(tmp).use { persistence.toCache(it, data) }
                                if (!tmp.renameTo(File(path))) {
                                    throw IOException("rename failed: " + path)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                throw e
                            }
                        }
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<Unit> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(t: Unit) {
                                println("异步存储成功")
                            }

                            override fun onError(e: Throwable) {
                                println("异步存储失败" + e.toString())
                            }

                            override fun onComplete() {
                            }
                        })
            } else {
                // Writes straight to the final path on the calling thread, with no temporary file.
                persistence.toCache(FileOutputStream(getCachePath(finalKey, builder)), data)
            }
        }
    }

    override fun <From> get(builder: IDiskCache.IBuilder): From? {
        if (isCached(builder)) {
            val finalKey = builder.build()
            if (finalKey != null) {
                val persistence = builder.persistence()
                val cachePath = getCachePath(finalKey, builder)
                val expire = builder.expire()
                if (expire != null) {
                    // Both timestamps are in milliseconds, so expire is too: a file written at
                    // 1000 with expire 500 is stale at 1600 because 1500 < 1600, and it is deleted
                    // instead of read.
                    if (File(cachePath).lastModified() + (expire as ExpireKey).expire < System.currentTimeMillis()) {
                        // FIXME: 异步删除
                        File(cachePath).delete()
                        return null
                    }
                }
                return persistence.fromCache(FileInputStream(cachePath))
            }
        }
        return null
    }

    override fun <From> getSync(builder: IDiskCache.IBuilder, observeOnMain: Boolean): Observable<From>? {
        if (isCached(builder)) {
            val finalKey = builder.build()
            if (finalKey != null) {
                val persistence = builder.persistence()
                // defer waits until subscription to open and parse the file, so the read runs on
                // the io thread; the existence check above runs now.
                var observable = Observable.defer<From> {
                    Observable.just<From>(persistence.fromCache<From>(FileInputStream(getCachePath(finalKey, builder))))
                }
                        .subscribeOn(Schedulers.io())
                // Only delivery moves to the main thread; the read stays on io.
                if (observeOnMain) {
                    observable = observable.observeOn(AndroidSchedulers.mainThread())
                }
                return observable
            }
        }
        return null
    }

    /**
     * Returns true only when the file existed and was deleted.
     */
    override fun removeCache(builder: IDiskCache.IBuilder): Boolean {
        val finalKey = builder.build()
        if (finalKey != null) {
            val file = File(getCachePath(finalKey, builder))
            if (file.exists()) {
                return file.delete()
            } else {
                return false
            }
        } else {
            return false
        }
    }

    override fun isCached(builder: IDiskCache.IBuilder): Boolean {
        val finalKey = builder.build()
        if (finalKey != null) {
            val cachePath = getCachePath(finalKey, builder)
            return File(cachePath).exists()
        } else {
            return false
        }
    }

    private fun getCachePath(finalKey: String, builder: IDiskCache.IBuilder): String {
        val diskCachePath = builder.diskCachePath()
        // Called on every lookup, so the directory exists before any write; mkdirs returns false
        // if it is already there.
        File(diskCachePath.cachePath).mkdirs()
        return diskCachePath.cachePath + "/" + finalKey + ".txt"
    }

    /**
     * with() collects keys that build() reads, so build() must follow every with() call whose key
     * should count.
     */
    class Builder(val persistence: IDiskCachePersistence) : IDiskCache.IBuilder {

        private val keys: MutableList<IDiskCacheKey> = ArrayList()

        /**
         * Used until an IDiskCachePath is passed to with().
         */
        var diskCachePath: IDiskCachePath = DefaultCachePath()
        /**
         * Null means entries never expire.
         */
        var expireKey: ExpireKey? = null

        override fun diskCachePath(): IDiskCachePath {
            return diskCachePath
        }

        override fun persistence(): IDiskCachePersistence {
            return persistence
        }

        override fun expire(): IDiskCacheKey? {
            return expireKey
        }

        override fun with(key: IDiskCacheKey): IDiskCache.IBuilder {
            // A path or expiry key replaces the previous one instead of joining the list, and a
            // key that is both counts as a path.
            if (key is IDiskCachePath) {
                diskCachePath = key
            } else if (key is ExpireKey) {
                expireKey = key
            } else {
                keys.add(key)
            }
            return this
        }

        override fun build(): String? {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                // Plain keys are fed in insertion order, so the same keys added in another order
                // give another file name; the directory, persistence and expiry also change the
                // name.
                keys.forEach { key -> key.updateKey(digest) }
                diskCachePath.updateKey(digest)
                persistence.updateKey(digest)
                expireKey?.updateKey(digest)
                return sha256BytesToHex(digest.digest())
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            // Reached only when hashing threw one of the caught exceptions.
            return null
        }
    }

    companion object {

        // @formatter:off
        private val HEX_CHAR_ARRAY = "0123456789abcdef".toCharArray()
        /**
         * Sized for 32 digest bytes at two hex characters each.
         */
        private val SHA_256_CHARS = CharArray(64)

        private fun sha256BytesToHex(bytes: ByteArray): String {
            // The buffer is shared by every builder, so the lock stops concurrent builds from
            // overwriting each other's characters before String copies them.
            synchronized(SHA_256_CHARS) {
                return bytesToHex(bytes, SHA_256_CHARS)
            }
        }

        private fun bytesToHex(bytes: ByteArray, hexChars: CharArray): String {
            val length = bytes.size
            for (i in 0..length - 1) {
                val b = bytes[i].toInt()
                // Masking removes sign extension: byte -1 becomes 255 and yields "ff", and byte
                // 0x3A yields "3" then "a".
                val v = b and 0xFF
                hexChars[i * 2] = HEX_CHAR_ARRAY[v.ushr(4)]
                hexChars[i * 2 + 1] = HEX_CHAR_ARRAY[v and 0x0F]
            }
            return String(hexChars)
        }
        // @formatter:on

        @JvmStatic
        fun fastGetBuilder(type: Type, key: String, userId: String? = null): IDiskCache.IBuilder {
            // A Gson-backed builder keyed by the string and, when given, the account.
            val builder = Builder(GsonPersistence(type)).with(com.vellefen.diskcache.impl.StringKey(key))
            if (userId != null) {
                builder.with(com.vellefen.diskcache.impl.AccountKey(userId))
            }
            return builder
        }

        @JvmStatic
        fun fastSaveBuilder(key: String, userId: String? = null): IDiskCache.IBuilder {
            // Delegates with Any as the type.
            return fastGetBuilder(Any::class.java, key, userId)
        }

        @JvmStatic
        fun fastRemoveCache(key: String, userId: String? = null): IDiskCache.IBuilder {
            // Returns the same builder as fastSaveBuilder.
            return fastGetBuilder(Any::class.java, key, userId)
        }

        /**
         * One DiskCache shared by all callers; the class has no fields.
         */
        @JvmStatic
        val instance: IDiskCache = DiskCache()
    }
}
