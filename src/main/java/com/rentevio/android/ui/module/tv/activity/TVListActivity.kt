/*
 * Hosts the island TV list screen: it wires the back and apply buttons, then hands a TVListView a
 * data provider that turns IVideosGetVideosPresenter callbacks into list responses. The first
 * refresh in initViewData may pin a feed given by the launch Params, and that id is then cleared.
 * The activity's resume, pause and destroy events are passed on to the list view.
 */
package com.rentevio.android.ui.module.tv.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable

/**
 * 岛TV列表页
 */
class TVListActivity : BaseActivity() {

    companion object {


        private const val KEY_PARAMS = "params"

        /**
         * A null params still puts the extra; resolveParams then falls back to a default Params.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(Intent(context, TVListActivity::class.java).putExtra(KEY_PARAMS, params))
        }

    }

    class Params : Serializable {
        var topFeedId: String = ""
    }

    private val params: Params by lazy { resolveParams() }
    private fun resolveParams(): Params {
        // A missing extra, or one of another type, gives a fresh Params whose topFeedId is empty.
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: Params()
    }

    private val iVideosGetVideosPresenter = IVideosGetVideosPresenter()

    override fun layoutContentResID(): Int = R.layout.activity_tv_list

    override fun initViewBindClick() {

        //返回按钮
        findViewById<ImageView>(R.id.btn_back)?.click { finish() }

        // The apply entry stays hidden when the configured URL is null or empty, so its click only
        // runs with a non-empty URL.
        val applyUrl: String = DbHelper.getAppConfig().tvApplyURI

        //申请入口
        findViewById<TextView>(R.id.btn_apply)?.radius(12)
        findViewById<TextView>(R.id.btn_apply)?.visibility = if (applyUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.btn_apply)?.click { RouterActivity.newInstance(it.context, applyUrl, "") }

        //列表
        findViewById<TVListView>(R.id.view_tv_list)?.apply {
            // onCreate is called on the view before its params and data provider are assigned.
            onCreate()

            params = TVListView.Params().apply {
                scene = "list"
                from = "岛TV"
            }

            // The provider is the view's only way to reach the presenter: page loads go to
            // getTvFeeds and single-feed lookups go to getTvFeed.
            dataProvider = object : TVListView.DataProvider() {
                override fun loadData(params: TVListView.Params, callback: (TVListView.LoadDataResponse) -> Unit) {
                    getTvFeeds(params, callback)
                }

                override fun getFeed(feedId: String, callback: (IslandTvFeedModel?) -> Unit) {
                    getTvFeed(feedId, callback)
                }

            }
        }
    }

    override fun initViewData() {


        // The presenter is registered here, so this must run before the refresh below starts a
        // load through it.
        addPresenters(iVideosGetVideosPresenter)

        //第一次刷新
        findViewById<TVListView>(R.id.view_tv_list)?.refresh(
            forceRefresh = true,
            topFeedId = params.topFeedId
        )
        // Clearing the id means any later read of params.topFeedId is empty, so the pinned feed
        // applies only to this first load.
        params?.topFeedId = ""

        //记录埋点
        GrowingIOTrackHelper.list_exposure("岛TV")

    }


    private fun getTvFeeds(
        params: TVListView.Params,
        callback: (response: TVListView.LoadDataResponse) -> Unit
    ) {
        // The paging values come from the view's own params and are passed to the presenter
        // unchanged.
        val lastId = params.lastId
        val count = params.count
        val offset = params.offset
        val bigger = params.bigger


        //去调用接口
        iVideosGetVideosPresenter.getVideos(
            last = lastId,
            count = count,
            offset = offset,
            bigger = bigger,
            "",
            "",
            success = { models ->
                val response = TVListView.LoadDataResponse()
                response.feeds = models
                response.success = true
                response.emptyParams = EmptyView.Params.genServerError()
                callback.invoke(response)
            }, error = { e ->
                val response = TVListView.LoadDataResponse()
                response.feeds = null
                response.success = false
                response.emptyParams = when {
                    // Order matters: a no-network error is checked before the general network
                    // error, so it gets its own empty state rather than the socket one.
                    e.isNoNetworkError() -> {
                        EmptyView.Params.genNoNetwork()
                    }
                    e.isNetworkError() -> {
                        EmptyView.Params.genSocketError()
                    }
                    else -> {
                        // Any error that is not network-related falls through to the server-error
                        // empty state, whose retry click force-refreshes the list without a top
                        // feed.
                        EmptyView.Params.genServerError()
                    }
                }
                response.emptyParams!!.clickListener = {
                    findViewById<TVListView>(R.id.view_tv_list)?.refresh(forceRefresh = true)
                }
                callback.invoke(response)
            })
    }

    /**
     * A null or empty id answers null at once without calling the presenter, and a failed lookup
     * also answers null.
     */
    private fun getTvFeed(feedId: String?, callback: (IslandTvFeedModel?) -> Unit) {
        if (feedId.isNullOrEmpty()) {
            callback.invoke(null)
            return
        }
        iVideosGetVideosPresenter.getVideosById(feedId, { callback.invoke(it) }, { callback.invoke(null) })
    }


    override fun onResume() {
        super.onResume()
        findViewById<TVListView>(R.id.view_tv_list)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TVListView>(R.id.view_tv_list)?.onPause()
    }


    /**
     * The list view is torn down before the activity's own destroy runs.
     */
    override fun onDestroy() {
        findViewById<TVListView>(R.id.view_tv_list)?.onDestroy()
        super.onDestroy()
    }
}
