/*
 * Handles taps in the cover list by writing the chosen image's address, width and height into the
 * notice's cover, clearing isResetCover and redrawing the background. select takes a preset
 * image's uri. add opens the gallery after a permission check when the item has no local file or
 * is already selected. Otherwise it reuses that local file and also records it in the adapter's
 * add slot.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.module.club.adapter.CreateClubNoticeCoversAdapter
import com.rentevio.android.utils.PermissionUtils

class CoverItemClickListener(private val activity: CreateClubNoticeActivity) :
    CreateClubNoticeCoversAdapter.OnItemClickListener {
    override fun select(complexImage: ComplexImage) {
        activity.clubNotice.cover.image.url = complexImage.uri
        activity.clubNotice.cover.image.width = complexImage.width
        activity.clubNotice.cover.image.height = complexImage.height
        activity.isResetCover = false
        activity.refreshBackground()
    }

    override fun add(complexImage: ComplexImage) {
        // A null or empty local path, or an already selected add item, both lead to picking a new
        // image instead of applying one.
        if (complexImage.local.isNullOrEmpty() || complexImage.selected) {
            PermissionUtils.galleryPermission(
                activity,
                OpenGalleryAction(activity),
                PermissionUtils.galleryPermissionError(activity)
            )
            return
        }

        activity.clubNotice.cover.image.url = complexImage.local
        activity.clubNotice.cover.image.width = complexImage.width
        activity.clubNotice.cover.image.height = complexImage.height
        activity.isResetCover = false
        // The adapter's add slot gets the same path and size as the cover.
        activity.coversAdapter.setAddCover(
            complexImage.local,
            complexImage.width,
            complexImage.height
        )
        activity.refreshBackground()
    }
}
