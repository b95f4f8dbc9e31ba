/*
 * Tags each recommended notice with params.from plus "-摘要", e.g. "home" becomes "home-摘要", then
 * passes the result on; null input goes through untouched.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.http.response.model.ClubRecommendNotices
import com.rentevio.android.ui.module.club.view.ClubRoomListView

internal class ClubRecommendNoticesSourceCallback(
    private val callback: (ClubRecommendNotices?) -> Unit,
    private val params: ClubRoomListView.Params
) : (ClubRecommendNotices?) -> Unit {
    override fun invoke(notices: ClubRecommendNotices?) {
        notices?.notices?.forEach {
            it.from4GIO = "${params.from}-摘要"
        }
        callback(notices)
    }
}
