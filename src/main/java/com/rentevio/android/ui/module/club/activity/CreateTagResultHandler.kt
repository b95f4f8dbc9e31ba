/*
 * Routes a nullable Tag result: a null tag goes to the error callback and a non-null tag to the
 * success callback.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.response.model.Tag

class CreateTagResultHandler(
    private val error: () -> Unit,
    private val success: (Tag) -> Unit
) : Function1<Tag?, Unit> {

    override fun invoke(tag: Tag?) {
        if (tag == null) {
            error()
        } else {
            success(tag)
        }
    }

}
