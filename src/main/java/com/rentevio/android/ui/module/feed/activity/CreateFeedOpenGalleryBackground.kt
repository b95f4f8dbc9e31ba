/*
 * Launches the PictureSelector image gallery from CreateFeedActivity. As a plain () -> Unit it can
 * be passed wherever a no-argument action is expected, and the pick is delivered to the activity's
 * result handling.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.isEdit
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

class CreateFeedOpenGalleryBackground(
  private val activity: CreateFeedActivity
) : () -> Unit {
  /**
   * Single image, gifs allowed, editing on, no camera; the result returns under the background
   * request code.
   */
  override fun invoke() {
    // isEdit is an extension from the app's ui.extensions package, not a PictureSelector builder
    // method.
    PictureSelector.create(activity)
      .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
      .selectionMode(PictureConfig.SINGLE)// 单选 or 多选
      .isGif(true)
      .isCamera(false)
      .isEdit(true)
      .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
      .forResult(activity.REQUEST_CHOOSE_BACKGROUND)
  }
}
