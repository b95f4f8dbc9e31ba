/*
 * Recycler adapter for CenterMenuDialog.Item rows. Each bound row shows the item's text, tinted
 * through ResourceUtils with the item's colour. A tap passes the item to the listener property,
 * which does nothing until a caller assigns one.
 */
package com.rentevio.android.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.utils.ResourceUtils

class CenterMenuAdapter : BaseAdapter4RecyclerView<CenterMenuDialog.Item>() {
    var listener: (data: CenterMenuDialog.Item) -> Unit = {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<CenterMenuDialog.Item> {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dialog_center_menu_item, parent, false)
        return BottomPopupHolder(v)
    }

    inner class BottomPopupHolder(itemview: View) : BaseViewHolder4RecyclerView<CenterMenuDialog.Item>(itemview) {
        override fun initViewData(position: Int, data: CenterMenuDialog.Item) {
            itemView.findViewById<TextView>(R.id.text)?.text = data.text
            itemView.findViewById<TextView>(R.id.text)?.setTextColor(ResourceUtils.getColor(data.color))
            // Rebinding replaces the previous click listener, so a recycled row never fires for a
            // stale item.
            itemView.setOnClickListener {
                listener(data)
            }
        }
    }

}
