/*
 * Combines a source key and a signature into one Glide cache key. Two instances are equal only
 * when both parts are equal, and the disk cache key digests the source key before the signature.
 */
package com.rentevio.android.utils.glide

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class DataCacheKey constructor(val sourceKey: Key, private val signature: Key) : Key {

    override fun equals(o: Any?): Boolean {
        return if (o == null || o !is DataCacheKey) false else (sourceKey == o.sourceKey && signature == o.signature)
    }

    override fun hashCode(): Int {
        var result = sourceKey.hashCode()
        // Uses the usual 31-multiplier mix of both parts, consistent with equals.
        result = result * 31 + signature.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataCacheKey{" +
                "sourceKey=" + sourceKey +
                ", signature=" + signature +
                '}'
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest)
        signature.updateDiskCacheKey(messageDigest)
    }

}
