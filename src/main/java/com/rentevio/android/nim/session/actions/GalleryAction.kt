/*
 * Lets the user pick up to eight images, GIFs included, from the gallery and sends each one as a
 * gallery image message. onClick checks that the activity is alive and, after gallery permission
 * is granted, opens a numbered multi-select selector with the in-picker camera hidden. onPicked
 * takes one file at a time and, after storage permission is granted, sends it as it is, with no
 * compression, unlike the camera and background actions.
 */
package com.rentevio.android.nim.session.actions

import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.uikit.business.session.actions.PickImageAction
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

/**
 * 从相册选择图片
 */
class GalleryAction : PickImageAction(
    R.drawable.im_gallery,
    R.string.input_panel_photo, true
) {

    override fun onClick() {
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        PermissionUtils.galleryPermission(activity as FragmentActivity, {
            // maxSelectNum(8) caps the selection, and isOpenStyleCheckNumMode shows a selection
            // number on each picked image.
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(false)
                .isOpenStyleCheckNumMode(true)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(8)
                .isGif(true)
                .forResult(makeRequestCode(4))
        }, PermissionUtils.galleryPermissionError(activity))
    }

    override fun onPicked(file: File) {
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        PermissionUtils.storagePermission(activity as FragmentActivity, {
                // Each call sends exactly one message built from the file as given.
                sendMessage(MessageGender.createImageMessage4Gallery(account, sessionType, file))
        }, PermissionUtils.galleryPermissionError(activity))
    }

}
