/*
 * Lists school names as one row type inside a VLayout-based layout, using the given LayoutHelper.
 * Each row shows its name. A tap hands that name to the assigned DataProvider, whose select method
 * decides what the choice does.
 */
package com.rentevio.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class SearchSchoolAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<String>(layoutHelper) {
    abstract class DataProvider {
        abstract fun select(school: String)
    }

    /**
     * While this is null, taps on rows do nothing.
     */
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<String> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_search_school_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every position returns the same constant, so all rows use this one ViewHolder kind.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<String>(itemView) {

        override fun initViewData(position: Int, data: String) {
            itemView.findViewById<TextView>(R.id.tv_school)?.text = data
            itemView.click {
                // Passes the bound string itself, so the receiver gets the exact text the row
                // shows.
                dataProvider?.select(data)
            }
        }
    }

    companion object {
        const val VIEW_TYPE = R.id.activity_search_school_item
    }
}
