/*
 * Creates a VirtualLayoutManager for the stored context with a recycle offset of 300, building a
 * new manager on each invoke.
 */
package com.rentevio.android.ui.module.feed.view

import android.content.Context
import com.alibaba.android.vlayout.VirtualLayoutManager

internal class VirtualLayoutManagerFactory(private val context: Context) : () -> VirtualLayoutManager {
    override fun invoke(): VirtualLayoutManager {
        return VirtualLayoutManager(context).apply {
            setRecycleOffset(300)
        }
    }
}
