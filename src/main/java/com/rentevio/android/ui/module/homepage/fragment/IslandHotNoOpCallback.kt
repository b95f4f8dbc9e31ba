/*
 * Island hot callback that ignores every result.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.IslandHot

internal object IslandHotNoOpCallback : (ArrayList<IslandHot>?) -> Unit {

    override fun invoke(p1: ArrayList<IslandHot>?) {
    }
}
