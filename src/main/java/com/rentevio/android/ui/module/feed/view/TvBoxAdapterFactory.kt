/*
 * Builds a new TvBoxAdapter on a plain vlayout linear helper, with no margins, each time it is
 * invoked.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.feed.view.internal.TvBoxAdapter

internal object TvBoxAdapterFactory : () -> TvBoxAdapter {
    override fun invoke(): TvBoxAdapter {
        return TvBoxAdapter(LinearLayoutHelper())
    }
}
