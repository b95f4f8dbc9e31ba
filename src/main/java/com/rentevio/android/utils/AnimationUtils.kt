/*
 * Plays tap feedback for a like toggle on Android views using chained ObjectAnimator steps.
 * loveAnimation and noloveAnimation share one pattern: put the views on a hardware layer, call
 * ShakeAndVibrateUtil, optionally place a second view at the first view's screen position and pop,
 * rise and fade it, then bounce the first view vertically. Each step starts from the end listener
 * of the previous one and reads the view's current y at that moment, so the steps run strictly in
 * sequence. The hardware layer is set back to none only in the end listener of each view's last
 * step.
 */
package com.rentevio.android.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View

/**
 * Stateless singleton, so every call builds fresh animators and nothing is shared between calls
 * beyond the views passed in.
 */
object AnimationUtils {

    /**
     * The fly view is placed using the AnimationOffsetType subtype chosen by the caller; the
     * default OtherOffset puts it 16dp below the love view's screen y, less the love view's
     * height.
     */
    fun loveAnimation(
        loveView:View?,
        flyLoveView: View?,
        isShowFlyAnima: Boolean,
        animationOffsetType: AnimationOffsetType = OtherOffset()){

        // Both views stay on a hardware layer for the whole sequence and go back to
        // LAYER_TYPE_NONE in the final onAnimationEnd of each chain.
        loveView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        flyLoveView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Called on every invocation, before any animation and whether or not the fly view is
        // shown.
        ShakeAndVibrateUtil.defaultVibrate25()

        if (isShowFlyAnima) {
            flyLoveView?.visibility = View.VISIBLE
            flyLoveView?.alpha=1f
            val location = IntArray(2)
            // If loveView is null, location stays {0, 0}, so the fly view is placed at the origin.
            loveView?.getLocationOnScreen(location)
            // For the landscape type, the fly view is centred on the love view: with a fly width
            // of 120 and a love height of 40, x = screenX - (120 - 40) / 2 = screenX - 40, using
            // integer division.
            if(animationOffsetType is IslandTvLandOffset){
                flyLoveView?.x = location[0].toFloat()-(flyLoveView!!.measuredWidth-(loveView?.measuredHeight?:0))/2
            }else{
                flyLoveView?.x = location[0].toFloat()
            }

            // Each type subtracts the love view's measured height and adds or removes its own dp
            // gap, so larger dp values place the fly view higher above the love view.
            if(animationOffsetType is NoOffset){
                // keep the current vertical position
            }else if(animationOffsetType is FeedCommentOffset){
                flyLoveView?.y = location[1].toFloat()-loveView!!.measuredHeight-ScreenUtils.dpToPx(230)
            }else if(animationOffsetType is MainFeedListOffset){
                flyLoveView?.y = location[1].toFloat()-loveView!!.measuredHeight-ScreenUtils.dpToPx(98)
            }else if(animationOffsetType is MainFeedListFollowOffset){
                flyLoveView?.y = location[1].toFloat()-loveView!!.measuredHeight-ScreenUtils.dpToPx(64)
            }else if(animationOffsetType is VideoProfileOffset){
                flyLoveView?.y = location[1].toFloat()+ScreenUtils.dpToPx(16)-loveView!!.measuredHeight
            }else if(animationOffsetType is IslandTvOffset){
                flyLoveView?.y = location[1].toFloat()+ScreenUtils.dpToPx(48)-loveView!!.measuredHeight
            }else if(animationOffsetType is IslandTvLandOffset){
                // Here the gap is a raw 60 px, not dp: a love height of 40 gives y = screenY - (40
                // - 60) = screenY + 20.
                flyLoveView?.y = location[1].toFloat()-((loveView?.measuredHeight)!!.toFloat()-60)
            }else if(animationOffsetType is OtherOffset){
                flyLoveView?.y = location[1].toFloat()+ScreenUtils.dpToPx(16)-loveView!!.measuredHeight
            }

            flyLoveView?.alpha=1f;
            // The fly view grows from nothing to 1.2 times its size in 250 ms, running alongside
            // the 150 ms rise below.
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(flyLoveView, "scaleX", 0f, 1.2f),
                ObjectAnimator.ofFloat(flyLoveView, "scaleY", 0f, 1.2f)
            )
            animatorSet.duration = 250
            animatorSet.start()

            ObjectAnimator.ofFloat(flyLoveView, "scaleX", 0f, 1.2f).setDuration(250).start()
            ObjectAnimator.ofFloat(flyLoveView, "scaleY", 0f, 1.2f).setDuration(250).start()

            // The start value is read after x and y are set above, so the 60 px rise begins at the
            // computed position, for example from 500 to 440.
            val objectAnimatorWelcome = ObjectAnimator
                .ofFloat(flyLoveView, "y", flyLoveView?.y?:0f, (flyLoveView?.y?:0f) - 60)
                .setDuration(150)
            objectAnimatorWelcome.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    // When the rise ends, the fly view fades from 1 to 0.4 over 150 ms. The final
                    // fade is posted 200 ms later, so it starts about 50 ms after the first fade
                    // has finished.
                    override fun onAnimationEnd(animation: Animator) {

                        ObjectAnimator.ofFloat(flyLoveView, "alpha",  1f, 0.4f)
                            .setDuration(150).start()
                        // Handler() with no Looper binds to the calling thread's looper, so this
                        // must be called on a thread that has one, normally the main thread.
                        Handler().postDelayed({
                            ObjectAnimator.ofFloat(flyLoveView, "alpha", 0.4f, 0f)
                                .setDuration(150).also {
                                    it.addListener(object : Animator.AnimatorListener{
                                        override fun onAnimationStart(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            // The fly view is left at alpha 0 and scale 1.2. Only
                                            // its layer type is reset here.
                                            flyLoveView?.setLayerType(View.LAYER_TYPE_NONE, null)
                                        }

                                        override fun onAnimationCancel(animation: Animator) {
                                        }

                                        override fun onAnimationRepeat(animation: Animator) {
                                        }
                                    })
                                }.start()
                        }, 200)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            objectAnimatorWelcome.start()
        }

        // Three-step bounce of the love view: up 28, down 32, up 4. Starting at y = 100 it goes to
        // 72, then 104, then 100, so the net move is zero over 330 ms.
        ObjectAnimator.ofFloat(loveView, "y", loveView?.y?:0f, (loveView?.y?:0f) - 28)
                .setDuration(125).also {
                    it.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {

                            // loveView.y is read when this step is created, after the previous
                            // step ended, so the +32 is measured from the raised position.
                            ObjectAnimator.ofFloat(loveView, "y", loveView?.y?:0f, (loveView?.y?:0f) + 32).setDuration(125).also { aObjectAnimatorWelcome ->
                                aObjectAnimatorWelcome.addListener(
                                    object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {}
                                        override fun onAnimationEnd(animation: Animator) {
                                            // The final -4 undoes the 4 px overshoot left by -28
                                            // followed by +32.
                                            ObjectAnimator.ofFloat(loveView, "y", loveView?.y?:0f, (loveView?.y?:0f) - 4).setDuration(80).also {
                                                it.addListener(object : Animator.AnimatorListener{
                                                    override fun onAnimationRepeat(animation: Animator) {
                                                    }

                                                    override fun onAnimationEnd(animation: Animator) {
                                                        // Ends the love view's hardware layer only after its
                                                        // last bounce step. A cancel never reaches this
                                                        // listener.
                                                        loveView?.setLayerType(View.LAYER_TYPE_NONE, null)
                                                    }

                                                    override fun onAnimationCancel(animation: Animator) {
                                                    }

                                                    override fun onAnimationStart(animation: Animator) {
                                                    }
                                                })
                                            }.start()
                                        }

                                        override fun onAnimationCancel(animation: Animator) { }
                                        override fun onAnimationRepeat(animation: Animator) { }
                                    })
                                aObjectAnimatorWelcome.start()
                            }
                        }
                        override fun onAnimationCancel(animation: Animator) { }
                        override fun onAnimationRepeat(animation: Animator) { }
                    })
                }.start()
    }

    /**
     * Mirrors loveAnimation for the un-like case. isOffset picks one of two fixed vertical gaps
     * instead of an AnimationOffsetType.
     */
    fun noloveAnimation(
        loveView:View?,
        downLoveView:View?,
        isShowFlyAnima:Boolean,
        isOffset:Boolean=false){

        loveView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        downLoveView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        ShakeAndVibrateUtil.defaultVibrate25()

        // The down view is shown, given full opacity, and placed at the love view's screen x. Its
        // y is 94 dp above when isOffset is true, otherwise 24 dp above. The love view's height is
        // not subtracted in this method.
        if(isShowFlyAnima){
            downLoveView?.setVisibility(View.VISIBLE);
            downLoveView?.alpha=1f;
            val location = IntArray(2)
            loveView?.getLocationOnScreen(location);
            downLoveView?.x=location[0].toFloat();
            if(isOffset)downLoveView?.y=(location[1]-ScreenUtils.dpToPx(94)).toFloat();
            else downLoveView?.y=(location[1]-ScreenUtils.dpToPx(24)).toFloat();
            downLoveView?.alpha=1f;
            ObjectAnimator.ofFloat(downLoveView,"scaleX", 0f, 1.2f).setDuration(250).start()
            ObjectAnimator.ofFloat(downLoveView,"scaleY", 0f, 1.2f).setDuration(250).start()

            // Rises 60 px in 150 ms from the position just set, while the 250 ms scale-up to 1.2
            // runs alongside.
            val objectAnimatorWelcome = ObjectAnimator
                    .ofFloat(downLoveView, "y", downLoveView?.y?:0f, (downLoveView?.y?:0f) - 60)
                    .setDuration(150)
            objectAnimatorWelcome?.addListener(
                    object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) { }
                        override fun onAnimationEnd(animation: Animator) {
                            ObjectAnimator.ofFloat(downLoveView,"alpha", 1f, 0.4f)
                                    .setDuration(150).start()
                            // Same timing as the like path: a 150 ms fade to 0.4, then after 200
                            // ms a 150 ms fade to 0. The end of the last fade releases the
                            // hardware layer.
                            Handler().postDelayed({
                                ObjectAnimator.ofFloat(downLoveView,"alpha", 0.4f, 0f)
                                        .setDuration(150).also {
                                            it.addListener(object : Animator.AnimatorListener{
                                                override fun onAnimationRepeat(animation: Animator) {
                                                }

                                                override fun onAnimationEnd(animation: Animator) {
                                                    downLoveView?.setLayerType(View.LAYER_TYPE_NONE, null)
                                                }

                                                override fun onAnimationCancel(animation: Animator) {
                                                }

                                                override fun onAnimationStart(animation: Animator) {
                                                }
                                            })
                                        }.start()
                            },200)
                        }
                        override fun onAnimationCancel(animation: Animator) { }
                        override fun onAnimationRepeat(animation: Animator) { }
                    })
            objectAnimatorWelcome.start()
        }

        // The love view dips 16 px and returns: y = 100 goes to 116, then back to 100, in 300 ms
        // total.
        ObjectAnimator
            .ofFloat(loveView, "y", loveView?.y?:0f, (loveView?.y?:0f) + 16)
            .setDuration(150).also {
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) { }
                    override fun onAnimationEnd(animation: Animator) {
                        // The return start is read after the dip ends, so the two steps cancel
                        // only if nothing else moves the view in between.
                        ObjectAnimator.ofFloat(loveView, "y", loveView?.y?:0f, (loveView?.y?:0f) - 16)
                                .setDuration(150).also { aObjectAnimatorWelcome ->
                            aObjectAnimatorWelcome.addListener(
                                object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) { }
                                    override fun onAnimationEnd(animation: Animator) {
                                        // Last step of the dip, so the love view's hardware layer
                                        // is released here.
                                        loveView?.setLayerType(View.LAYER_TYPE_NONE, null)
                                    }
                                    override fun onAnimationCancel(animation: Animator) { }
                                    override fun onAnimationRepeat(animation: Animator) { }
                                })
                            aObjectAnimatorWelcome.start()
                        }
                    }
                    override fun onAnimationCancel(animation: Animator) {

                    }
                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }.start()
    }

}
