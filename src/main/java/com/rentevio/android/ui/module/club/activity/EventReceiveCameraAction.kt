/*
 * Opens the camera for one image and passes the result to a callback that uploads it as a
 * background.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlin.jvm.internal.Ref

/**
 * The Ref holder is handed on as is, so the callback reads whatever type value it holds when the
 * result arrives.
 */
internal class EventReceiveCameraAction(private val activity: ClubRoomActivity, private val type: Ref.IntRef) : () -> Unit {

    override fun invoke() {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(EventReceiveCameraCallback(activity, type))
    }
}
