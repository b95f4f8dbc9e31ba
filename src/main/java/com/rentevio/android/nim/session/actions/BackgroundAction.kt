/*
 * Lets the user pick one image, GIFs included, from the gallery and sends it into the current
 * session as a background image message. onClick first checks that the host activity exists and is
 * alive, then asks for gallery permission and only then opens the picture selector. onPicked takes
 * a file, asks for storage permission, compresses the file and sends it through
 * MessageGender.createImageMessage4Background, using the account and sessionType of this action.
 */
package com.rentevio.android.nim.session.actions

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.http.FileUploader
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.uikit.business.session.actions.PickImageAction
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

/**
 * 从相册选择图片
 */
class BackgroundAction : PickImageAction(
    R.drawable.im_background,
    R.string.input_panel_photo, true
) {

    override fun onClick() {
        // A missing activity ends the click with no effect and no error.
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        // The selector opens only inside the granted callback; on denial the second lambda runs
        // instead.
        PermissionUtils.galleryPermission(activity as FragmentActivity, {
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isGif(true)
                .isCamera(false)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(makeRequestCode(4))
        }, PermissionUtils.galleryPermissionError(activity))
    }

    override fun onPicked(file: File) {
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        PermissionUtils.storagePermission(activity as FragmentActivity, {
            // An empty path from compression means the original file is sent, e.g. path "" leaves
            // uploadFile as file.
            val path = FileUploader.imageCompress4Background(file.absolutePath)
            var uploadFile = file
            if (!TextUtils.isEmpty(path)) {
                uploadFile = File(path)
            }
            sendMessage(
                MessageGender.createImageMessage4Background(
                    account,
                    sessionType,
                    uploadFile
                )
            )
        }, PermissionUtils.galleryPermissionError(activity))
    }

}
