/*
 * Feeds a vlayout section that shows an empty state: each row inflates view_notices_empty and
 * passes its EmptyView.Params item to the EmptyView inside that layout.
 */
package com.rentevio.android.ui.module.session.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.common.EmptyView

class NoticesEmptyAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<EmptyView.Params>(layoutHelper) {

    companion object {
        @JvmField
        val VIEW_TYPE = R.id.view_notice_empty
    }

    /**
     * Every position reports the same type, a resource id used as a number, so all rows share one
     * kind of ViewHolder.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<EmptyView.Params> {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_notices_empty, parent, false)
        return ViewHolder(inflate)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<EmptyView.Params>(itemView) {
        override fun initViewData(position: Int, data: EmptyView.Params) {
            // The ?. call skips binding when the inflated layout has no view_empty child.
            itemView.findViewById<EmptyView>(R.id.view_empty)?.show(data)
        }
    }
}
