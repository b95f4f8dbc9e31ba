/*
 * Shows feed images and videos in a FeedWatcherHelper viewer with a decoration overlay, a
 * long-press action menu and close handling. Callers get an instance, set the activity, provider
 * and options, and then must call init() before show(), add() or any lifecycle call, because init
 * creates the lateinit decoration and helper. init() makes the decoration the overlay, the
 * page-change listener and the single-press listener, then hands it the helper and the options.
 * feeds2Datas turns Feed objects into the FeedData list that show() takes, and the long-press menu
 * and close callback act on those entries.
 */
package com.rentevio.android.ui.activity.feed.imagewatcher

import android.app.Activity
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataImage
import com.rentevio.android.utils.share.ShareToFriendActivity

class FeedWatcherKit private constructor() {

    /**
     * Must be set before init(), because init() reads it to build both the decoration and the
     * helper; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var baseActivity: BaseActivity
    /**
     * Read twice: init() passes it to the helper, and the close callback notifies it. When it is
     * null, the close callback skips the notification through the safe call.
     */
    private var viewDataProvider: FeedWatcher.ViewDataProvider? = null

    fun setBaseActivity(activity: BaseActivity): FeedWatcherKit {
        this.baseActivity = activity
        return this
    }

    fun setViewDataProvider(viewDataProvider: FeedWatcher.ViewDataProvider?): FeedWatcherKit {
        this.viewDataProvider = viewDataProvider
        return this
    }

    /**
     * Passed to the decoration only inside init(), so a new Options assigned after init() is not
     * forwarded by this kit.
     */
    private var options = Options()
    fun setOptions(options: Options): FeedWatcherKit {
        this.options = options
        return this
    }

    private lateinit var feedWatcherDecoration: FeedWatcherDecorationLayout
    private lateinit var feedWatcherHelper: FeedWatcherHelper

    /** 是否透明状态栏 */
    private val isTranslucentStatus = true
    fun init(): FeedWatcherKit {
        feedWatcherDecoration = FeedWatcherDecorationLayout(baseActivity)
        feedWatcherHelper = FeedWatcherHelper.with(baseActivity, GlideSimpleLoader())
            .setTranslucentStatus(if (isTranslucentStatus) 0 else ScreenUtils.getStatusBarHeight())   // 如果是透明状态栏，应该传入状态栏高度0
            .setOnLongPressListener { _, data, _ ->
                BottomMenuDialog.show(baseActivity) {
                    // A fresh item list is built from the pressed entry on each long press. Type 2
                    // entries get a single save-video item that saves with a watermark. Every
                    // other type gets a forward item and a save-image item, and the image is saved
                    // without a watermark.
                    val bottomMenuItems = arrayListOf<BottomMenuDialog.BottomMenuItem>()
                    // type 2: video
                    if (data.type == 2) {
                        bottomMenuItems.add(
                            BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveVideo)) {
                                // The save runs as the success callback of storagePermission,
                                // paired with a video-specific error handler, so it is not called
                                // directly when the menu item is tapped.
                                PermissionUtils.storagePermission(baseActivity, {
                                    BitmapUtils.saveVideoToFile(
                                        BitmapUtils.SaveParams(
                                            baseActivity, data.origin,
                                            needSaveToAlbum = true, needWaterMark = true, needToast = true
                                        )
                                    )
                                }, PermissionUtils.saveVideoPermissionError(
                                    baseActivity
                                )
                                )
                            }
                        )
                    } else {
                        bottomMenuItems.add(
                            BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.forward)) {
                                // Forwarding opens the share screen with an image share whose url
                                // is the entry's origin value.
                                ShareToFriendActivity.newInstance(
                                    baseActivity,
                                    object : ShareToFriendActivity.ShareOption {

                                        override fun getShareData(): ShareData {
                                            val share = ShareDataImage()
                                            share.url = data.origin
                                            return share
                                        }

                                        override fun onShare() {
                                        }
                                    }
                                )
                            }
                        )
                        bottomMenuItems.add(
                            BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveImage)) {
                                PermissionUtils.storagePermission(baseActivity, {
                                    BitmapUtils.saveImageToFile(
                                        BitmapUtils.SaveParams(
                                            baseActivity,
                                            data.origin,
                                            needSaveToAlbum = true,
                                            needWaterMark = false,
                                            needToast = true
                                        )
                                    )
                                }, PermissionUtils.saveImagePermissionError(
                                    baseActivity
                                )
                                )
                            }
                        )
                    }
                    // The list is attached to the dialog only after the branch has added its
                    // items.
                    it.setData(bottomMenuItems)
                }
            }
            .setOnStateChangedListener(object : FeedWatcher.OnStateChangedListener {
                // Only actionTag 4 is handled. The overlay is first removed from the helper and
                // the decoration is reset, and only then is the provider told of the dismissal.
                override fun onStateChanged(
                    feedWatcher: FeedWatcher,
                    position: Int,
                    data: FeedWatcher.FeedData,
                    actionTag: Int
                ) {
                    // action tag 4: the watcher has been closed
                    if (actionTag == 4) {
                        feedWatcherHelper.removeOtherView()
                        feedWatcherDecoration.reset()
                        viewDataProvider?.onFeedWatchDismiss()
                    }
                }

                override fun onStateChangeUpdate(
                    feedWatcher: FeedWatcher?,
                    clicked: FeedView?,
                    position: Int,
                    data: FeedWatcher.FeedData?,
                    animatedValue: Float,
                    actionTag: Int
                ) {
                }
            })
            .setOtherView(feedWatcherDecoration)
            .addOnPageChangeListener(feedWatcherDecoration)
            .setOnSinglePressListener(feedWatcherDecoration)
            .setViewDataProvider(viewDataProvider)

        // The decoration is created before the helper so the builder chain can register it. It is
        // attached back only now because feedWatcherHelper is assigned once the chain ends.
        feedWatcherDecoration.attachImageWatcher(feedWatcherHelper)
        feedWatcherDecoration.setOptions(options)

        return this
    }

    /**
     * Each FeedData in the list is changed in place to carry the source tag before the list and
     * the start position go to the helper.
     */
    fun show(list: List<FeedWatcher.FeedData>, initPos: Int, from: String) {
        for (data in list) {
            data.from = from
        }
        feedWatcherHelper.show(list, initPos)
        fitsSystemWindow(baseActivity, feedWatcherDecoration)
    }

    private fun fitsSystemWindow(activity: Activity, otherView: View) {
    }

    /**
     * Unlike show(), this does not set the from field on the appended entries.
     */
    fun add(list: List<FeedWatcher.FeedData>) {
        feedWatcherHelper.add(list)
    }

    /**
     * Returns the helper's result unchanged.
     */
    fun handleBackPressed(): Boolean {
        return feedWatcherHelper.handleBackPressed()
    }

    fun dismiss() {
        feedWatcherHelper.dismiss()
    }

    /**
     * onResume and onPause only forward to the helper and need init() to have run.
     */
    fun onResume() {
        feedWatcherHelper.onResume()
    }

    fun onPause() {
        feedWatcherHelper.onPause()
    }

    /**
     * Returns the helper's current data list.
     */
    fun getData(): List<FeedWatcher.FeedData> {
        return feedWatcherHelper.data
    }

    /**
     * For example, a feed with 3 images and a video gives 4 entries: three type-1 entries with
     * index 0, 1 and 2, each with a total of 3, and then one type-2 entry with index 0 and a total
     * of 1. Entries keep feed order.
     */
    fun feeds2Datas(feeds: List<Feed>, isDetail: Boolean = false): List<FeedWatcher.FeedData> {
        val list = arrayListOf<FeedWatcher.FeedData>()
        for (feed in feeds) {
            // Only the index is used. The first URL is the detail-small thumbnail when isDetail is
            // true and the list thumbnail otherwise, and the origin URL fills both of the next two
            // arguments.
            for ((index, _) in feed.images.withIndex()) {
                // type 1: image
                list.add(
                    FeedWatcher.FeedData(
                        if (isDetail) ImageThumbnailUtils.feedImageDetailSmall(
                            feed.images[index]
                        ) else ImageThumbnailUtils.feedImageListOrigin(feed.images[index]),
                        ImageThumbnailUtils.feedImageOrigin(feed.images[index]),
                        ImageThumbnailUtils.feedImageOrigin(feed.images[index]),
                        1,
                        index,
                        feed.images.size,
                        feed
                    )
                )
            }
            // The video entry is added after that feed's images, with an empty first argument and
            // the video url in both URL arguments.
            if (feed.video != null) {
                // type 2: video
                list.add(
                    FeedWatcher.FeedData(
                        "",
                        feed.video!!.url,
                        feed.video!!.url,
                        2,
                        0,
                        1,
                        feed
                    )
                )
            }
        }
        return list
    }

    companion object {
        /**
         * Each call returns a new, separate instance, so no state is shared between callers.
         */
        fun instance() = FeedWatcherKit()
    }

    /**
     * Handed to the decoration in init(). Every flag defaults to true except canSinglePressClose.
     */
    data class Options(
        var canSinglePressClose: Boolean = false,
        var showTop: Boolean = true,
        var showClose: Boolean = true,
        var showAvatar: Boolean = true,
        var showNickname: Boolean = true,
        var showFollow: Boolean = true,
        var showPoints: Boolean = true,
        var showBottom: Boolean = true,
        var showContent: Boolean = true,
        var showTopic: Boolean = true,
        var showIsland: Boolean = true,
        var showInput: Boolean = true,
    )
}
