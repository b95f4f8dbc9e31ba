/*
 * Wraps Glide to load images into views and to check whether a URL is already in Glide's disk
 * cache. loadImageOrGif chooses a GIF path or a plain path from the URL's extension. On the GIF
 * path the view is tagged with the URL, so a late result for a view that now shows another URL is
 * dropped. hasDiskCache has two forms: an asynchronous one that runs a cache-only download on an
 * IO thread, and a synchronous one that looks the key up in the disk cache directly.
 */
package com.rentevio.android.utils.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.EmptySignature
import com.rentevio.android.R
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.ResourceUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

object GlideUtils {
    fun loadImageOrGif(context: Context, imageUrl: String, imageView: ImageView?, placeholder: Int) {
        val options = RequestOptions().placeholder(placeholder).error(placeholder)
        // The extension check ignores case, so "A.GIF" also takes the GIF path.
        if (imageUrl.lowercase(Locale.ROOT).endsWith(".gif")) {
            imageView?.tag = imageUrl
            imageView?.setImageResource(R.drawable.shape_defalut_feedimage_placeholder)
            Glide.with(context).asGif().load(imageUrl).apply(options)
                .into(object : SimpleTarget<GifDrawable?>() {
                    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable?>?) {
                        if (imageView?.tag == imageUrl) {
                            // The decoded result is rebuilt as a pl.droidsonroids GifDrawable from
                            // the same byte buffer.
                            val gifDrawable = pl.droidsonroids.gif.GifDrawable(resource.buffer)
                            imageView?.setImageDrawable(gifDrawable)
                        }
                    }
                })
        } else {
            if (imageView == null) return

            // Clearing the tag keeps an earlier, still-pending GIF load from overwriting this
            // image when it finishes.
            imageView.tag = null
            Glide.with(context).load(imageUrl).apply(options).into(imageView)
        }
    }

    fun hasDiskCache(url: String?, callback: (hasCache: Boolean) -> Unit) {
        if (!url.isNullOrEmpty()) {
            Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map {
                    val future = Glide.with(IslandApplication.instance)
                        .downloadOnly()
                        .load(it)
                        .apply(RequestOptions().onlyRetrieveFromCache(true))
                        .submit()
                    // Blocks the IO thread until the cache-only request completes; a cache miss
                    // makes the future fail, and the error handler reports that as false.
                    future.get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { resource -> callback.invoke(resource.exists()) },
                    { callback.invoke(false) }
                )
        } else {
            callback.invoke(false)
        }
    }

    fun hasDiskCache(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        // Paths that start with "/" go through ResourceUtils.getUriFromFilePath before the key is
        // built; a missing cache entry gives false.
        val realUrl = if (url.startsWith("/"))
            ResourceUtils.getUriFromFilePath(url)
        else
            url

        val diskCache =
            DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(IslandApplication.instance), 250L * 1024 * 1024)
        val key = DataCacheKey(GlideUrl(realUrl), EmptySignature.obtain())

        return diskCache[key]?.exists() ?: false
    }
}
