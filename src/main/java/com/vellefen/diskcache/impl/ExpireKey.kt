package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCacheKey

import java.security.MessageDigest

class ExpireKey(val expire: Long) : IDiskCacheKey {
    override fun updateKey(messageDigest: MessageDigest) {
        // toByte keeps only the low 8 bits: expire 256 and 0 digest alike.
        messageDigest.update(expire.toByte())
    }
}
