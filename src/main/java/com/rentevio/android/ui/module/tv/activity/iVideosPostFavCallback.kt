/*
 * Binds one video and one attitude to a TVPlayActivity, so the request can be sent later through
 * postAttitude.
 */
package com.rentevio.android.ui.module.tv.activity

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

/**
 * Posts the attitude TVPlayActivity's like and dislike handlers chose for the video (1 like, -1
 * dislike, 0 neither) through the screen's presenter; the handlers have already set the counts and
 * the local attitude. Once the gateway has it, the lists showing the video are told to refresh it.
 */
internal class iVideosPostFavCallback(
    private val activity: TVPlayActivity,
    private val direction: Int,
    private val feed: IslandTvFeedModel
) {
    fun postAttitude() {
        // The trailing lambda is the only place the refresh event is posted, so a request that
        // never succeeds leaves the lists unchanged.
        activity.iVideosPostAttitudesPresenter.postAttitudes("v", feed.id, direction, {
            EventBus.getDefault().post(EventModel(EventCode.IslandTvMoreRefreshMainFeed, feed))
        })
    }
}
