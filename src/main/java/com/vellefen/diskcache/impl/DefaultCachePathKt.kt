/*
 * Holds the path prefix that SharePreferenceCachePath uses as its cachePath.
 */
package com.vellefen.diskcache.impl

const val SharePreferencePath = "sp_";
