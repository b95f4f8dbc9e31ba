/*
 * Builds full-screen image and video viewers over a FragmentActivity and connects each one to a
 * decoration overlay. Each helper is configured in one chain. Its decoration is registered as the
 * helper's extra view and as its page-change listener, and then gets the helper back through an
 * attach call. A long press opens a bottom menu with one save item, which asks for storage
 * permission before saving. The host forwards back presses to handleBackPressed, while onResume
 * and onStop go only to the video helper.
 */
package com.rentevio.android.ui.view.imagewatcher

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

/**
 * isWatermark sets the watermark flag only for saved videos; image saves always pass false.
 */
class ImageWatcherKit(private val activity: FragmentActivity, isWatermark: Boolean = false) {

    private lateinit var imageWatcherDecoration : ImageWatcherDecorationLayout
    private lateinit var imageWatcherHelper: ImageWatcherHelper

    private lateinit var videoWatcherDecoration : VideoWatcherDecorationLayout
    private lateinit var videoWatcherHelper : VideoWatcherHelper

    private val watermark = isWatermark

    //是否独占手机全部屏幕
    private val isTranslucentStatus = true

    init {
        imageWatcherDecoration = ImageWatcherDecorationLayout(activity);
        imageWatcherHelper = ImageWatcherHelper.with(activity, GlideSimpleLoader())
                .setTranslucentStatus(if (isTranslucentStatus) 0 else 0)
                .setOnPictureLongPressListener { _, url, _ ->
                    BottomMenuDialog.show(activity) {
                        val menu: MutableList<BottomMenuDialog.BottomMenuItem> = ArrayList()
                        menu.add(
                            BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveImage)) {
                                // The save runs only inside the permission success callback; the
                                // failure case is handled by the handler that
                                // saveImagePermissionError builds from the activity.
                                PermissionUtils.storagePermission(activity, {
                                    BitmapUtils.saveImageToFile(
                                            BitmapUtils.SaveParams(activity, url.origin, true, isWatermark = false))
                                }, PermissionUtils.saveImagePermissionError(activity))
                            }
                        )
                        it.setData(menu)
                    }
                }
                .setOnStateChangedListener( object : ImageWatcher.OnStateChangedListener {
                    override fun onStateChanged(imageWatcher: ImageWatcher, position: Int, url: ImageWatcher.ImageUrl, actionTag: Int) {
                        // Tag 4 removes the decoration overlay through removeOtherView; any other
                        // tag, and every update callback, is ignored.
                        if (actionTag == 4) {
                            // The lateinit helper is read when the callback runs, not when the
                            // listener is built, so it refers to the helper assigned by this
                            // chain.
                            imageWatcherHelper.removeOtherView();
                        }
                    }
                    override fun onStateChangeUpdate(imageWatcher: ImageWatcher, clicked: ImageView, position: Int, url: ImageWatcher.ImageUrl, animatedValue: Float, actionTag: Int) {

                    }
                })
                .setOtherView(imageWatcherDecoration)
                .addOnPageChangeListener(imageWatcherDecoration)
        // Gives the decoration the helper it belongs to, which can only happen once the chain
        // above has produced it.
        imageWatcherDecoration.attachImageWatcher(imageWatcherHelper);

        videoWatcherDecoration = VideoWatcherDecorationLayout(activity);
        // Mirrors the image setup, but with no loader argument and video-specific menu text,
        // saving and listener types.
        videoWatcherHelper = VideoWatcherHelper.with(activity)
                .setTranslucentStatus(if (isTranslucentStatus) 0 else 0)
                .setOnPictureLongPressListener { v, uri, position ->
                    BottomMenuDialog.show(activity) {
                        val menu: MutableList<BottomMenuDialog.BottomMenuItem> = ArrayList()
                        menu.add(
                                BottomMenuDialog.BottomMenuItem(ResourceUtils.getString(R.string.imageMoreSaveVideo)) {
                                    PermissionUtils.storagePermission(activity, {
                                        // Unlike the image menu, this passes the constructor's
                                        // watermark flag through isWatermark().
                                        BitmapUtils.saveVideoToFile(BitmapUtils.SaveParams(activity, uri, true, isWatermark = isWatermark()))
                                    }, PermissionUtils.saveVideoPermissionError(activity))
                                }
                        )
                        it.setData(menu)
                    }
                }
                .setOnStateChangedListener(object : VideoWatcher.OnStateChangedListener {
                    override fun onStateChanged(videoWatcher: VideoWatcher?, position: Int, url: String?, actionTag: Int) {
                        if (actionTag == 4) {
                            videoWatcherHelper.removeOtherView();
                        }
                    }

                    override fun onStateChangeUpdate(videoWatcher: VideoWatcher?, clicked: View?, position: Int, url: String?, animatedValue: Float, actionTag: Int) {

                    }

                })
                .setOtherView(videoWatcherDecoration)
                .addOnPageChangeListener(videoWatcherDecoration)
        videoWatcherDecoration.attachVideoWatcher(videoWatcherHelper);
    }

    fun isWatermark() : Boolean {
        return watermark
    }

    /**
     * Does nothing when iv has no drawable or holds a GradientDrawable, so only views showing a
     * real picture open the viewer.
     */
    fun showImages(iv: ImageView, ivs: SparseArray<ImageView>, uris: List<ImageWatcher.ImageUrl>) {
        if (iv.drawable == null) {
            return
        }
        if (iv.drawable is GradientDrawable) {
            return
        }
        imageWatcherHelper.show(iv, ivs, uris);
        // Bottom padding is applied after show on every call.
        fitsSystemWindow(activity,imageWatcherDecoration)
    }

    /**
     * There is no drawable check here: the video viewer opens for any view.
     */
    fun showVideos(v : View ,vs: SparseArray<View>, urls: MutableList<String>) {
        videoWatcherHelper.show(v, vs, urls)
        fitsSystemWindow(activity,videoWatcherDecoration)
    }

    /**
     * The image viewer gets the first chance at the back press. True means one viewer consumed it;
     * false leaves the press to the host.
     */
    fun handleBackPressed(): Boolean {
        if (imageWatcherHelper.handleBackPressed()) {
            return true
        }
        if (videoWatcherHelper.handleBackPressed()) {
            return true
        }
        return false
    }

    /**
     * Only the video helper receives lifecycle calls.
     */
    fun onResume() {
        videoWatcherHelper.onResume()
    }

    fun onStop() {
        videoWatcherHelper.onStop()
    }

    /**
     * Keeps the left, top and right padding and replaces the bottom with the navigation bar
     * height, so repeated calls do not stack up. The activity parameter is not read.
     */
    private fun fitsSystemWindow(activity: Activity, otherView: View) {
        otherView.setPadding(otherView.paddingLeft, otherView.paddingTop, otherView.paddingRight, ScreenUtils.getNavigationBarHeight() )
    }
}
