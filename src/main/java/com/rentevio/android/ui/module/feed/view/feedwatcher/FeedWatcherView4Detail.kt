/*
 * Shows one feed in detail form inside the inherited stretchPager. setData wraps the feed, if any,
 * in a one-item list, and the inner adapter builds a FeedDetailView for it that is wired to the
 * outer onViewListener. Resume, pause, back and scroll-to-comment calls go to the page at
 * currentPosition, and only when that page is a FeedDetailView. onDestroyView destroys every page,
 * empties the adapter and detaches it from the pager before the superclass runs its own teardown.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BasePagerAdapter

class FeedWatcherView4Detail(context: Context) : FeedWatcherView(context) {

    /**
     * Created on first access, which is the init block below when it attaches the adapter to the
     * pager.
     */
    val pagerAdapter: FeedWatcherViewPagerAdapter by lazy { FeedWatcherViewPagerAdapter() }

    init {
        stretchPager.adapter = pagerAdapter
    }

    /**
     * A null feed gives an empty list, so the pager shows no page; otherwise it holds exactly one
     * page.
     */
    override fun setData(feed: Feed?, feedPosition: Int, feedItemPosition: Int) {
        super.setData(feed, feedPosition, feedItemPosition)

        val items = mutableListOf<Feed>()
        feed?.let {
            items.add(it)
        }
        pagerAdapter.setData(items)
    }

    override fun onResume() {
        super.onResume()
        val position = currentPosition
        val getItem = pagerAdapter.getItem(position)
        // Sent on every resume, even when no detail page view exists yet.
        onViewListener?.isLargeImage(true)

        val view = pagerAdapter.getView(position)
        if(view != null && view is FeedDetailView){
            view.onResume()
        }
    }

    override fun onPause(delay: Boolean) {
        super.onPause(delay)

        val view = pagerAdapter.getView(currentPosition)
        if(view != null && view is FeedDetailView){
            view.onPause()
        }
    }

    /**
     * Pages are destroyed while the adapter still holds them; it is then cleared and detached so
     * the pager keeps no reference to it before super.onDestroyView.
     */
    override fun onDestroyView() {
        for (it in 0 until pagerAdapter.count) {
            val itemView = pagerAdapter.getView(it)
            if (itemView != null && itemView is FeedDetailView) {
                itemView.onDestroy()
            }
        }

        pagerAdapter.clear()

        stretchPager.adapter = null

        super.onDestroyView()
    }

    /**
     * Returns null when the page is missing, is not a FeedDetailView, or the lookup throws.
     */
    override fun getDisplayingView(): FeedDetailView? {
        try {
            val view = pagerAdapter.getView(currentPosition)
            return if (view is FeedDetailView) view else null
        } catch (t: Throwable) {
        }
        return null
    }


    fun scrollToComment() {
        val view = pagerAdapter.getView(currentPosition)
        if(view != null && view is FeedDetailView){
            view.scrollToComment()
        }
    }

    /**
     * The detail page may consume back first; the superclass decides only when no FeedDetailView
     * is at currentPosition.
     */
    override fun onBackPressed(): Boolean {
        val view = pagerAdapter.getView(currentPosition)
        if(view != null && view is FeedDetailView){
            return view.handleBackPressed()
        }
        return super.onBackPressed()
    }

    inner class FeedWatcherViewPagerAdapter : BasePagerAdapter<Feed>() {
        override fun itemView(container: ViewGroup, position: Int, data: Feed): View {
            // 创建
            val view = FeedDetailView(container.context)
            // 初始化
            with(this@FeedWatcherView4Detail) {

                view.setData(data)

                // 监听器
                view.addOnViewListener(onViewListener)


            }
            return view
        }
    }

}
