package com.rentevio.android.ui.extensions

import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

/** The same as visible(). */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
