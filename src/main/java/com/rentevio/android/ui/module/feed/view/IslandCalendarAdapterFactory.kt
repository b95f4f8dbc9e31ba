/*
 * Creates an IslandCalendarAdapter on a linear layout helper with margins of 16dp left and right
 * and 5dp top and bottom, converted to pixels on each call.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.feed.view.islandCalendar.IslandCalendarAdapter
import com.rentevio.android.utils.ScreenUtils

internal object IslandCalendarAdapterFactory : () -> IslandCalendarAdapter {
    override fun invoke() = IslandCalendarAdapter(LinearLayoutHelper().apply {
        setMargin(ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(5))
    })
}
