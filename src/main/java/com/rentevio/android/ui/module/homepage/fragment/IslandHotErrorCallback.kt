/*
 * Turns any failure of an island hot request into a null result on the wrapped callback. The
 * Throwable itself is dropped.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.IslandHot

internal class IslandHotErrorCallback(
        private val callback: (ArrayList<IslandHot>?) -> Unit
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        callback.invoke(null)
    }
}
