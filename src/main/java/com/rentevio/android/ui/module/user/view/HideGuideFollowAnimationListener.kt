/*
 * Hides the child with id layout_guide_follow inside the given LinearLayout by setting it to GONE
 * when an animation ends, and does nothing on start or repeat.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import com.rentevio.android.R

private class HideGuideFollowAnimationListener(
    private val layout: LinearLayout
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // If the layout has no child with that id, the safe call skips the hide.
        layout.findViewById<LinearLayout>(R.id.layout_guide_follow)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
