/*
 * Shows the rankings explanation as a dimmed overlay that both its mask and its close button
 * dismiss by calling finish. The finish override replaces the exit transition with a fade.
 */
package com.rentevio.android.ui.module.island.activity

import android.view.View

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click

/**
 * Explains the island rankings over the ranking screen (IslandRankActivity's tip button).
 * Tapping outside the panel or its button closes it, fading like it came.
 */
class IslandRankTipActivity : BaseActivity() {

    override fun layoutContentResID() = R.layout.activity_island_rank_tip

    /** The dimming behind the panel (the base class gives it to the layout's root). */
    override fun backgroundColor() = R.color.black_50

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
        findViewById<View>(R.id.layout_rank_tip_mask)?.click { finish() }
        // An empty handler still makes the panel clickable, so taps on it stop there instead of
        // falling through to the closing mask.
        findViewById<View>(R.id.layout_rank_tip_panel)?.click { }
        findViewById<View>(R.id.btn_rank_tip_close)?.click { finish() }
    }

    override fun initViewData() {
    }

    override fun finish() {
        super.finish()
        // Set right after super.finish so that the leaving screen fades out while the one below
        // fades in.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
