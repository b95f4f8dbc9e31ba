/*
 * Builds a new EndNoMoreAdapter on a plain vlayout LinearLayoutHelper, with no margins, each time
 * it is invoked.
 */
package com.rentevio.android.ui.module.feed.view

import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.rentevio.android.ui.module.common.EndNoMoreAdapter

internal object EndNoMoreAdapterFactory : () -> EndNoMoreAdapter {
    override fun invoke() = EndNoMoreAdapter(LinearLayoutHelper())
}
