/*
 * Draws a drifting particle backdrop: after the first layout it adds a square layer as tall as the
 * view and spins it slowly around its centre forever. On that layer it scatters 2dp dots, and each
 * dot glides toward the layer's centre while shrinking and fading. The BaseView lifecycle drives
 * it: onResume seeds ten dots if the layer is empty and starts a coroutine that adds four more
 * every 500 ms while isCurrentShow() holds. onPause and onDestroy cancel that coroutine, and each
 * dot removes itself when its 20-second animation ends.
 */
package com.rentevio.android.ui.view.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.utils.ScreenUtils
import java.util.Random
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParticleAnimationLayerView : BaseView {
    val layer: FrameLayout
    /**
     * This is the repeating spawner started in onResume, which stopTimer cancels and clears; a
     * pause stops new dots while existing ones finish.
     */
    private var timerJob: Job? = null
    private var initJob:Job?=null
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)
    init {
        layer = FrameLayout(context)
    }

    override fun onCreate() {
        super.onCreate()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The square's side is the view's height and the negative margin centres it
                // horizontally: width 1080 and height 1920 give leftMargin -420, so the layer
                // spans -420..1500 with centre 540.
                val width = width
                val height = height
                addView(layer, FrameLayout.LayoutParams(
                            height, height).also {
                    it.leftMargin = -(height-width)/2
                })
                // Waits for the layer's own layout so the rotation is initialized with the layer's
                // measured size.
                layer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        layer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        layer.startAnimation(object : Animation() {

                            var centerX: Float = 0f
                            var centerY: Float = 0f
                            var camera = Camera()

                            override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
                                super.initialize(width, height, parentWidth, parentHeight)
                                // The pivot is the layer's centre; one full turn takes 150 seconds
                                // at constant speed and restarts endlessly.
                                centerX = width / 2f
                                centerY = height / 2f
                                duration = 150000
                                repeatCount = INFINITE
                                repeatMode = RESTART
                                interpolator = LinearInterpolator()
                            }

                            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                                if (t == null) {
                                    super.applyTransformation(interpolatedTime, t)
                                    return
                                }
                                val matrix = t.matrix
                                // Camera rotates about the origin, so the pre and post
                                // translations move the pivot to the centre; interpolatedTime 0.25
                                // turns the layer 90 degrees.
                                camera.save()
                                camera.rotateZ(360 * interpolatedTime)
                                camera.getMatrix(matrix)
                                matrix.preTranslate(-centerX, -centerY)
                                matrix.postTranslate(centerX, centerY)
                                camera.restore()
                            }
                        })
                        // Removed after the first call so later layout passes do not restart the
                        // animation.
                        layer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })

                // Removed at once, otherwise the next layout pass would try to add the layer
                // again.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The loop is the body of this if, so ten dots are seeded only when the layer holds none
        // and repeated resumes do not stack batches.
        if (layer.childCount == 0)
        for (i in 0 until 10){
            addAParticleAnimationView()
        }
        startTimer()
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        layer.setLayerType(View.LAYER_TYPE_NONE,null)
        try {
            initJob?.cancel()
        }catch (e:Throwable){
            e.printStackTrace()
        }
        stopTimer()
    }

    private fun startTimer(){
        // GlobalScope is not tied to this view, so only stopTimer ends the loop; delay is the
        // cancellation point.
        timerJob = GlobalScope.launch {
            while (this.isActive){
                delay(500)
                if (isCurrentShow()){
                    repeat(4){
                        // Dots are created and attached on the main thread, switching there once
                        // for each of the four.
                        withContext(Dispatchers.Main){
                            addAParticleAnimationView()
                        }
                    }
                }
            }
        }
    }

    private fun addAParticleAnimationView(){
        // Before the first layout the height is 0 and the modulo below would divide by zero.
        if (height == 0)
            return
        val animationView = View(context)
        animationView.setBackgroundColor(Color.parseColor("#1fff91"))
        val startX = abs(Random().nextInt()) % height
        val startY = abs(Random().nextInt()) % height
        layer.addView(animationView,FrameLayout.LayoutParams(
            ScreenUtils.dpToPx(2),
            ScreenUtils.dpToPx(2)
        ).also {
            it.leftMargin = startX
            it.topMargin = startY
        })
        animationView.radius(1)
        // The dot's x and y are read only after its layout, once its margins have been applied.
        animationView.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                startAnimation(animationView)
                animationView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun startAnimation(animationView: View){
        animationView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val set = AnimatorSet().also {
            it.playTogether(
                ObjectAnimator.ofFloat(animationView,"translationX",(layer.height/2-animationView.x)).also {
                    it.duration = 20000
                },
                ObjectAnimator.ofFloat(animationView,"translationY",(layer.height/2-animationView.y)).also {
                    it.duration = 20000
                },
                ObjectAnimator.ofFloat(animationView,"scaleX", 1.0f, 0f).also {
                    it.duration = 20000
                },
                ObjectAnimator.ofFloat(animationView,"scaleY", 1.0f, 0f).also {
                    it.duration = 20000
                },
                ObjectAnimator.ofFloat(animationView,"alpha", 0f, Math.min(animationView.width * 0.2f, 0.5f), 0f).also {
                    it.duration = 20000
                    it.interpolator = DecelerateInterpolator()
                }
            )
            it.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Each finished dot detaches itself, so the layer does not keep accumulating views
                // from the timer.
                override fun onAnimationEnd(animation: Animator) {
                    animationView.setLayerType(View.LAYER_TYPE_NONE, null)
                    animationView.setVisibility(View.GONE);
                    if (animationView.parent != null) {
                        (animationView.parent as ViewGroup).removeView(animationView);
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
            it.start()
        }
    }

    private fun stopTimer(){
        try {
            timerJob?.cancel()
            timerJob = null
        }catch (E:Throwable){
            E.printStackTrace()
        }
    }

}
