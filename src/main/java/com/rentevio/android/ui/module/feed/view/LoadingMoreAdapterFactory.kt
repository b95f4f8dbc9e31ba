/*
 * Builds a new LoadingMoreAdapter on a plain vlayout linear helper each time it is invoked.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.common.LoadingMoreAdapter

internal object LoadingMoreAdapterFactory : () -> LoadingMoreAdapter {

    override fun invoke() = LoadingMoreAdapter(LinearLayoutHelper())
}
