/*
 * Reads the video picker result and passes the first item's path together with the full media list
 * to selectVideo. A null intent or an empty result does nothing.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.islandPath
import android.content.Intent
import com.luck.picture.lib.PictureSelector

class CreateFeedSelectVideo(
  private val data: Intent?,
  private val activity: CreateFeedActivity
) : () -> Unit {
  override fun invoke() {
    data?.let { data ->
      val medias = PictureSelector.obtainMultipleResult(data)
      if (medias.size > 0) {
        // 选择的视频
        val path = medias[0].islandPath
        activity.selectVideo(path,medias)
      }
    }
  }
}
