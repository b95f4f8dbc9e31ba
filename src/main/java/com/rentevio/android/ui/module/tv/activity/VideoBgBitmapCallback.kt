/*
 * Shows a loaded bitmap in the activity's video background image, looking up the view on each
 * call; like any view change, it must run on the main thread.
 */
package com.rentevio.android.ui.module.tv.activity

import android.graphics.Bitmap
import android.widget.ImageView
import com.rentevio.android.R

internal class VideoBgBitmapCallback(private val activity: TVPlayActivity) : ((Bitmap) -> Unit) {
    override fun invoke(bitmap: Bitmap) {
        activity.findViewById<ImageView>(R.id.videoBG).setImageBitmap(bitmap)
    }
}
