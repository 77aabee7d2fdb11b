/*
 * Contract for a disk cache where a builder derives the file name and supplies directory, format
 * and optional expiry.
 */
package com.vellefen.diskcache

import io.reactivex.Observable

interface IDiskCache {

    interface IBuilder {
        fun with(key: IDiskCacheKey): IBuilder
        /**
         * A null name makes DiskCache operations do nothing.
         */
        fun build(): String?
        fun diskCachePath(): IDiskCachePath
        fun persistence(): IDiskCachePersistence
        fun expire(): IDiskCacheKey?
    }

    fun <From> cache(data: From, builder: IBuilder, async: Boolean)

    fun <From> get(builder: IBuilder): From?

    fun <From> getSync(builder: IBuilder, observeOnMain: Boolean): Observable<From>?

    fun removeCache(builder: IBuilder):Boolean

    fun isCached(builder: IBuilder): Boolean

}
