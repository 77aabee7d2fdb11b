/*
 * Each key part feeds its bytes into a shared digest.
 */
package com.vellefen.diskcache

import java.security.MessageDigest

interface IDiskCacheKey {
    fun updateKey(messageDigest:MessageDigest)
}
