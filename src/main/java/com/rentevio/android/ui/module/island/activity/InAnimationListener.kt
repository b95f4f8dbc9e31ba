/*
 * Chains a second animation onto the one it listens to. When the first animation ends, it scales
 * the ImageView from the first scale pair to the second and fades alpha from 1 to 0 over 300 ms.
 * After that, HideImageListener sets the view to GONE.
 */
package com.rentevio.android.ui.module.island.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView

class InAnimationListener(private val iv_in_animation_image: ImageView,private val mScaleX11: Float,
                          private val mScaleX20: Float,private val mScaleY11: Float,private val mScaleY20: Float) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(iv_in_animation_image, "scaleX", mScaleX11, mScaleX20),
            ObjectAnimator.ofFloat(iv_in_animation_image, "scaleY", mScaleY11, mScaleY20),
            ObjectAnimator.ofFloat(iv_in_animation_image, "alpha", 1f, 0f)
        )
        // AnimatorSet applies this duration to all three child animators, so the scaling and the
        // fade finish together.
        animatorSet.duration = 300
        animatorSet.addListener(HideImageListener(iv_in_animation_image))
        animatorSet.start()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }

}
