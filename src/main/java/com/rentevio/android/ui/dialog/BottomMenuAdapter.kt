/*
 * Recycler adapter that inflates one row per BottomMenuItem, showing its text in its colour
 * resource. A tap on a row passes the item to the adapter-wide listener. The listener does nothing
 * by default; BottomMenuDialog replaces it so a tap runs the item's action and closes the menu.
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

class BottomMenuAdapter : BaseAdapter4RecyclerView<BottomMenuDialog.BottomMenuItem>() {
    var listener: (data: BottomMenuDialog.BottomMenuItem) -> Unit = {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<BottomMenuDialog.BottomMenuItem> {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.dialog_bottom_menu_item, parent, false)
        return BottomPopupHolder(v)
    }

    inner class BottomPopupHolder(itemview: View) : BaseViewHolder4RecyclerView<BottomMenuDialog.BottomMenuItem>(itemview) {
        override fun initViewData(position: Int, data: BottomMenuDialog.BottomMenuItem) {
            itemView.findViewById<TextView>(R.id.text)?.text = data.text
            itemView.findViewById<TextView>(R.id.text)?.setTextColor(ResourceUtils.getColor(data.color))
            // The click listener is reset on each bind, so a recycled row always reports its
            // current item.
            itemView.setOnClickListener {
                listener(data)
            }
        }
    }

}
