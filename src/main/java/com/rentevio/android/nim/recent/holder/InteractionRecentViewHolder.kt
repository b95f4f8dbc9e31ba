/*
 * Provides a recent-contact holder whose binding does nothing and whose content is always an empty
 * string, so it never shows a message digest.
 */
package com.rentevio.android.nim.recent.holder

import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter
import com.rentevio.android.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder
import com.netease.nimlib.sdk.msg.model.RecentContact

class InteractionRecentViewHolder(adapter: BaseQuickAdapter<*, *>) :
    RecentViewHolder(adapter) {

    override fun convert(
        holder: BaseViewHolder?,
        data: RecentContact?,
        position: Int,
        isScrolling: Boolean
    ) {

    }

    override fun getContent(recent: RecentContact): String {
        return ""
    }

}
