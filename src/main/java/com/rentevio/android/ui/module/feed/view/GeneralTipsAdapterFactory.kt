/*
 * Creates a GeneralTipsAdapter on a linear layout helper whose only margin is 16dp at the top,
 * converted to pixels on each call.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.island.view.internal.usertagsview.GeneralTipsAdapter
import com.rentevio.android.utils.ScreenUtils

internal object GeneralTipsAdapterFactory : () -> GeneralTipsAdapter {
    override fun invoke(): GeneralTipsAdapter {
        return GeneralTipsAdapter(LinearLayoutHelper().apply {
            setMargin(0, ScreenUtils.dpToPx(16), 0, 0)
        })
    }
}
