/*
 * Builds an ImageWatcherKit from a stored Context with a false flag.
 */
package com.rentevio.android.ui.module.user.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.ui.view.imagewatcher.ImageWatcherKit

private class ImageWatcherKitFactory(private val context: Context) : () -> ImageWatcherKit {
    override fun invoke(): ImageWatcherKit {
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        return ImageWatcherKit(context as FragmentActivity, false)
    }
}
