/*
 * Binds searched Tag results into rows of a vlayout list, all sharing one view type and one row
 * layout. A tag whose id is null or empty shows an add marker and a fixed prompt. Any other tag
 * hides the marker and shows its formatted energy count with a label. Tapping a row passes the tag
 * to dataProvider.select, unless the tag is blocked, in which case a toast is shown instead.
 */
package com.rentevio.android.ui.module.island.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.utils.ToastUtil

class IslandSearchTagAdapter constructor(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Tag>(layoutHelper) {
    /**
     * The host implements select to act on a chosen tag. With no provider set, taps on unblocked
     * tags do nothing.
     */
    abstract class DataProvider {
        abstract fun select(tag: Tag)
    }

    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Tag> {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_searchisland, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // Every position returns the same id-resource value, so all rows use the one holder built
        // in onCreateViewHolder.
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<Tag>(itemView) {
        override fun initViewData(position: Int, tag: Tag) {
            itemView.findViewById<TextView>(R.id.name)?.text = tag.name

            // The lambda gets true when tag.id is null or empty.
            tag.id.isNullOrEmpty().let { id ->
                if (id) {
                    itemView.findViewById<FrameLayout>(R.id.add)?.visibility = View.VISIBLE

                    itemView.findViewById<TextView>(R.id.intro)?.text = "发现了一座无人岛，轻触探索"
                } else {
                    // Both branches set the marker and the intro, so a recycled row never keeps
                    // the previous tag's values.
                    itemView.findViewById<FrameLayout>(R.id.add)?.visibility = View.GONE

                    itemView.findViewById<TextView>(R.id.intro)?.text = "${tag.energy.countFormat()}表态"
                }
            }
            // The handler is set again on each bind and captures this tag, so a recycled row acts
            // on its current item.
            itemView.click {
                // The blocked check comes first, so a blocked tag never reaches select, even when
                // its id is missing.
                if (tag.block) {
                    ToastUtil.toast("你已屏蔽该岛")

                    return@click
                }
                dataProvider?.select(tag)
            }
        }

    }

    companion object {
        @JvmField
        val VIEW_TYPE = R.id.view_default_item
    }
}
