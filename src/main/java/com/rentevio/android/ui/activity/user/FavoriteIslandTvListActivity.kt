/*
 * Shows the favourite video feed that belongs to one passport id, which it reads from the
 * launching intent. It configures the list view with its scene and collect settings, and gives it
 * a data provider. The list view calls that provider with its paging values. getTvFeeds forwards
 * those values to the favourites presenter and turns each success or failure into a
 * LoadDataResponse for the list. An event bus message with IslandTvMoreRefreshMainFeed reloads the
 * list from the start.
 */
package com.rentevio.android.ui.activity.user

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.mvp.IVideosGetFavPresenter
import java.io.Serializable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoriteIslandTvListActivity : BaseActivity() {

    class Params : Serializable {
        var passportId: String = ""
            get() = field ?: ""
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * params may be null, and the extra is then null too, so the activity falls back to an
         * empty Params.
         */
        fun newInstance(context: Context, params: Params? = null) {
            val intent = Intent(context, FavoriteIslandTvListActivity::class.java)
                .putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
        }
    }

    private val params = Params()

    private fun currentParams(): Params {
        // Falls back to the default Params whenever the extra is missing or is not a Params, so
        // passportId is then the empty string.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
    }

    private val iVideosGetFavPresenter = IVideosGetFavPresenter()

    override fun layoutContentResID(): Int {
        return R.layout.activity_favoriteislandtvlist
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.back)?.click {
            onBackPressed()
        }

        // If the layout has no view_tv_list, no params or provider are set and the list never
        // loads anything.
        findViewById<TVListView>(R.id.view_tv_list)?.let { tvListView ->
            tvListView.params = TVListView.Params().also {
                it.scene = "favorite"
                it.from = "个人详情-收藏"
                it.isCollect = true
                // The same passport id is also sent with every fetch in getTvFeeds.
                it.collectUserId = currentParams().passportId
            }
            tvListView.dataProvider = object : TVListView.DataProvider() {
                override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
                    getTvFeeds(params, callback)
                }

                override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {}
            }
        }
    }

    override fun initViewData() {
        // The presenter is registered before the refresh below, which triggers loadData and then
        // getTvFeeds through it.
        addPresenters(iVideosGetFavPresenter)

        findViewById<TVListView>(R.id.view_tv_list)?.refresh(true)
    }

    private fun getTvFeeds(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
        // count and offset come from the list view's own paging params, so this method never
        // tracks its position in the list.
        iVideosGetFavPresenter.getIVideoFav(params.count, params.offset, currentParams().passportId, { models ->
            val response = TVListView.LoadDataResponse().also {
                it.feeds = models
                it.success = true
                // A successful call still carries empty-view params, so a page with no models can
                // show the empty state.
                it.emptyParams = EmptyView.Params.genEmpty()
            }
            callback(response)
        }, { e ->
            val response = TVListView.LoadDataResponse().also {
                it.feeds = null
                it.success = false
                // Checked in order: a no-network error wins over a general network error, and
                // anything else counts as a server error.
                it.emptyParams = when {
                    e.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                    e.isNetworkError() -> EmptyView.Params.genSocketError()
                    else -> EmptyView.Params.genServerError()
                }
            }
            callback(response)
        })
    }

    /**
     * Runs on the main thread because it touches the list view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.IslandTvMoreRefreshMainFeed -> {
                findViewById<TVListView>(R.id.view_tv_list)?.refresh(true)
            }
            else -> {}
        }
    }
}
