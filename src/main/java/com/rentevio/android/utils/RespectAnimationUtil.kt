/*
 * Plays "like" feedback on views. In playAnimation4Like, a like icon is added to the activity's
 * decor view, fades in and out above the tapped view, and ends hidden; the device vibrates, and
 * the tapped view bounces vertically. playAnimation4Avatar fades a given view instead and bounces
 * several views, but only when none is already bouncing. Bounce state lives in view tags:
 * view_tag_animation_y may supply a resting y, and view_tag_animation_ing is true while a bounce
 * runs. Each bounce is three animators chained through end listeners, with the last one restoring
 * the resting y.
 */
package com.rentevio.android.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.removeExistingOverlayInView

object RespectAnimationUtil {

    /**
     * 播放动画
     */
    fun playAnimation4Like(shakeView: View?, animationSize: Array<Int> = arrayOf(ScreenUtils.dpToPx(70.5f), ScreenUtils.dpToPx(12))) {
        // The icon reads the view's screen location here, before animShake4Like moves the view
        // back to any resting y stored in its tag.
        animFloat4Like(shakeView, animationSize)
        ShakeAndVibrateUtil.defaultVibrate50()
        animShake4Like(shakeView)
    }

    /**
     * 播放动画
     */
    private fun animFloat4Like(shakeView: View?, animationSize: Array<Int> = arrayOf(ScreenUtils.dpToPx(70.5f), ScreenUtils.dpToPx(12))) {
        if (shakeView == null) return
        // The size must be exactly [width, height] in pixels. A wrong length or a zero dimension
        // skips only the icon; the vibration and bounce in playAnimation4Like still run.
        if (animationSize.size != 2) return
        val width = animationSize[0]
        val height = animationSize[1]
        if (width == 0 || height == 0) return
        val context = shakeView.context
        // An Activity context is needed to reach the window's decor view, so a view hosted in any
        // other context gets no icon.
        if (context !is Activity) return

        val decorView = context.window.decorView as ViewGroup
        // Cleared by the icon's id before the new icon takes that same id below.
        decorView.removeExistingOverlayInView(R.id.id_animation_like_view)

        val location = IntArray(2)
        shakeView.getLocationOnScreen(location)
        val imageView = ImageView(context).apply {
            setImageResource(R.drawable.icon_like_animation)
            alpha = 0f
            id = R.id.id_animation_like_view

            val params = ViewGroup.LayoutParams(width, height)
            decorView.addView(this, params)
            // Centre horizontally over the view (integer division), just above it
            x = (location[0] - (width - shakeView.width) / 2).toFloat()
            // The icon's bottom sits 10dp above the view's top. For example, with the top at
            // 500px, a height of 36px and 10dp as 30px, y = 500 - 36 - 30 = 434.
            y = location[1] - height.toFloat() - ScreenUtils.dpToPx(10)

            // A hardware layer is used only while the alpha animates and is dropped in the end
            // listener.
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        val animatorSet = AnimatorSet()
        // The animation runs 600ms in all: 150ms fade in, 300ms hold at full alpha, 150ms fade
        // out.
        animatorSet.playSequentially(
            ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f).setDuration(150),
            ObjectAnimator.ofFloat(imageView, "alpha", 1f, 1f).setDuration(300),
            ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f).setDuration(150)
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null)
                // The icon is hidden, not removed, so it stays in the decor view under its id.
                imageView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }

    /**
     * 播放动画
     */
    private fun animShake4Like(shakeView: View?) {
        if (shakeView == null) return
        shakeView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // A Float in view_tag_animation_y is taken as the resting y; without one, the current y is
        // used.
        val floatValue = (shakeView.getTag(R.id.view_tag_animation_y) as? Float) ?: shakeView.y
        shakeView.y = floatValue
        // playAnimation4Avatar reads this flag and refuses to start while it is true.
        shakeView.setTag(R.id.view_tag_animation_ing, true)

        // The bounce goes up 28px, down 32px, then up 4px, for a net change of zero. For example,
        // y = 100 goes to 72, then 104, then 100. Each step starts from the y the previous step
        // reached.
        val animatorUp = ObjectAnimator.ofFloat(shakeView, "y", shakeView.y, shakeView.y - 28).setDuration(125)
        animatorUp.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                val animatorDown = ObjectAnimator.ofFloat(shakeView, "y", shakeView.y, shakeView.y + 32).setDuration(125)
                animatorDown.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val animatorSettle = ObjectAnimator.ofFloat(shakeView, "y", shakeView.y, shakeView.y - 4).setDuration(80)
                        animatorSettle.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                shakeView.setLayerType(View.LAYER_TYPE_NONE, null)
                                // Y is set back exactly to the resting value rather than left
                                // wherever the last step ended.
                                shakeView.y = floatValue
                                shakeView.setTag(R.id.view_tag_animation_ing, false)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                            }
                        })
                        animatorSettle.start()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                animatorDown.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorUp.start()
    }

    /**
     * 播放动画
     */
    fun playAnimation4Avatar(shakeViews: Array<View>, animView: View?) {
        // Because forEach is inline, the return exits playAnimation4Avatar itself. If any view is
        // mid-bounce, neither the fade nor any bounce starts.
        shakeViews.forEach { view ->
            val boolValue = (view.getTag(R.id.view_tag_animation_ing) as? Boolean) ?: false
            if (boolValue) return
        }
        animFloat4Avatar(animView)
        shakeViews.forEach { view -> animShake4Like(view) }
    }

    /**
     * The view is expected to be in the layout already. It is made visible, fades over the same
     * 600ms sequence, and is set to GONE at the end.
     */
    private fun animFloat4Avatar(animView: View?) {
        if (animView == null) return
        animView.visibility = View.VISIBLE

        val animatorSet = AnimatorSet()
        animView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        animatorSet.playSequentially(
            ObjectAnimator.ofFloat(animView, "alpha", 0f, 1f).setDuration(150),
            ObjectAnimator.ofFloat(animView, "alpha", 1f, 1f).setDuration(300),
            ObjectAnimator.ofFloat(animView, "alpha", 1f, 0f).setDuration(150)
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animView.setLayerType(View.LAYER_TYPE_NONE, null)
                animView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet.start()
    }
}
