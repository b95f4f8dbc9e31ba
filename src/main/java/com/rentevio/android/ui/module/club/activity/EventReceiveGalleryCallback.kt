/*
 * Receives the gallery pick and uploads the first item's path as a background, using the type
 * value in the shared Ref.
 */
package com.rentevio.android.ui.module.club.activity

import com.luck.picture.lib.entity.LocalMedia
import com.rentevio.android.ui.extensions.islandPath
import com.luck.picture.lib.listener.OnResultCallbackListener
import kotlin.jvm.internal.Ref

class EventReceiveGalleryCallback(private val activity: ClubRoomActivity, private val type: Ref.IntRef) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: MutableList<LocalMedia>) {
        // An empty result returns without uploading, and any items after the first are ignored.
        if (result.isEmpty()) {
            return
        }
        val path = result.get(0).islandPath
        activity.uploadBackground(path, type.element)
    }

    override fun onCancel() {
    }
}
