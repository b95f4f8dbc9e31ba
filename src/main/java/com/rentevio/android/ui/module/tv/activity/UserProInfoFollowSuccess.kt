/*
 * Callable as a () -> Unit for one TVPlayActivity. Invoking it switches that activity's follow
 * controls to the followed state, marks the shown feed's creator as followed, and posts that feed
 * so other screens can refresh.
 */
package com.rentevio.android.ui.module.tv.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ResourceUtils
import org.greenrobot.eventbus.EventBus

internal class UserProInfoFollowSuccess(private val activity: TVPlayActivity) :
        () -> Unit {

    override fun invoke() {
        // View updates are posted to the UI thread, so this callback may be invoked from any
        // thread.
        activity.runOnUiThread {
            // The follow text view inside tvInfoView gets the followed label, the white_30 colour
            // and a transparent background.
            activity.tvInfoView.findViewById<TextView>(
                    R.id.follow
            ).let { follow ->
                follow.text = "已关注"
                follow.setTextColor(ResourceUtils.getColor(R.color.white_30))
                follow.setBackgroundResource(R.color.transparent)
            }
            // Both follow indicators are hidden with INVISIBLE rather than GONE, so they keep
            // their layout space.
            activity.findViewById<View>(R.id.indicator).visibility =
                    View.INVISIBLE
            activity.findViewById<ImageView>(
                    R.id.indicatorAdd
            ).visibility = View.INVISIBLE
            // The model flag is set before the event is posted, so receivers of the refresh event
            // see followed = true.
            activity.feed.creator.followed = true
            // 给主页提示刷新数据
            EventBus.getDefault().post(
                    EventModel(
                            EventCode.IslandTvMoreRefreshMainFeed, activity.feed
                    )
            )
        }
    }
}
