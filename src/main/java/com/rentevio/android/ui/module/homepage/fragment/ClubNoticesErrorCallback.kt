/*
 * Turns any club notices request failure into a null result, so the callback handles it like an
 * empty response.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubNotices

internal class ClubNoticesErrorCallback(private val callback: (notices: ClubNotices?) -> Unit) :
    (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        callback(null)
    }
}
