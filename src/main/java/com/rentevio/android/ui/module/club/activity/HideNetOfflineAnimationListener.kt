/*
 * An animation listener that hides the offline notice layout once its animation ends, and ignores
 * the start and repeat events.
 */
package com.rentevio.android.ui.module.club.activity

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

import com.rentevio.android.R

class HideNetOfflineAnimationListener(private val activity: ClubRoomActivity) : Animation.AnimationListener {
  override fun onAnimationStart(animation: Animation?) {}
  override fun onAnimationRepeat(animation: Animation?) {
  }

  override fun onAnimationEnd(animation: Animation?) {
    // If findViewById finds no such layout, the ?. skips the assignment.
    activity.findViewById<LinearLayout>(R.id.layout_net_offline)?.visibility = View.GONE
  }

}
