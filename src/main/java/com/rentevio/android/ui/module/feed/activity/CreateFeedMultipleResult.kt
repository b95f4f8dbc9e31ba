/*
 * Processes camera or gallery picks for the post. It shows the loading overlay and the refresh
 * spinner, then scans the picked media on a background dispatcher. Back on the main thread it
 * stores whether the batch counts as images, refreshes the activity's media, and hides both
 * indicators. A null intent skips all of this.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.islandPath
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.rentevio.android.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 拍摄或者选择了图片或者视频的回传
 */
class CreateFeedMultipleResult(
  private val data: Intent?,
  private val activity: CreateFeedActivity,
) : () -> Unit {

  override fun invoke() {
    data?.let { data ->
      activity.findViewById<FrameLayout>(R.id.loadingLayout)?.visibility = View.VISIBLE
      activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
      val medias = PictureSelector.obtainMultipleResult(data)
      // This flag starts true and only flips to false. Once a video is seen, later items keep
      // their original paths. For example, with image, video, image, only the first image gets its
      // path rewritten.
      var isImage = true
      val newMedias = arrayListOf<LocalMedia>()
      // The launch uses the Main dispatcher, so the code after withContext, which updates activity
      // state and views, runs on the UI thread.
      GlobalScope.launch(Dispatchers.Main) {
        withContext(Dispatchers.Default) {
          for (media in medias) {
            if (media.mimeType.contains("video")) {
              // 视频
              isImage = false
            }
            if (isImage) {
              media.path = media.islandPath
              media.androidQToPath = media.islandPath
            }
            newMedias.add(media)
          }
        }
        // 刷新
        activity.isImage = isImage
        activity.refreshMedias(newMedias)
        activity.findViewById<FrameLayout>(R.id.loadingLayout)?.visibility = View.GONE
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
      }
    }
  }
}
