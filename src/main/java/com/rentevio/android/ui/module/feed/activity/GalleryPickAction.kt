/*
 * Opens a PictureSelector gallery with images and videos, the camera off, up to 8 items, at most
 * one video of 3 to 60 seconds, and GIFs allowed. Results return under
 * activity.REQUEST_CHOOSE_PICTURE. handleMoreInput is called straight after the picker is
 * launched.
 */
package com.rentevio.android.ui.module.feed.activity

import com.rentevio.android.ui.extensions.isSkip
import com.rentevio.android.ui.extensions.isEdit
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

internal class GalleryPickAction(private val activity: CreateFeedActivity) : () -> Unit {
    override fun invoke() {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofAll()).isCamera(false).isOpenStyleCheckNumMode(true).loadImageEngine(GlideEngine.createGlideEngine()).maxSelectNum(8).isGif(true)
            .maxVideoSelectNum(1) //视频最多选择的条数
            .videoMinSecond(3) //视频最小多少秒
            .videoMaxSecond(60) //视频最大多少秒
            .isSkip(true).isEdit(true).forResult(activity.REQUEST_CHOOSE_PICTURE)
        activity.handleMoreInput()
    }
}
