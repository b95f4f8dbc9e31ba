/*
 * Shows an overlay menu with a camera button, a background button and a close button. The views
 * animate in when the activity starts and animate out on every way of leaving. Callers open it
 * through newInstance, passing a Params whose left margin positions the content column. An action
 * button stores a deferred job and calls finish, which plays the exit animation. When the
 * background fade ends, realFinish closes the activity and runs the job, which posts a
 * ClubRoomBackgroundAdd event with 0 for camera or 1 for background.
 */
package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ScreenUtils
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class ClubRoomBackgroundAddActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Passes params as a serializable extra; when context is an Activity,
         * overridePendingTransition(0, 0) turns off the system transition so only this activity's
         * own animations are seen.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                    Intent(context, ClubRoomBackgroundAddActivity::class.java)
                            .putExtra(KEY_PARAMS, params)
            )
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }

    class Params : Serializable {
        /**
         * Applied as leftMargin of layout_content, so it is in pixels; 0 unless the caller sets
         * it.
         */
        var marginLeft = 0
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_room_background_add
    }

    override fun showFloatingViewIfAvailable4ClubRoom(): Boolean {
        return false
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    /**
     * Set by the first finish call, so a second tap during the 250 ms exit animation returns early
     * instead of restarting the animations.
     */
    private var isFinished = false
    /**
     * Fallback used when the intent has no Params extra, giving a margin of 0.
     */
    private val params = Params()
    /**
     * Runs after super.finish; it stays empty for background and close taps, so those exits post
     * no event.
     */
    private var realFinishJob: () -> Unit = {}

    /**
     * Returns the extra only if it deserializes as a Params, otherwise the default above.
     */
    private fun resolveParams(): Params {
        val p = intent.getSerializableExtra(KEY_PARAMS)
        return if (p is Params) p else params
    }

    override fun initViewBindClick() {
        findViewById<View>(R.id.view_background)?.click {
            finish()
        }
        findViewById<LinearLayout>(R.id.layout_content)?.click {
            // Consume taps so they don't reach the background
        }
        findViewById<LinearLayout>(R.id.layout_content)?.let {
            // The margin is skipped if the view has no layoutParams; the cast assumes a
            // FrameLayout parent, and reassigning layoutParams makes the new margin take effect.
            val lp = it.layoutParams ?: return@let
            (lp as FrameLayout.LayoutParams).leftMargin = resolveParams().marginLeft
            it.layoutParams = lp
        }
        findViewById<ImageView>(R.id.btn_camera)?.click {
            // The job is stored before finish so the event with code 0 is posted only once the
            // exit animation has ended.
            realFinishJob = {
                EventBus.getDefault().post(EventModel(EventCode.ClubRoomBackgroundAdd, 0))
            }
            finish()
        }
        findViewById<ImageView>(R.id.btn_background)?.click {
            // Same path as the camera button, but with code 1.
            realFinishJob = {
                EventBus.getDefault().post(EventModel(EventCode.ClubRoomBackgroundAdd, 1))
            }
            finish()
        }
        findViewById<ImageView>(R.id.btn_close)?.click {
            finish()
        }
    }

    override fun initViewData() {
        // All entry animations last 250 ms; the background fades in from transparent.
        findViewById<View>(R.id.view_background)?.apply {
            AnimationSet(true).apply {
                addAnimation(AlphaAnimation(0f, 1f))
                duration = 250
                interpolator = LinearInterpolator()
                startAnimation(this)
            }
        }
        // Slides up from 104 dp below, twice the background button's 52 dp, so the farther button
        // covers more distance in the same time.
        findViewById<ImageView>(R.id.btn_camera)?.apply {
            AnimationSet(true).apply {
                addAnimation(
                        TranslateAnimation(
                                0F, 0F,
                                ScreenUtils.dpToPx(104).toFloat(), 0F
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                startAnimation(this)
            }
        }
        findViewById<ImageView>(R.id.btn_background)?.apply {
            AnimationSet(true).apply {
                addAnimation(
                        TranslateAnimation(
                                0F, 0F,
                                ScreenUtils.dpToPx(52).toFloat(), 0F
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                startAnimation(this)
            }
        }
        findViewById<ImageView>(R.id.btn_close)?.apply {
            AnimationSet(true).apply {
                addAnimation(
                        RotateAnimation(
                                0f, 135f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                // Only the close button keeps its end state, staying rotated 135 degrees; the
                // other entry animations end at their resting pose.
                fillAfter = true
                startAnimation(this)
            }
        }
    }

    override fun finish() {
        if (isFinished) {
            return
        }
        isFinished = true
        // realFinish is reached only through this listener, so view_background must be in the
        // layout for the activity to close. The other animations share the 250 ms duration and end
        // together with it.
        findViewById<View>(R.id.view_background)?.apply {
            AnimationSet(true).apply {
                addAnimation(AlphaAnimation(1f, 0f))
                duration = 250
                interpolator = LinearInterpolator()
                // fillAfter holds the views at alpha 0 until the activity is gone, instead of
                // snapping back to visible.
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        realFinish()
                    }

                    override fun onAnimationStart(animation: Animation?) {
                    }
                })
                startAnimation(this)
            }
        }
        findViewById<ImageView>(R.id.btn_camera)?.apply {
            AnimationSet(true).apply {
                addAnimation(AlphaAnimation(1f, 0f))
                // Reverses the entry, fading out while sliding 104 dp down.
                addAnimation(
                        TranslateAnimation(
                                0F, 0F,
                                0F, ScreenUtils.dpToPx(104).toFloat()
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                fillAfter = true
                startAnimation(this)
            }
        }
        findViewById<ImageView>(R.id.btn_background)?.apply {
            AnimationSet(true).apply {
                addAnimation(AlphaAnimation(1f, 0f))
                addAnimation(
                        TranslateAnimation(
                                0F, 0F,
                                0F, ScreenUtils.dpToPx(52).toFloat()
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                fillAfter = true
                startAnimation(this)
            }
        }
        findViewById<ImageView>(R.id.btn_close)?.apply {
            AnimationSet(true).apply {
                // Turns the close icon back from 135 to 0 degrees, undoing the entry rotation.
                addAnimation(
                        RotateAnimation(
                                135f, 0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        )
                )
                duration = 250
                interpolator = LinearInterpolator()
                fillAfter = true
                startAnimation(this)
            }
        }
    }

    /**
     * Calls super.finish to skip the animated override. The zero transition avoids a system exit
     * animation, and the stored job runs once the activity is finishing.
     */
    private fun realFinish() {
        super.finish()
        overridePendingTransition(0, 0)
        realFinishJob()
    }
}
