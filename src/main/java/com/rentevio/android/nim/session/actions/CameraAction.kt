/*
 * Takes a photo with the camera and sends it into the current session as a camera image message.
 * onClick checks that the activity is alive, asks for camera permission and, once it is granted,
 * opens the selector in single-image camera mode. onPicked asks for storage permission, compresses
 * the file and builds the message with MessageGender.createImageMessage4Camera. A null or finished
 * activity stops either step silently.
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
 * 照相
 */
class CameraAction : PickImageAction(
    R.drawable.im_camera,
    R.string.input_panel_photo, true
) {

    override fun onPicked(file: File) {
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        PermissionUtils.storagePermission(activity as FragmentActivity, {
            // The compression helper is the same one the background action uses.
            val path = FileUploader.imageCompress4Background(file.absolutePath)
            var uploadFile = file
            // The original file is used whenever compression gives back an empty path.
            if (!TextUtils.isEmpty(path)) {
                uploadFile = File(path)
            }

            sendMessage(MessageGender.createImageMessage4Camera(account, sessionType, uploadFile))
        }, PermissionUtils.galleryPermissionError(activity))
    }

    override fun onClick() {
        val activity = activity ?: return
        if (!AppUtils.isActivityIsLive(activity)) return
        // Camera denial goes to the camera-specific error handler, not the gallery one.
        PermissionUtils.cameraPermission(activity as FragmentActivity, {
            PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(makeRequestCode(4))
        }, PermissionUtils.cameraPermissionError(activity))
    }

}
