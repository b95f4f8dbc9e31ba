/*
 * Fetches a paged list of one user's favourited videos through the shared data source and hands
 * the outcome to callbacks the caller supplies. The subscription is registered through
 * addCompositeDisposable, so it is tied to this presenter.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class IVideosGetFavPresenter : RxPresenter<ILoadView>() {

    /**
     * Every callback defaults to a no-op, so callers pass only the ones they need. count and
     * offset go to the request unchanged.
     */
    fun getIVideoFav(count: Int, offset: Int, user_id_of_fav: String, success: (ArrayList<IslandTvFeedModel>) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(
                HttpStandard.instance.dataSource.getIVideoFav(count, offset, user_id_of_fav).DoObserver(object : RxObserver<ArrayList<IslandTvFeedModel>>() {
                    override fun success(data: ArrayList<IslandTvFeedModel>?) {
                        // A null body ends here, and success is not called.
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                })
        )
    }
}
