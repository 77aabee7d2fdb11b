package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCacheKey

import java.security.MessageDigest

/**
 * A key made of a string: its UTF-8 bytes go into the digest.
 */
open class StringKey(val key: String) : IDiskCacheKey {
    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update(key.toByteArray(Charsets.UTF_8))
    }
}
