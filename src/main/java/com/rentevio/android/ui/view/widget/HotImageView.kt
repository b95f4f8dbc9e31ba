/*
 * Image view that loads its image at exactly its own measured size, so a new load is requested
 * both when the data changes and when layout gives it a new size. setData stores the uri and
 * radius, and refreshImage compares the current size and uri with the last load before passing
 * them to feedImage. onMeasure, which may run many times, goes through the same check.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import com.rentevio.android.ui.extensions.feedImage

class HotImageView : ImageView {
    private var uri: String? = null
    private var radius: Int = 0

    private var lastWidth = 0
    private var lastHeight = 0
    private var lastUri: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The callback reaches only a load started here. If nothing changed, no load starts, and loads
     * started later from onMeasure pass an empty callback.
     */
    fun setData(uri: String?, radius: Int, loadSuccess: () -> Unit = {}) {
        this.uri = uri
        this.radius = radius
        refreshImage(loadSuccess)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        refreshImage()
    }

    // Reloads only when the measured size or the uri changed since the last load
    private fun refreshImage(loadSuccess: () -> Unit = {}) {
        if (lastWidth != measuredWidth || lastHeight != measuredHeight || !TextUtils.equals(lastUri, uri)) {
            lastWidth = measuredWidth
            lastHeight = measuredHeight
            lastUri = uri

            feedImage(
                uri,
                radius,
                sizeOverride = true,
                overrideWidth = measuredWidth,
                overrideHeight = measuredHeight,
                loadSuccess = loadSuccess
            )
        }
    }
}
