/*
 * Shows selectable colour swatches, each Item holding a list of colours drawn by a ColorfulCircle
 * and a selected flag that shows an overlay. A tap clears the flag on every item, sets it on the
 * tapped item, reports the position and item to the listener, and then rebinds the whole list.
 * After a tap exactly one item is selected, but the flags passed in with the initial data are
 * shown as given.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.isVisible

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.view.widget.ColorfulCircle
import com.rentevio.android.ui.extensions.click

/**
 * 刷新 item,selected = true/false;
 */
class UserBackgroundColorAdapter : BaseAdapter4RecyclerView<UserBackgroundColorAdapter.Item>() {
    /**
     * Set through setOnItemClickListener. While it is null, taps still move the selection but
     * nothing is reported.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): BaseViewHolder4RecyclerView<Item> = ViewHolder(
        LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.activity_user_background_color_item, viewGroup, false)
    )

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun color(
            position: Int,
            data: Item
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Item>(itemView) {
        /**
         * Holds the item from the latest bind so the click handler changes the item currently
         * shown, not an earlier one.
         */
        private lateinit var color: Item
        override fun initViewData(position: Int, data: Item) {
            color = data

            itemView.findViewById<ColorfulCircle>(R.id.ccCircle)?.apply {
                // The qualified name is needed because inside apply a bare color would mean the
                // ColorfulCircle's own property.
                color = this@ViewHolder.color.colors
            }
            itemView.findViewById<FrameLayout>(R.id.layout_selected)?.apply {
                isVisible = color.selected
            }
            // The callback runs before the refresh, so the listener already sees the new
            // selection. The position is the one captured at bind time.
            itemView.click {
                for (index in 0 until itemCount) {
                    getItem(index).selected = false
                }
                color.selected = true
                onItemClickListener?.color(position, color)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The colour list is handed straight to the circle view.
     */
    class Item constructor(var colors: ArrayList<Int>) {
        var selected = false
    }
}
