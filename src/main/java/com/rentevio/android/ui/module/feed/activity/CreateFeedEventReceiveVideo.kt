/*
 * Wraps one video path from an event into a single-item media list and hands both the path and the
 * list to the activity's selectVideo.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.event.EventModel
import com.luck.picture.lib.entity.LocalMedia

class CreateFeedEventReceiveVideo(
  private val it: EventModel,
  private val activity: CreateFeedActivity
) : () -> Unit {

  override fun invoke() {
    // 接收视频通知
    val path = it.`object`[0] as String
    // 选择好的视频
    val medias = arrayListOf<LocalMedia>()
    // CreateFeedSelectVideo passes the same path-plus-list pair to selectVideo.
    val media = LocalMedia()
    media.path = path
    media.androidQToPath = path
    medias.add(media)
    activity.selectVideo(path,medias)
  }
}
