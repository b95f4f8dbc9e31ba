/*
 * Sets up an image viewer for a FragmentActivity around an ImWatcherHelper, using a
 * GlideSimpleLoader, a long-press bottom menu, a state listener and an ImWatcherDecorationLayout.
 * The init block builds the decoration first, hands it to the helper as both the other view and a
 * page-change listener, and then attaches the finished helper back to the decoration. The helper
 * is only assigned in init, so show, add and handleBackPressed can rely on it. The show, add and
 * handleBackPressed methods forward to the helper, and show also sets the decoration's bottom
 * padding afterwards.
 */
package com.rentevio.android.nim.imagewatcher

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.ui.dialog.BottomMenuDialog
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

class ImWatcherKit(val activity: FragmentActivity, viewDataProvider: ImWatcher.ViewDataProvider) {

    lateinit var imWatcherHelper: ImWatcherHelper
    private var imWatcherDecoration: ImWatcherDecorationLayout
    private val isTranslucentStatus = true

    init {

        imWatcherDecoration = ImWatcherDecorationLayout(activity)

        imWatcherHelper = ImWatcherHelper
            .with(activity, GlideSimpleLoader())
            .setTranslucentStatus(0)
            .setOnPictureLongPressListener { view, url, position ->

                BottomMenuDialog.show(activity) {

                    // Items are added in a fixed order: forward, an optional add-emoticon entry,
                    // save and locate. They are passed to the dialog through setData at the end.
                    val itemList = arrayListOf<BottomMenuDialog.BottomMenuItem>()

                    itemList.add(
                        BottomMenuDialog.BottomMenuItem(
                            ResourceUtils.getString(R.string.forward)
                        ) {
                            viewDataProvider.forword((url.message))
                        }
                    )

                    // The add-emoticon entry appears only when the provider's check returns true
                    // for this picture's message.
                    if (viewDataProvider.addEmoticonProvider().isShowAddEmoticon(url.message)) {
                        itemList.add(
                            BottomMenuDialog.BottomMenuItem(
                                ResourceUtils.getString(R.string.emoticon_has_blank)
                            ) {
                                viewDataProvider.addEmoticonProvider().addEmoticon(url.message)
                            }
                        )
                    }

                    itemList.add(
                        BottomMenuDialog.BottomMenuItem(
                            ResourceUtils.getString(R.string.imageMoreSaveImage)
                        ) {
                            // The save call is given as the first callback to storagePermission,
                            // and the result of saveImagePermissionError is passed as the other
                            // argument. The file is written from url.origin, not from url.message.
                            PermissionUtils.storagePermission(
                                activity,
                                {
                                    BitmapUtils.saveImageToFile(
                                        BitmapUtils.SaveParams(
                                            activity,
                                            url.origin,
                                            true,
                                            false,
                                            false,
                                            false
                                        )
                                    )
                                },
                                PermissionUtils.saveImagePermissionError(activity)
                            )
                        }
                    )

                    itemList.add(
                        BottomMenuDialog.BottomMenuItem(
                            ResourceUtils.getString(R.string.imImageMoreLocation)
                        ) {
                            viewDataProvider.messageLocation(url.message)
                            // After asking the provider to locate the message, a back press is
                            // also sent to the helper.
                            imWatcherHelper.handleBackPressed()
                        }
                    )

                    it.setData(itemList)
                }
            }
            //状态改变坚挺
            .setOnStateChangedListener(object : ImWatcher.OnStateChangedListener {
                override fun onStateChanged(
                    imWatcher: ImWatcher,
                    position: Int,
                    url: ImWatcher.ImageUrl,
                    actionTag: Int
                ) {
                    when (actionTag) {
                        // Only actionTag 4 is handled: it removes the other view and tells the
                        // provider to stop loading. Every other tag does nothing.
                        4 -> {
                            imWatcherHelper.removeOtherView()
                            viewDataProvider.stopLoadData()
                        }
                    }
                }

                // Left empty, so animation progress updates are ignored.
                override fun onStateChangeUpdate(
                    imWatcher: ImWatcher,
                    clicked: ImageView,
                    position: Int,
                    url: ImWatcher.ImageUrl,
                    animatedValue: Float,
                    actionTag: Int
                ) {

                }

            })
            .setOtherView(
                imWatcherDecoration
            )
            .addOnPageChangeListener(
                imWatcherDecoration
            )
            .setViewDataProvider(viewDataProvider)


        // This runs last because the decoration needs the fully configured helper, which is only
        // assigned by the builder chain above.
        imWatcherDecoration.attachImageWatcher(
            imWatcherHelper
        )
    }

    /**
     * Keeps the left, top and right padding and replaces the bottom padding with the navigation
     * bar height. The value is set rather than added, so repeated calls give the same padding.
     */
    private fun fitsSystemWindow(activity: Activity, otherView: View) {
        val navigationBarHeight = ScreenUtils.getNavigationBarHeight()

        otherView.setPadding(
            otherView.paddingLeft,
            otherView.paddingTop,
            otherView.paddingRight,
            navigationBarHeight
        )
    }

    fun show(list: List<ImWatcher.ImageUrl>, initPos: Int) {
        imWatcherHelper.show(list, initPos)

        // The padding is applied after the helper has shown the list, and it runs again on every
        // call to show.
        fitsSystemWindow(activity, imWatcherDecoration)
    }

    /**
     * Forwards more images to the helper for the viewer that is already open.
     */
    fun add(list: List<ImWatcher.ImageUrl>) {
        imWatcherHelper.add(list)
    }


    /**
     * Returns the helper's Boolean result unchanged.
     */
    fun handleBackPressed(): Boolean {
        return imWatcherHelper.handleBackPressed()
    }
}
