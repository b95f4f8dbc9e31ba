/*
 * Handles a successful favourite of the playing feed: it sets the feed's favoured flag, shows a
 * toast, posts the changed feed on the event bus, then calls the activity's collect().
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

internal class CollectFavourCallback(private val activity: TVPlayActivity) : ((Any?) -> Unit) {
    override fun invoke(it: Any?) {
        activity.feed.favoured = true
        ToastUtil.toast("已收藏")
        // The flag is set before posting, so subscribers receive the feed already marked favoured.
        EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, activity.feed))
        activity.collect()
    }
}
