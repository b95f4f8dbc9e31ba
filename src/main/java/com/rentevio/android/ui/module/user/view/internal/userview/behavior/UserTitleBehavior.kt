/*
 * As the app bar scrolls away, this fades in the collapsed title bar and fades out the main user
 * content. The CoordinatorLayout calls onDependentViewChanged whenever the app bar moves. Each
 * target view is looked up by id, and any that is missing is skipped.
 */
package com.rentevio.android.ui.module.user.view.internal.userview.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.R

class UserTitleBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val minHeight = parent.findViewById<CollapsingToolbarLayout>(R.id.layout_collapsing_toolbar)?.minimumHeight ?: 0
        // The ratio is how far the bar has collapsed, clamped to 0..1. For example, height 600,
        // minimum 150 and top -225 give 225 / 450 = 0.5.
        var ratio = Math.max(-dependency.top.toFloat() / (dependency.height - minHeight), 0f);
        ratio = Math.min(ratio, 1f)
        // The background becomes fully opaque above 0.3, while the avatar and button fade in step
        // with the ratio.
        parent.findViewById<View>(R.id.layout_title_background)?.alpha = if (ratio > 0.3f) 1f else ratio
        parent.findViewById<ImageView>(R.id.iv_title_avatar)?.alpha = ratio
        parent.findViewById<LinearLayout>(R.id.btn_title_follow)?.alpha = ratio
        // The follow button takes taps only once it is partly visible.
        parent.findViewById<LinearLayout>(R.id.btn_title_follow)?.isEnabled = ratio != 0f
        parent.findViewById<FrameLayout>(R.id.layout_user_content)?.alpha = 1 - ratio
        return super.onDependentViewChanged(parent, child, dependency)
    }
}
