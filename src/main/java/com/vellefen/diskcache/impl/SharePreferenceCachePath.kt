/*
 * Names a cache location by the sp_ prefix constant and adds its own fixed marker to the key
 * digest.
 */
package com.vellefen.diskcache.impl

import com.vellefen.diskcache.IDiskCachePath

import java.security.MessageDigest

class SharePreferenceCachePath : IDiskCachePath {
    override var cachePath: String = SharePreferencePath;

    override fun updateKey(messageDigest: MessageDigest) {
        messageDigest.update("_SpCachePath_".toByteArray());
    }
}
