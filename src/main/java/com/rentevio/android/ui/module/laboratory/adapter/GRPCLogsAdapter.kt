/*
 * Shows each log line as one text row in a vlayout-based list. Every position reports the same
 * view type, so all rows are built as the inner ViewHolder. A double tap on a row copies that
 * row's text to the clipboard and shows a toast, while a single tap does nothing.
 */
package com.rentevio.android.ui.module.laboratory.adapter

import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.utils.ClickListener
import com.rentevio.android.utils.ToastUtil

class GRPCLogsAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        /**
         * Returned for every position, so onCreateViewHolder always inflates the same item layout.
         */
        const val VIEW_TYPE = R.id.view_grpc_logs_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_grpc_logs_item, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<String>(itemView) {
        override fun initViewData(position: Int, data: String) {
            // If the inflated layout has no tv_log view, the text is skipped instead of throwing.
            itemView.findViewById<TextView>(R.id.tv_log)?.text = data
            // Each bind sets a new listener on the recycled holder, so a double tap copies the
            // row's current data and not an earlier one.
            itemView.setOnClickListener(object : ClickListener() {
                override fun onSingleClick(v: View) {}
                override fun onDoubleClick(v: View) {
                    val cmb = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.text = data
                    ToastUtil.toast("已复制到粘贴板")
                }
            })
        }
    }

}
