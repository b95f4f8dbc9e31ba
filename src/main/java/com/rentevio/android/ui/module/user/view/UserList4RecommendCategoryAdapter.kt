/*
 * Shows category titles as single-text rows in a vlayout list, and every position uses the same
 * view type. An empty title hides its text view instead of showing blank text.
 */
package com.rentevio.android.ui.module.user.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class UserList4RecommendCategoryAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<String>(layoutHelper) {
    companion object {
        const val VIEW_TYPE = R.id.view_user_profile_list_category//推荐页面的用户列表分类item
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): BaseViewHolder4VLayout<String> {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.view_user_list_4_recommend_category_item, viewGroup, false
            )
        )
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<String>(itemView) {
        override fun initViewData(position: Int, data: String) {
            itemView?.findViewById<TextView>(R.id.tv_category)?.text = data
            // GONE collapses the label for an empty title so it takes no space. Any non-empty
            // title, including whitespace, is shown.
            itemView?.findViewById<TextView>(R.id.tv_category)?.visibility = if(data.isEmpty()) View.GONE else View.VISIBLE
        }

    }
}
