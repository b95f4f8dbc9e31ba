/*
 * Copies the id of the returned tag onto the local tag, then calls the activity's submit.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.Tag

class SubmitTagCallback(
    private val tag: Tag,
    private val activity: CreateClubNoticeActivity
) : Function1<Tag, Unit> {
    override fun invoke(data: Tag) {
        tag.id = data.id
        activity.submit()
    }
}
