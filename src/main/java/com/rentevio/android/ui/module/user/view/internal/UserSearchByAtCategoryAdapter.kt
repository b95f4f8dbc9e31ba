/*
 * Shows plain category strings as rows in a VLayout list. Each row inflates one layout and puts
 * the string in its tv_category text view. A fixed resource-id view type keeps these rows apart
 * from other adapters' rows, such as user rows, in the same list.
 */
package com.rentevio.android.ui.module.user.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class UserSearchByAtCategoryAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<String>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.activity_user_search_by_at_category_item
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseViewHolder4VLayout<String> {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.activity_user_search_by_at_category_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return UserSearchByAtCategoryAdapter.VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<String>(itemView) {

        /**
         * The string is shown exactly as given. No formatting or empty check is applied.
         */
        override fun initViewData(position: Int, data: String) {
            itemView.findViewById<TextView>(R.id.tv_category)?.run {
                text = data
            }
        }
    }
}
