/*
 * Removes a feed from the user's favorites: favoriteDelete records a tracking event, sends a
 * delete request for the feed's id with the fixed type "feed", and registers the subscription with
 * the presenter through addCompositeDisposable. Each observer hook forwards to the matching caller
 * lambda, and every lambda defaults to a no-op.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

class FavoriteDeletePresenter:RxPresenter<ILoadView>() {
    fun favoriteDelete(
        feed:Feed,
        success: (Any?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // Tracking runs before the request is made, so it is recorded even when the delete later
        // fails.
        GrowingIOTrackHelper.feedFavoriteDel(feed)
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.favoriteDelete(feed.id, "feed"), object : RxObserver<Any>() {
            override fun success(data: Any?) {
                success(data)
                // The caller's success lambda runs before the refresh event is posted on the
                // default EventBus.
                EventBus.getDefault().post(EventModel(EventCode.RefreshUserProfileFavorite))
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
