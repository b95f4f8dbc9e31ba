/*
 * Supplies the footer row for the list's DelegateAdapter: each item is a String, inflated from
 * view_refresh_footer and shown in its tv_refresh_state text. GeneralListView sets the data to the
 * loading text while more pages may follow and to null otherwise.
 */
package com.rentevio.android.ui.module.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class LoadingMoreAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_loading_more
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_refresh_footer, parent, false))
    }


    /**
     * Every position reports the same fixed type, so all footer holders can replace one another in
     * a shared recycled pool.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<String>(view) {
        // 在绑定的时候才调用
        override fun initViewData(position: Int, data: String) {
            itemView.findViewById<TextView>(R.id.tv_refresh_state)?.run {
                text = data
            }
        }
    }
}
