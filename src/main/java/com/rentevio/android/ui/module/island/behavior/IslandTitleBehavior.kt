/*
 * Fades a title bar in and the island content out as an AppBarLayout scrolls inside a
 * CoordinatorLayout. Each time the app bar moves, onDependentViewChanged turns the bar's top
 * offset and the collapsing toolbar's minimum height into a collapse fraction. It then sets view
 * alphas from that fraction. Views are looked up by ID on the parent on every call, and any that
 * are missing are skipped.
 */
package com.rentevio.android.ui.module.island.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.rentevio.android.R

/******************************************************************
 * 依赖 AppBarLayout 的滚动，按 CollapsingToolbarLayout 的折叠进度
 * 渐显标题栏，同时渐隐岛屿内容区域
 *
 ******************************************************************/
class IslandTitleBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        /*不调用dependency的接口直接findViewById*/
        val ctlTop =
            parent.findViewById<CollapsingToolbarLayout>(R.id.layout_collapsing_toolbar)
        // Without the collapsing toolbar, minHeight is 0, so the fraction reaches 1 only when the
        // bar has scrolled fully off.
        val minHeight = ctlTop?.minimumHeight ?: 0
        // 折叠进度：0 为完全展开，1 为收缩到最小高度
        val per = Math.min(Math.max(-dependency.top.toFloat() / (dependency.height - minHeight), 0F), 1F)
        parent.findViewById<TextView>(R.id.tv_title_name)?.alpha = per
        parent.findViewById<ImageView>(R.id.btn_title_in)?.alpha = per
        // The button accepts taps only after some collapse has started, so it cannot be pressed
        // while fully transparent.
        parent.findViewById<ImageView>(R.id.btn_title_in)?.isEnabled = per != 0F
        parent.findViewById<LinearLayout>(R.id.layout_island_content)?.alpha = 1 - per
        // The default Behavior returns false, which reports that the child's own size and position
        // were not changed.
        return super.onDependentViewChanged(parent, child, dependency)
    }

}
