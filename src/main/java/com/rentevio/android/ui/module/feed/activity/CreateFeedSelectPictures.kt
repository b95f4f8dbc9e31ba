/*
 * Launches multi-select image picking for the post, capped at eight. Images the adapter already
 * holds are preselected, and handleMoreInput is then called on the activity.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.isEdit
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

/**
 * 选择图片
 */
class CreateFeedSelectPictures(
  private val activity: CreateFeedActivity
) : () -> Unit {

  override fun invoke() {
    PictureSelector.create(activity)
      .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
      .isCamera(false) // 是否显示拍照按钮 true or false
      .isOpenStyleCheckNumMode(true)
      .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
      .maxSelectNum(8)// 最大图片选择数量 int
      .isGif(true)
      .isEdit(true)
      .selectionMedia(activity.createFeedImageAdapter.selected)
      .forResult(activity.REQUEST_CHOOSE_PICTURE)

    // This runs right after the picker starts, not when it returns, because forResult only
    // launches it.
    activity.handleMoreInput()
  }
}
