/*
 * newInstance writes the intent extras that initViewData reads into the fields below, and
 * initViewData then attaches pagesAdapter to the vertical ViewPager2. The adapter builds a
 * FeedWatcherView for each bound feed and records it in pageViews, which page selection, the
 * lifecycle methods and refreshDecoration use to find pages. Selecting one of the last pages calls
 * loadMore, which appends new feeds from FeedNextPresenter. commentId and isTalk reach the overlay
 * once and are then cleared.
 */
package com.rentevio.android.ui.module.feed.activity

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherDecorationView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherView
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherView4Detail
import com.rentevio.android.ui.module.feed.view.feedwatcher.FeedWatcherView4Media
import com.rentevio.android.ui.mvp.FeedNextPresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import java.io.Serializable

/**
 * The feed viewer. Feeds are stacked vertically, one page each: in media mode a page shows the
 * feed's images or video side by side, with the creator, text and actions laid over it
 * (FeedWatcherDecorationView); in detail mode a page is the feed's detail (text, images, comments),
 * one feed only. Pulling past a media page's last item opens that feed's detail. Opened from a
 * list, the next feeds are loaded as the user nears the end.
 */
open class FeedWatcherActivity : BaseActivity(), FeedWatcherView.DataProvider,
    FeedWatcherView.StretchPagerCallback, FeedView.OnPressListener, FeedView.OnViewListener {

    companion object {
        /**
         * Intent extra keys: newInstance writes them, and initViewData and onBindViewHolder read
         * them, so a key must change on both sides together.
         */
        private const val KEY_FEEDS = "feeds"
        private const val KEY_FEED_POSITION = "feedPosition"
        private const val KEY_FEED_ITEM_POSITION = "feedItemPosition"
        private const val KEY_COMMENT_ID = "commentId"
        private const val KEY_IS_DETAIL = "isDetail"
        private const val KEY_IS_TALK = "isTalk"
        private const val KEY_OPTIONS = "options"
        private const val KEY_FROM = "from"
        private const val KEY_FEED_SOURCE_CONFIG = "feedSourceConfig"
        private const val KEY_IS_OPEN_FROM_POST_LIST = "isOpenFromPostList"

        // Feeds fetched per page when loading the ones after the last.
        private const val NEXT_COUNT = 10

        /**
         * feeds is the list to page through and feed the one to open in it; position is the
         * item (image) of that feed to start on. commentId opens that comment's thread, isTalk the
         * comment list. viewFeedFrom, when given, names the source instead of from.
         */
        fun newInstance(
            context: Context,
            feeds: ArrayList<Feed>,
            feed: Feed,
            position: Int = 0,
            commentId: String? = "",
            isDetail: Boolean = false,
            isTalk: Boolean = false,
            feedScourConfig: FeedScourConfig = FeedScourConfig(),
            options: FeedWatcherDecorationView.Options = FeedWatcherDecorationView.Options(),
            from: String = "其他",
            isOpenFromPostList: Boolean = false,
            viewFeedFrom: String = ""
        ) {
            // Copies the list so that inserting the feed below never alters the caller's list.
            val list = ArrayList(feeds)
            // Matches by identity or by id, so a separately fetched copy of the same feed counts
            // as already present.
            var feedPosition = list.indexOfFirst { it === feed || it.id == feed.id }
            // A feed missing from the list goes first and opens there: feeds [A, B] with feed C
            // give [C, A, B] and position 0.
            if (feedPosition < 0) {
                list.add(0, feed)
                feedPosition = 0
            }
            // A null commentId travels as empty, and viewFeedFrom replaces from only when it is
            // not empty.
            context.startActivity(
                Intent(context, FeedWatcherActivity::class.java)
                    .putExtra(KEY_FEEDS, list)
                    .putExtra(KEY_FEED_POSITION, feedPosition)
                    .putExtra(KEY_FEED_ITEM_POSITION, position)
                    .putExtra(KEY_COMMENT_ID, commentId ?: "")
                    .putExtra(KEY_IS_DETAIL, isDetail)
                    .putExtra(KEY_IS_TALK, isTalk)
                    .putExtra(KEY_OPTIONS, options)
                    .putExtra(KEY_FROM, viewFeedFrom.ifEmpty { from })
                    .putExtra(KEY_FEED_SOURCE_CONFIG, feedScourConfig)
                    .putExtra(KEY_IS_OPEN_FROM_POST_LIST, isOpenFromPostList)
            )
        }
    }

    /**
     * Where the feeds came from.
     */
    class FeedScourConfig : Serializable {
        // The feed list the viewer was opened from, if any.
        var params4FeedList: FeedListView.Params? = null
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_feed_watcher
    }

    /**
     * Page order: pager positions and pageViews keys index into this list, which is only ever
     * appended to, in initViewData and loadMore.
     */
    private val feeds = arrayListOf<Feed>()
    private var feedItemPosition = 0
    private var commentId = ""
    private var isDetail = false
    private var isTalk = false
    private var from = ""
    /**
     * Set once in initViewData and switched off for good when a fetch brings no new feed.
     */
    private var canLoadMore = false
    /**
     * True from a fetch's start until the presenter's finish callback, so only one next-page
     * request runs at a time.
     */
    private var isLoadingMore = false

    private val feedNextPresenter = FeedNextPresenter()

    // The page views bound now, by feed position.
    private val pageViews = SparseArray<FeedWatcherView>()

    private val viewPager: ViewPager2? get() = findViewById(R.id.view_pager_feeds)
    private val decorationView: FeedWatcherDecorationView? get() = findViewById(R.id.view_feed_watcher_decoration)

    override fun initViewBindClick() {
    }

    /**
     * Order matters: feeds must be filled before the adapter is attached, since getItemCount reads
     * it. The page-change callback is registered after setCurrentItem, so the first page is set up
     * from onBindViewHolder rather than onFeedSelected.
     */
    override fun initViewData() {
        addPresenter(feedNextPresenter)
        @Suppress("UNCHECKED_CAST")
        (intent.getSerializableExtra(KEY_FEEDS) as? ArrayList<Feed>)?.let { feeds.addAll(it) }
        // An empty or missing list closes the screen at once; all later code assumes at least one
        // feed.
        if (feeds.isEmpty()) {
            finish()
            return
        }
        // Clamped into the list's range, so 7 with three feeds opens page 2.
        val feedPosition = intent.getIntExtra(KEY_FEED_POSITION, 0).coerceIn(0, feeds.size - 1)
        feedItemPosition = intent.getIntExtra(KEY_FEED_ITEM_POSITION, 0)
        commentId = intent.getStringExtra(KEY_COMMENT_ID) ?: ""
        isDetail = intent.getBooleanExtra(KEY_IS_DETAIL, false)
        isTalk = intent.getBooleanExtra(KEY_IS_TALK, false)
        from = intent.getStringExtra(KEY_FROM) ?: ""
        val sourceConfig = intent.getSerializableExtra(KEY_FEED_SOURCE_CONFIG) as? FeedScourConfig
        // Paging is possible only outside detail mode, and only when the viewer came from a feed
        // list or a post list.
        canLoadMore = !isDetail && (sourceConfig?.params4FeedList != null ||
                intent.getBooleanExtra(KEY_IS_OPEN_FROM_POST_LIST, false))
        decorationView?.setOptions(intent.getSerializableExtra(KEY_OPTIONS) as? FeedWatcherDecorationView.Options)

        viewPager?.apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
            // A detail page scrolls vertically itself: it is the only page.
            isUserInputEnabled = !isDetail
            adapter = pagesAdapter
            setCurrentItem(feedPosition, false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // positionOffset runs from 0 to 1 while the next page slides in, so the
                    // overlay's alpha follows the swipe.
                    decorationView?.notifyAlphaChanged(positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    onFeedSelected(position)
                }
            })
        }
    }

    /**
     * Also serves pages as FeedWatcherView.DataProvider, letting them compare their own
     * feedPosition with it; returns 0 when the pager view is missing.
     */
    override fun currentFeedPosition(): Int {
        return viewPager?.currentItem ?: 0
    }

    private fun currentPageView(): FeedWatcherView? = pageViews[currentFeedPosition()]

    private fun onFeedSelected(position: Int) {
        for (index in 0 until pageViews.size()) {
            val view = pageViews.valueAt(index)
            // Only the selected page stays resumed; every other bound page is paused.
            if (pageViews.keyAt(index) == position) view.onResume() else view.onPause()
        }
        refreshDecoration()
        // Fetches ahead from the last two positions: with 10 feeds, selecting 8 or 9 calls
        // loadMore.
        if (position >= feeds.size - 2) {
            loadMore()
        }
    }

    /**
     * Lays the overlay over the current feed and item. The comment to open and the comment list
     * go with the first feed shown only.
     */
    private fun refreshDecoration() {
        val position = currentFeedPosition()
        val feed = feeds.getOrNull(position) ?: return
        // May be null if the page is not bound yet; the overlay then gets item 0 and no displaying
        // view.
        val page = pageViews[position]
        decorationView?.refreshViewData(
            feed, page?.currentPosition ?: 0, commentId, isTalk,
            page?.getDisplayingView(), isDetail, from
        )
        commentId = ""
        isTalk = false
    }

    private fun loadMore() {
        // Returns when paging is off or a request is running, so repeated selections near the end
        // send one request.
        if (!canLoadMore || isLoadingMore) return
        val last = feeds.lastOrNull() ?: return
        isLoadingMore = true
        // The finish lambda clears isLoadingMore, so a later selection near the end can fetch
        // again.
        feedNextPresenter.feedNext(last.id, NEXT_COUNT, { next ->
            val known = feeds.map { it.id }.toHashSet()
            val added = next.orEmpty().filter { it.id !in known }
            // An empty or null reply, or one holding only duplicates, ends paging for this screen.
            if (added.isEmpty()) {
                canLoadMore = false
            } else {
                val start = feeds.size
                feeds.addAll(added)
                // Notifies only the appended range, so pages already bound keep their views.
                pagesAdapter.notifyItemRangeInserted(start, added.size)
            }
        }, finish = {
            isLoadingMore = false
        })
    }

    /**
     * getItemCount follows feeds directly, so every change to feeds needs a matching notify call.
     */
    private val pagesAdapter = object : RecyclerView.Adapter<PageHolder>() {
        override fun getItemCount() = feeds.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            // Holders are bare full-size frames; the page view is added on bind, so any holder can
            // take any feed.
            return PageHolder(FrameLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.MATCH_PARENT
                )
            })
        }

        // Each binding builds a fresh page view: its players and listeners end with it.
        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // A reused holder may still carry a page from another feed, which is released first.
            releasePage(holder)
            val feed = feeds[position]
            // isDetail does not change after initViewData, so all pages of one screen are the same
            // kind.
            val page: FeedWatcherView = if (isDetail) {
                FeedWatcherView4Detail(this@FeedWatcherActivity)
            } else {
                FeedWatcherView4Media(this@FeedWatcherActivity)
            }
            page.addDataProvider(this@FeedWatcherActivity)
            page.setStretchPagerCallback(this@FeedWatcherActivity)
            page.addOnPressListener(this@FeedWatcherActivity)
            page.addOnViewListener(this@FeedWatcherActivity)
            page.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(itemPosition: Int) {
                    // Only the current feed's page may refresh the overlay, so item swipes on a
                    // neighbouring page never overwrite it.
                    if (page.feedPosition == currentFeedPosition()) refreshDecoration()
                }
            })
            // Only the feed named in the intent starts at the requested item; every other feed
            // starts at item 0.
            val itemPosition = if (position == intent.getIntExtra(KEY_FEED_POSITION, 0)) feedItemPosition else 0
            page.setData(feed, position, itemPosition)
            (holder.itemView as FrameLayout).addView(
                page,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            )
            holder.page = page
            pageViews.put(position, page)
            // The current page resumes here because no selection event follows its first bind; the
            // posted refresh is skipped if the holder has since been rebound.
            if (position == currentFeedPosition()) {
                page.onResume()
                // Once laid out, the page's displaying item exists for the overlay to follow.
                page.post { if (holder.page === page) refreshDecoration() }
            } else {
                page.onPause()
            }
        }

        override fun onViewRecycled(holder: PageHolder) {
            // Tears the page down as soon as the holder is recycled, not when it is next bound.
            releasePage(holder)
        }
    }

    private fun releasePage(holder: PageHolder) {
        // A holder without a page returns at once, so a second call does nothing.
        val page = holder.page ?: return
        // Removes the entry only if it still points to this page, since a newer bind for the same
        // position may have replaced it.
        if (pageViews[page.feedPosition] === page) pageViews.remove(page.feedPosition)
        page.onPause()
        page.onDestroyView()
        (holder.itemView as FrameLayout).removeView(page)
        holder.page = null
    }

    class PageHolder(itemView: FrameLayout) : RecyclerView.ViewHolder(itemView) {
        var page: FeedWatcherView? = null
    }

    // Left pulls are not used; pulling past a media page's last item opens its detail.
    override fun stretchLeftEnable(): Boolean = false

    override fun stretchLeftCallback() {
    }

    override fun stretchRightEnable(): Boolean = !isDetail

    override fun stretchRightCallback(feed: Feed?) {
        // A null feed is ignored; otherwise FeedWatcherRotateAnimationActivity opens for it with
        // the same from value.
        feed ?: return
        FeedWatcherRotateAnimationActivity.newInstance(this, feed, from)
    }

    override fun onSinglePress() {
        decorationView?.onSinglePress()
    }

    /**
     * A long press on a media page offers to save it.
     */
    override fun onLongPress(feedData: FeedWatcherView.FeedData?) {
        feedData ?: return
        BottomMenuDialog.show(this) { dialog ->
            val item = if (feedData.isVideo) {
                BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveVideo), listener = {
                    PermissionUtils.storagePermission(this, {
                        BitmapUtils.saveVideoToFile(BitmapUtils.SaveParams(this, feedData.origin,
                            needSaveToAlbum = true, needWaterMark = true, needToast = true))
                    }, PermissionUtils.saveVideoPermissionError(this))
                })
            } else {
                BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveImage), listener = {
                    PermissionUtils.storagePermission(this, {
                        BitmapUtils.saveImageToFile(BitmapUtils.SaveParams(this, feedData.origin,
                            needSaveToAlbum = true, needWaterMark = false, needToast = true))
                    }, PermissionUtils.saveImagePermissionError(this))
                })
            }
            dialog.setData(arrayListOf(item))
        }
    }

    // The overlay stays over every page: over a detail page it shows the publisher row, follow,
    // like and the comment button (refreshViewData's detail branches).
    override fun isLargeImage(isLargeImage: Boolean) {
    }

    override fun onResume() {
        super.onResume()
        currentPageView()?.onResume()
    }

    override fun onPause() {
        super.onPause()
        currentPageView()?.onPause(true)
    }

    override fun onBackPressed() {
        if (currentPageView()?.onBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Destroys every still-bound page, clears the map and resets the overlay, all before
        // super.onDestroy runs.
        for (index in 0 until pageViews.size()) {
            pageViews.valueAt(index).onDestroyView()
        }
        pageViews.clear()
        decorationView?.resetView()
        super.onDestroy()
    }
}
