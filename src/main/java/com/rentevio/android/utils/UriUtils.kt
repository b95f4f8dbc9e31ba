/*
 * Asks the platform's media scanner to index one file so galleries and pickers can list it. The
 * scan runs asynchronously and reports nothing back.
 */
package com.rentevio.android.utils

import android.content.Context
import android.media.MediaScannerConnection

/**
 * The system's media store.
 */
object UriUtils {

    /** Has the media store read the file, so it shows in the gallery. */
    fun updateSystemSQL(context: Context, filePath: String) {
        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)
    }
}
