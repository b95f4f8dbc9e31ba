/*
 * Receives the gallery pick, compresses the first image for background use, reads its pixel size
 * and passes path and size to the activity's uploadCovers.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.extensions.islandPath
import android.graphics.BitmapFactory
import com.rentevio.android.http.FileUploader
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class CoverPickResultListener(private val activity: CreateClubNoticeActivity) :
    OnResultCallbackListener<LocalMedia> {
    /**
     * Cancelling leaves the current cover as it is.
     */
    override fun onCancel() {
    }

    override fun onResult(result: MutableList<LocalMedia>) {
        // An empty pick does nothing; only the first item is used after this.
        if (result.isEmpty()) {
            return
        }

        var path = result[0].islandPath
        // A null or empty compression result falls back to the original picked path.
        val compressed = FileUploader.imageCompress4Background(path) ?: ""
        if (compressed.isNotEmpty()) {
            path = compressed
        }

        var width = 0
        var height = 0
        try {
            val options = BitmapFactory.Options()
            // Only the bounds are decoded, so no pixel memory is allocated; if decoding throws,
            // width and height stay 0.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            width = options.outWidth
            height = options.outHeight
        } catch (e: Throwable) {
        }
        activity.uploadCovers(path, width, height)
    }

}
