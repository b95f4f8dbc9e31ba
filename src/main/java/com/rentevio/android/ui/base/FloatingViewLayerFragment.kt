/*
 * A fragment base whose showPlayer acts only when the host activity is a
 * FloatingViewLayerActivity; otherwise it does nothing.
 */
package com.rentevio.android.ui.base

/**
 * 可显示播放器浮层的Fragment，宿主为 FloatingViewLayerActivity 时生效
 */
abstract class FloatingViewLayerFragment : UIControlLayerFragment() {

    protected fun showPlayer() {
        val activity = getActivity()
        if (activity != null && activity is FloatingViewLayerActivity) {
            activity.showPlayer()
        }
    }
}
