/*
 * Binds each SimpleLocation's name and address into a row of a RecyclerView. It keeps one selected
 * location across the whole list. A tap clears the selected flag on every item, marks the tapped
 * one and passes it to callback.
 */
package com.rentevio.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.model.SimpleLocation
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView

class LocationAdapter : BaseAdapter4RecyclerView<SimpleLocation>() {

    /**
     * Defaults to a no-op, so taps only change selection flags until a caller assigns this.
     */
    var callback: (SimpleLocation) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<SimpleLocation> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_location_selection, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<SimpleLocation>(itemView) {
        override fun initViewData(position: Int, data: SimpleLocation) {
            itemView.findViewById<TextView>(R.id.name)?.text = data.name
            itemView.findViewById<TextView>(R.id.address)?.text = data.address
            itemView.setOnClickListener {
                // Clears every item so that only one stays selected. For example, with item 1
                // selected, tapping item 2 sets item 1 to false and item 2 to true.
                for (i in 0 until (itemCount)) {
                    if (getItem(i).selected) {
                        getItem(i).selected = false
                    }
                }
                data.selected = true
                callback.invoke(data)
            }
        }
    }
}
