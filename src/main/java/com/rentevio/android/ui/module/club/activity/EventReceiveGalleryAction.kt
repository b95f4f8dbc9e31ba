/*
 * Opens the gallery for a single image, allowing GIFs but hiding the in-gallery camera option, and
 * forwards the pick to a callback that uploads it as a background.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.utils.glide.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import kotlin.jvm.internal.Ref

/**
 * The shared type holder goes to the callback unread.
 */
internal class EventReceiveGalleryAction(private val activity: ClubRoomActivity, private val type: Ref.IntRef) : () -> Unit {
    override fun invoke() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .isGif(true)
                .isCamera(false)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(EventReceiveGalleryCallback(activity, type))
    }
}
