/*
 * Opens the PictureSelector gallery to pick one cover image. It shows images, GIFs included, with
 * no camera entry and Glide loading the thumbnails. The pick goes to CoverPickResultListener for
 * compression and upload.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.extensions.isEdit
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

class OpenGalleryAction(private val activity: CreateClubNoticeActivity) :
    Function0<Unit> {
    override fun invoke() {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .isGif(true)
            .isCamera(false)
            .isEdit(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(CoverPickResultListener(activity))
    }
}
