/*
 * Creates a TagAdapter on a vlayout grid with 13dp column gaps, 14dp row gaps, 17dp side margins,
 * a 24dp top margin and no bottom margin.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.rentevio.android.ui.module.island.view.internal.usertagsview.TagAdapter
import com.rentevio.android.utils.ScreenUtils

internal object RecommendTagsAdapterFactory : () -> TagAdapter {
    override fun invoke(): TagAdapter {
        // The three columns line up with LoadDataTagsHandler, which pads tag lists to a multiple
        // of three.
        return TagAdapter(GridLayoutHelper(3).apply {
            setHGap(ScreenUtils.dpToPx(13f))
            setVGap(ScreenUtils.dpToPx(14f))
            setMargin(ScreenUtils.dpToPx(17), ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(17), 0)
        })
    }
}
