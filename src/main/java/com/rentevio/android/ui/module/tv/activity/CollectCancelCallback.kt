/*
 * Handles a successful un-favourite of the playing feed: it clears the feed's favoured flag, shows
 * a toast, posts the changed feed on the event bus, then calls the activity's collect().
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

internal class CollectCancelCallback(private val activity: TVPlayActivity) : ((Any?) -> Unit) {
    override fun invoke(it: Any?) {
        activity.feed.favoured = false
        ToastUtil.toast("已取消收藏")
        // Posts the same feed object whose flag was just cleared, so subscribers read favoured as
        // false.
        EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, activity.feed))
        activity.collect()
    }
}
