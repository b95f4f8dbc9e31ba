/*
 * Shows the icon choices as a single-selection list. Each bound row shows a top divider only at
 * the first position and a bottom divider only at the last. A cover is visible on unselected
 * items. Tapping a row clears selected on all items, marks that row, redraws the whole list and
 * notifies dataProvider. getIcon scans the items in order and returns the first selected icon, or
 * "" when none is selected.
 */
package com.rentevio.android.ui.module.club_space.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click

import java.io.Serializable

class ClubSpaceWordingIconsAdapter :

    BaseAdapter4RecyclerView<ClubSpaceWordingIconsAdapter.Item>() {

    /**
     * A hook that is called after a tap changes the selection. It carries no data, so callers read
     * the result back through getIcon.
     */
    abstract class DataProvider {

        abstract fun select()
    }

    var dataProvider: DataProvider? = null

    class Item : Serializable {

        var icon: String = ""

        var selected = false
    }

    /**
     * Scans items in order and returns the first selected one. Returns "" for an empty list or
     * when nothing is selected.
     */
    fun getIcon(): String {

        for (i in 0 until itemCount) {

            val item = getItem(i)

            if (item.selected) {
                return item.icon
            }
        }

        return ""
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): BaseViewHolder4RecyclerView<Item> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_club_space_wording_icons_item,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Item>(itemView) {

        override fun initViewData(position: Int, data: Item) {

            itemView.findViewById<View>(R.id.view_split_top)?.apply {
                // For example, with six items, position 0 shows the top divider, position 5 shows
                // the bottom one, and positions 1 to 4 show neither.
                visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            itemView.findViewById<View>(R.id.view_split_bottom)?.apply {
                visibility = if (position == itemCount - 1) View.VISIBLE else View.GONE
            }

            itemView.findViewById<TextView>(R.id.tv_icon)?.apply {
                text = data.icon
            }

            itemView.findViewById<View>(R.id.view_cover_shadow)?.apply {
                visibility = if (data.selected) View.GONE else View.VISIBLE
            }

            // The listener is set again on every bind and captures this row's data item.
            itemView.click {

                val adapter = this@ClubSpaceWordingIconsAdapter

                adapter.getData().forEach { item ->

                    item.selected = false
                }

                data.selected = true

                // Refreshes the whole list because the previously selected row, wherever it is,
                // must get its cover back.
                adapter.notifyDataSetChanged()

                adapter.dataProvider?.select()
            }
        }
    }
}
