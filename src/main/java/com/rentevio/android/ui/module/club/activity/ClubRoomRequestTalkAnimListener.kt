/*
 * Keeps the activity's isTvRequestTalkAnimatoring flag in step with the request-talk animation and
 * swaps buttons when it ends. Start hides the label by setting alpha to zero; end shows the
 * microphone, hides the request button and restores the label's width and opacity; cancel only
 * clears the flag, so the label stays transparent.
 */
package com.rentevio.android.ui.module.club.activity

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.utils.ViewUtils

class ClubRoomRequestTalkAnimListener(private val activity: ClubRoomActivity, private val width: Int) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<ImageView>(R.id.btn_microphone)?.visibility = View.VISIBLE
        activity.findViewById<LinearLayout>(R.id.btn_request_talk)?.visibility = View.GONE
        // width is the value passed at construction, restoring the label's size.
        ViewUtils.setViewWidth(activity.findViewById<TextView>(R.id.tv_request_talk), width)
        activity.findViewById<TextView>(R.id.tv_request_talk)?.alpha = 1f
        activity.isTvRequestTalkAnimatoring = false
    }

    override fun onAnimationCancel(animation: Animator) {
        activity.isTvRequestTalkAnimatoring = false
    }

    override fun onAnimationStart(animation: Animator) {
        activity.isTvRequestTalkAnimatoring = true
        activity.findViewById<TextView>(R.id.tv_request_talk)?.alpha = 0f
    }
}
