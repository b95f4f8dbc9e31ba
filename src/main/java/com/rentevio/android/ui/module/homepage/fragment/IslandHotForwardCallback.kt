/*
 * Passes an island hot list, null included, unchanged to the wrapped callback.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.IslandHot

internal class IslandHotForwardCallback(
        private val callback: (ArrayList<IslandHot>?) -> Unit
) : (ArrayList<IslandHot>?) -> Unit {

    override fun invoke(p1: ArrayList<IslandHot>?) {
        callback.invoke(p1)
    }
}
