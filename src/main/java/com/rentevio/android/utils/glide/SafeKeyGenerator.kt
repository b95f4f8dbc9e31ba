/*
 * Turns Glide keys into hex SHA-256 strings and keeps up to 1000 recent results in an LRU cache
 * that is guarded by locking on the cache itself.
 */
package com.rentevio.android.utils.glide

import com.bumptech.glide.load.Key
import com.bumptech.glide.util.LruCache
import com.bumptech.glide.util.Util
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Generates an SHA-256 digest to uniquely identify an {@link Key} in a way
 * that is safe for long term persistence.
 */
class SafeKeyGenerator {
    private val loadIdToSafeHash = LruCache<Key, String?>(1000)

    fun getSafeKey(key: Key): String? {
        var safeKey: String?
        synchronized(loadIdToSafeHash) {
            safeKey = this.loadIdToSafeHash.get(key)
        }
        // On a miss the digest is computed outside the lock, so two threads may both compute it;
        // they produce the same string, and the later put overwrites the earlier one.
        if (safeKey == null) {
            try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                key.updateDiskCacheKey(messageDigest)
                safeKey = Util.sha256BytesToHex(messageDigest.digest())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            synchronized(loadIdToSafeHash) {
                loadIdToSafeHash.put(key, safeKey)
            }
        }
        return safeKey
    }
}
