/*
 * Shows a brief overlay after a feed is collected. It closes on an outside tap, after 4 seconds,
 * or after opening the user's own profile, and taps on the toast body are swallowed. Both the link
 * text and its icon open UserActivity on tab type 2 for the current AppToken profile. Every exit
 * goes through onBackPressed, which finishes with a fade, and onDestroy cancels the pending
 * auto-close.
 */
package com.rentevio.android.ui.activity.feed

import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.user.activity.UserActivity

class FeedCollectToastActivity : BaseActivity() {
    /**
     * Created while the activity is built on the main thread, so it posts to the main looper; it
     * holds the 4-second auto-close.
     */
    var handler = Handler()
    override fun initViewData() {
    }

    override fun initViewBindClick() {
        findViewById<FrameLayout>(R.id.rootLayout).setOnClickListener {
            onBackPressed()
        }
        // Keep taps on the toast itself from reaching the root layout
        findViewById<LinearLayout>(R.id.toastLayout).setOnClickListener {

        }
        handler.postDelayed({
            onBackPressed()
        }, 4000)
        findViewById<TextView>(R.id.gotoMarkList).setOnClickListener {
            val feedId = intent.getStringExtra("feedId")
            UserActivity.newInstance(this, UserActivity.Params().apply {
                this.userProfile = AppToken.getInstance().userProfile
                this.gotoTabType = 2
                this.from = "其他"
            })
            onBackPressed()
        }
        findViewById<ImageView>(R.id.gotoMarkListIcon).setOnClickListener {
            // The icon delegates through performClick, so both views share one path.
            findViewById<TextView>(R.id.gotoMarkList).performClick()
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.toast_feed_mark
    }

    override fun onBackPressed() {
        finish()
        // The fade replaces the default exit transition and is applied right after finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed close so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
