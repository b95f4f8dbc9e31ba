/*
 * Each load builds a new Glide CustomTarget tied to the given context's lifecycle. The target
 * forwards start, ready and failure to ImWatcher's LoadCallback, which sets the page's drawable
 * and spinner.
 */
package com.rentevio.android.nim.imagewatcher

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the ImWatcher's pictures with Glide, passing the load's progress to the callback.
 */
class GlideSimpleLoader : ImWatcher.Loader {

    override fun load(context: Context, url: String, lc: ImWatcher.LoadCallback) {
        // CustomTarget's no-argument constructor asks for the original size, so Glide does not
        // scale the picture to the view.
        Glide.with(context).load(url).into(object : CustomTarget<Drawable>() {
            override fun onLoadStarted(placeholder: Drawable?) {
                lc.onLoadStarted(placeholder)
            }

            // The transition is ignored, so the drawable is handed over as it is.
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                lc.onResourceReady(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                lc.onLoadFailed(errorDrawable)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}
