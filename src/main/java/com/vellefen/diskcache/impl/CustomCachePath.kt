package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCachePath

import java.security.MessageDigest

/**
 * A cache directory chosen by the caller; the directory itself is digested into the key.
 */
class CustomCachePath(override var cachePath: String) : IDiskCachePath {
    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update("_CustomCachePath_".toByteArray())
        messageDigest.update(cachePath.toByteArray(Charsets.UTF_8))
    }
}
