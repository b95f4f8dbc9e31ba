/*
 * Share payload holding one picture location in a mutable, nullable url.
 */
package com.rentevio.android.utils.share

/**
 * Payload for sharing a picture: a remote url or a local file path; null means none.
 */
class ShareDataImage : ShareData {
    var url: String? = null
}
