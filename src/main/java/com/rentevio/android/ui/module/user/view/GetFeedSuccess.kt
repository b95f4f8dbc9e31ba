/*
 * Forwards the fetched Feed, which may be null, to the callback unchanged.
 */
package com.rentevio.android.ui.module.user.view

import com.rentevio.android.http.response.model.Feed

class GetFeedSuccess(private val callback: (Feed?) -> Unit): (Feed?) -> Unit {

    override fun invoke(p1: Feed?) {
        callback(p1)
    }
}
