/*
 * Reads and writes cached objects over streams; as a key, the format also affects file names.
 */
package com.vellefen.diskcache

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface IDiskCachePersistence:IDiskCacheKey {
    @Throws(IOException::class)
    fun <From> fromCache(inputStream: InputStream):From?
    @Throws(IOException::class)
    fun <From> toCache(outputStream: OutputStream, obj:From)
}
