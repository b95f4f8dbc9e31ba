/*
 * Lists the tab titles for the island chooser and makes exactly one of them the selected tab. Each
 * row's text color, background and current-tab marker follow the tab's selected flag. A click
 * moves the selection to that row, rebinds the whole list and reports the position to
 * onClickListener.
 */
package com.rentevio.android.ui.module.island.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.island.activity.IslandChooseActivity
import com.rentevio.android.utils.ResourceUtils

class ChooseIslandPagerTitleAdapter : BaseAdapter4RecyclerView<IslandChooseActivity.Tab>() {
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BaseViewHolder4RecyclerView<IslandChooseActivity.Tab> {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_choose_island_title_item, parent, false)
                .let { ViewHolder(it) }
    }

    inner class ViewHolder(v: View) : BaseViewHolder4RecyclerView<IslandChooseActivity.Tab>(v) {
        override fun initViewData(position: Int, data: IslandChooseActivity.Tab) {
            // Binding reads everything from data.selected, so the look of a row changes only after
            // the flag is changed and the row is bound again.
            itemView.findViewById<TextView>(R.id.tv_name)?.text = data.tagCategory.name
            itemView.findViewById<TextView>(R.id.tv_name)
                    ?.setTextColor(ResourceUtils.getColor(if (data.selected) R.color._1FFF91 else R.color._707070))
            itemView.findViewById<TextView>(R.id.tv_name)
                    ?.setBackgroundColor(ResourceUtils.getColor(if (data.selected) R.color.white_5 else R.color.transparent))
            itemView.findViewById<View>(R.id.view_current)?.visibility =
                    if (data.selected) View.VISIBLE else View.GONE

            itemView.click {
                // Every item is cleared before the tapped one is set, so at most one tab stays
                // selected even if several were flagged before.
                for (index in 0 until itemCount) {
                    getItem(index).selected = false
                }
                data.selected = true
                // A full rebind is needed because the row that was selected before also has to
                // redraw as unselected.
                notifyDataSetChanged()
                // The reported position is the one captured when this row was last bound. The
                // listener runs after the selection has already moved.
                onClickListener?.onClick(position)
            }
        }
    }
}
