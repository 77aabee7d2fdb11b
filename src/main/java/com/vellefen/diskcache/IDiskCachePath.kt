/*
 * A key that also names the directory holding cache files.
 */
package com.vellefen.diskcache

interface IDiskCachePath:IDiskCacheKey {
    var cachePath:String
}
