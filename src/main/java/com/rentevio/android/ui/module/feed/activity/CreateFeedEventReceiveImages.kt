/*
 * Turns the image paths carried by an event into LocalMedia items and adds them to the post
 * through the activity.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.event.EventModel
import com.luck.picture.lib.entity.LocalMedia
import java.util.ArrayList

/**
 * 选择图片后通知
 */
class CreateFeedEventReceiveImages(
  private val it: EventModel,
  private val activity: CreateFeedActivity
) : () -> Unit {

  override fun invoke() {
    // The event's first object must be an ArrayList. Only the list type is checked at runtime, not
    // the element type.
    val imagesStr = it.`object`[0] as ArrayList<String>
    val list = arrayListOf<LocalMedia>()
    for (path in imagesStr) {
      val media = LocalMedia()
      media.path = path
      // Both path fields get the same string, so either one can be read later.
      media.androidQToPath = path
      list.add(media)
    }
    activity.chooseAddImage(list)
  }
}
