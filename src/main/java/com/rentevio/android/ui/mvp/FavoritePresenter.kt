/*
 * Adds a feed to the user's favorites and reacts to the server's reply. favorite records two
 * tracking events, posts a request that pairs the feed id with the type "feed", and registers the
 * subscription with the presenter. A successful reply can open a toast-style screen. It then posts
 * a profile-favorite refresh event and finally hands the result to the caller.
 */
package com.rentevio.android.ui.mvp

import android.content.Intent
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.request.gateway.FavoriteParams
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Favorite
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.feed.FeedCollectToastActivity
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

class FavoritePresenter : RxPresenter<ILoadView>() {
    fun favorite(
            feed:Feed,
            success: (Favorite?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        TrackingHelper.feedFavorite(feed)
        GrowingIOTrackHelper.feedFavoriteAdd(feed)
        // FavoriteParams is filled inline with apply and uses the same "feed" type string as the
        // delete request.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.favorite(FavoriteParams().apply {
            type_id = feed.id
            type = "feed"
        }), object : RxObserver<Favorite>() {
            override fun success(data: Favorite?) {
                // show the collect toast screen only for the user's first favorite
                if (data != null && data.first) {
                    // The screen is started from whatever activity AppManager reports as current,
                    // not from the attached view. A null reply skips this block but still reaches
                    // the event and the success lambda below.
                    val activity = AppManager.instance.currentActivity()
                    // The feed id is passed as the "feedId" extra of the launched screen.
                    activity.startActivity(Intent(activity, FeedCollectToastActivity::class.java).putExtra("feedId",feed.id))
                    // A cross-fade replaces the default transition for the screen just started.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                // Unlike the delete presenter, the refresh event is posted before the caller's
                // success lambda runs.
                EventBus.getDefault().post(EventModel(EventCode.RefreshUserProfileFavorite))
                success(data)
            }

            override fun error(e: Throwable) {
                error(e)
            }

            override fun finish() {
                finish()
            }
        }))
    }
}
