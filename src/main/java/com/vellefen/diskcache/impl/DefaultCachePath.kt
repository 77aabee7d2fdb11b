/*
 * Supplies a cache path, defaulting to /sdcard/, and adds a fixed marker string to the key digest.
 */
package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCachePath

import java.security.MessageDigest

open class DefaultCachePath : IDiskCachePath {
    override var cachePath: String = "/sdcard/"

    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update("_DefaultCachePath_".toByteArray())
    }
}
