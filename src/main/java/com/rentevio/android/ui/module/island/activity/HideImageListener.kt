/*
 * Animation listener that hides its ImageView by setting it to View.GONE when the animation ends.
 * The start, cancel and repeat callbacks do nothing.
 */
package com.rentevio.android.ui.module.island.activity

import android.animation.Animator
import android.view.View
import android.widget.ImageView

class HideImageListener(private val view: ImageView) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {

    }

    /**
     * A cancelled Animator also reaches onAnimationEnd, so the view is hidden in that case too.
     */
    override fun onAnimationEnd(animator: Animator) {
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }
}
