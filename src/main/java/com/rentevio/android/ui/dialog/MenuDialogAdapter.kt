/*
 * Binds a list of BottomMenuItem to rows inflated from dialog_bottom_menu_item, setting each row's
 * text, color and click handler. A tap passes the bound item to listener. The listener defaults to
 * a no-op, so taps are ignored until an owner such as MenuDialog assigns one.
 */
package com.rentevio.android.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.dialog.MenuDialog.BottomMenuItem

/**
 * 菜单Adapter
 */
class MenuDialogAdapter : BaseAdapter4RecyclerView<BottomMenuItem>() {

    var listener: (BottomMenuItem) -> Unit = {}
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<BottomMenuItem> {
        val inflater = LayoutInflater.from(parent.context)
        // With attachToRoot set to false, parent supplies only layout params, and RecyclerView
        // attaches the row itself.
        val view = inflater.inflate(R.layout.dialog_bottom_menu_item, parent, false)
        return BottomPopupHolder(view)
    }

    /**
     * The holder is inner so its click handler reads the adapter's listener when tapped, and a
     * later reassignment also applies to existing rows.
     */
    inner class BottomPopupHolder(view: View) : BaseViewHolder4RecyclerView<BottomMenuItem>(view) {
        override fun initViewData(position: Int, data: BottomMenuItem) {
            itemView.findViewById<TextView>(R.id.text)?.text = data.text
            itemView.findViewById<TextView>(R.id.text)?.setTextColor(data.color)
            // The click handler is replaced on every bind, so a recycled row always reports the
            // item it currently shows.
            itemView.setOnClickListener {
                listener(data)
            }
        }
    }
}
