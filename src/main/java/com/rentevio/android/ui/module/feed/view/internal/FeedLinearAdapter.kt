/*
 * Binds feeds into a linear list. Deleted feeds in favorite lists get a FeedDeletedView, and all
 * others get a FeedLinearView. Binding also fills the timeline fields: timeLines maps a day key to
 * the first feed bound for that day, so only that feed gets isShowTimeLine true, and month and day
 * labels come from create_time. setData and setSingleData clear the map so new data starts without
 * earlier day claims. ViewHolder forwards refresh, video-geometry and play/pause calls to
 * FeedLinearView and returns 0 or false for other views.
 */
package com.rentevio.android.ui.module.feed.view.internal

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedDeletedView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedLinearView
import com.rentevio.android.utils.TimeUtils

/** 动态列表 */
class FeedLinearAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Feed>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_feed

        // 删除动态
        const val VIEW_TYPE_DELETED = R.id.view_feed_deleted
    }

    /** 数据监听 */
    var dataProvider4FeedLinear: FeedLinearView.DataProvider? = null

    /** 删除了的动态数据 */
    var dataProvider4FeedDeleted: FeedDeletedView.DataProvider? = null

    /** 列表的一些参数 */
    var params = FeedListView.Params()

    /**
     * The deleted type needs both isDeleted and a favorite or home-page-favorite params; deleted
     * feeds in other lists use the normal type.
     */
    override fun getItemViewType(position: Int): Int {
        val getItem = getItem(position)
        return if (getItem.isDeleted && (params.isFavorite() || params.isHomePageFavorite())) {
            VIEW_TYPE_DELETED
        } else {
            VIEW_TYPE
        }
    }

    /**
     * Each view type gets its own data provider, captured when the view is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Feed> {
        val itemView: BaseView = if (viewType == VIEW_TYPE_DELETED) {
            val view = FeedDeletedView(parent.context)
            view.dataProvider = dataProvider4FeedDeleted
            view
        } else {
            val view = FeedLinearView(parent.context)
            view.dataProvider = dataProvider4FeedLinear
            view
        }

        return ViewHolder(itemView)
    }

    /** 列表ViewHolder */
    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<Feed>(itemView) {

        var feed: Feed? = null

        override fun initViewData(position: Int, feed: Feed) {
            this.feed = feed
            fun getLast(feed: Feed): Feed? {
                return timeLines[TimeUtils.toYYYYMMDD(feed.create_time)]
            }

            fun putNow(feed: Feed) {
                timeLines[TimeUtils.toYYYYMMDD(feed.create_time)] = feed
            }

            // The first feed bound for a day claims it, and rebinding that same feed keeps true.
            // If feeds A and B share a day and A binds first, A gets true and B false. Claims
            // follow bind order, not list order.
            fun show(feed: Feed): Boolean {
                val last = getLast(feed)
                return if (last != null && last.id != feed.id) {
                    false
                } else {
                    putNow(feed)
                    true
                }
            }

            // 显示时间线
            feed.isShowTimeLine = show(feed)

            // The month label gets the year and 年 prefixed only when the feed's year differs from
            // the current one; the day label is the plain day number.
            val timeNow = System.currentTimeMillis()
            val yearNow = TimeUtils.getYear(timeNow)
            val yearFeed = TimeUtils.getYear(feed.create_time)

            feed.timeLineMonth = (if (yearFeed == yearNow) "" else "${yearFeed}年") + TimeUtils.getMonth(feed.create_time) + "月"
            feed.timeLineDay = TimeUtils.getDay(feed.create_time).toString()


            // 将数据在控件中放一份
            itemView.setTag(R.id.view_tag_feed, feed)


            // 曝光埋点，数据放到了子项View
            itemView.setTag(R.id.view_tag_feed_track, true)

            // Only FeedLinearView also receives itemCount.
            if (itemView is FeedDeletedView) {
                (itemView as FeedDeletedView).initViewData(position, feed, params)
            } else if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).initViewData(position, itemCount, feed, params)
            }
        }


        fun refreshDebug() {
            if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).refreshDebug()
            }
        }

        fun refreshPart() {
            if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).refreshPart()
            }
        }

        fun refreshPart4ClubNotice() {
            if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).refreshPart4ClubNotice()
            }
        }

        /**
         * This and the other geometry getters return 0 when the row is not a FeedLinearView.
         */
        val videoWidth: Int
            get() = if (itemView is FeedLinearView) (itemView as FeedLinearView).getVideoWidth() else 0

        val videoHeight: Int
            get() = if (itemView is FeedLinearView) (itemView as FeedLinearView).getVideoHeight() else 0

        val videoTop: Int
            get() = if (itemView is FeedLinearView) (itemView as FeedLinearView).getVideoTop() else 0

        val videoBottom: Int
            get() = if (itemView is FeedLinearView) (itemView as FeedLinearView).getVideoBottom() else 0

        /**
         * Returns false without playing when the row is a FeedDeletedView.
         */
        fun playVideo(): Boolean {
            return if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).playVideo()
            } else {
                false
            }
        }


        fun pauseVideo(): Boolean {
            return if (itemView is FeedLinearView) {
                (itemView as FeedLinearView).pauseVideo()
            } else {
                false
            }
        }

    }


    /**
     * 按日期记录显示时间线的动态
     */
    private val timeLines = hashMapOf<String, Feed>()

    /**
     * Cleared after the new data is set, so day claims from the old list cannot hide timelines in
     * the new one.
     */
    override fun setSingleData(t: Feed?) {
        super.setSingleData(t)
        timeLines.clear()
    }

    /**
     * Same reset as setSingleData, for a full list replacement.
     */
    override fun setData(data: List<Feed>?) {
        super.setData(data)
        timeLines.clear()
    }
}
