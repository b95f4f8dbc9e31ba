/*
 * Feeds IslandTvFeedModel items into TvLinearView rows for a vlayout list, and each holder hands
 * its position, model and the adapter's shared params to the row view. The holder also exposes the
 * row's video size, its vertical bounds and play or pause calls, so outside code can decide which
 * row should play. Every query falls back to 0 or false when the item view is not a TvLinearView.
 */
package com.rentevio.android.ui.module.tv.view.internal

import android.view.View
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.tv.view.TVListView
import com.rentevio.android.ui.module.tv.view.internal.item.TvLinearView

/**
 * Island Tv Linear Adapter
 */
class TvLinearAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<IslandTvFeedModel>(layoutHelper) {

    companion object {
        /** ViewType */
        const val VIEW_TYPE = R.id.view_tv_linear
    }

    /**
     * Passed to each row when it binds, so replacing it affects rows bound afterwards; rows
     * already bound received the earlier object.
     */
    var params: TVListView.Params = TVListView.Params()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<IslandTvFeedModel> {
        // Each holder gets a newly built TvLinearView rather than an inflated layout, which is
        // what the is-checks in the holder rely on.
        return ViewHolder(TvLinearView(parent.context))
    }

    /**
     * All positions share one constant type, so any recycled holder can be reused for any row.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<IslandTvFeedModel>(view) {

        override fun initViewData(position: Int, data: IslandTvFeedModel) {
            val tvLinearView = itemView
            if (tvLinearView is TvLinearView) {
                tvLinearView.initViewData(position, data, params)
            }
        }

        /**
         * 获取视频 View 宽度
         */
        val videoWidth: Int get() {
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.videoWidth
            } else {
                0
            }
        }

        /**
         * 获取视频 View 高度
         */
        val videoHeight: Int get() {
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.videoHeight
            } else {
                0
            }
        }

        /**
         * 获取视频 View 顶部Y值
         */
        val videoTop: Int get() {
            // The coordinate comes from TvLinearView, so a 0 here may be a real top edge or a
            // holder whose view is not a TvLinearView.
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.videoTop
            } else {
                0
            }
        }

        /**
         * 获取视频 View 底部Y值
         */
        val videoBottom: Int get() {
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.videoBottom
            } else {
                0
            }
        }

        /**
         * 播放视频
         */
        fun playVideo(): Boolean {
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.playVideo()
            } else {
                false
            }
        }

        /**
         * 暂停视频播放
         */
        fun pauseVideo(): Boolean {
            val tvLinearView = itemView
            return if (tvLinearView is TvLinearView) {
                tvLinearView.pauseVideo()
            } else {
                false
            }
        }

    }

}
