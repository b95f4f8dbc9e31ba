/*
 * A plain holder of an image's size, format and rotation; isGif ignores case, so "GIF" counts as
 * well.
 */
package com.rentevio.android.utils

/**
 * What ImageUtils.getImageProperties reads from an image file: size, format (the mime type
 * without "image/", e.g. "jpeg" or "gif") and rotation in degrees.
 */
class ImageProperties {
    var width: Int = 0
    var height: Int = 0
    var format: String = ""
    var rotate: Int = 0

    val isGif: Boolean
        get() = format.equals("gif", ignoreCase = true)
}
