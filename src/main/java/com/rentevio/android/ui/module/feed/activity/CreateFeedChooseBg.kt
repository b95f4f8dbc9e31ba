/*
 * Handles the gallery result for the feed background. It takes the path of the first picked item
 * and passes it to the activity's chooseBg. A null intent does nothing.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.islandPath
import android.content.Intent
import com.luck.picture.lib.PictureSelector

class CreateFeedChooseBg(
  private val data: Intent?,
  private val activity: CreateFeedActivity
) : () -> Unit {
  override fun invoke() {
    data?.let { data1 ->
      val list = PictureSelector.obtainMultipleResult(data1)
      // This expects at least one picked item in the result.
      val path = list[0].islandPath
      activity.chooseBg(path)
    }
  }
}
