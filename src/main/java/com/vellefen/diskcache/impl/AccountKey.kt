/*
 * Wraps a user id as a cache key through StringKey.
 */
package com.vellefen.diskcache.impl

class AccountKey(val userId: String) : StringKey(userId)
