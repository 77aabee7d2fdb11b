package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCacheKey

import java.nio.ByteBuffer
import java.security.MessageDigest

class ExpireKey(val expire: Long) : IDiskCacheKey {
    override fun updateKey(messageDigest: MessageDigest) {
        // All 8 bytes of expire go into the digest.
        messageDigest.update(ByteBuffer.allocate(8).putLong(expire).array())
    }
}
