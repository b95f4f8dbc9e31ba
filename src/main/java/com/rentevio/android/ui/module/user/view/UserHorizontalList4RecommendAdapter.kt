/*
 * A vlayout adapter whose single data item is a whole list of recommended profiles, bound into one
 * horizontal list view. showData arms a one-shot scroll-to-start flag that the next bind consumes.
 * dataProvider is copied into a view only when its holder is created, so it has to be set before
 * then.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout

class UserHorizontalList4RecommendAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<ArrayList<UserProfile>>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_user_profile_horizontal_list
    }

    var dataProvider: UserHorizontalList4RecommendView.DataProvider? = null
    /**
     * Set by showData and cleared after the next bind, so only newly shown data resets the scroll
     * position, not every rebind.
     */
    private var isScrollToFirst = false

    fun showData(userProfiles: ArrayList<UserProfile>?) {
        isScrollToFirst = true
        // An empty list is passed on as null, the same as no list at all.
        setSingleData(if (userProfiles.isNullOrEmpty()) null else userProfiles)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<ArrayList<UserProfile>> {
        return ViewHolder(
            UserHorizontalList4RecommendView(viewGroup.context).also {
                it.dataProvider = dataProvider
            }
        )
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) :
        BaseViewHolder4VLayout<ArrayList<UserProfile>>(itemView) {

        override fun initViewData(position: Int, data: ArrayList<UserProfile>) {
            (itemView as? UserHorizontalList4RecommendView)?.run {
                setData(data, isScrollToFirst)
                isScrollToFirst = false
            }
        }

        fun refreshPart(uid: String) {
            // For each profile whose uid matches, the view's follow state is updated from that
            // profile's visitor.isFollowed.
            this.data?.forEach {
                val view = itemView
                if (it.uid == uid && view is UserHorizontalList4RecommendView) {
                    view.refreshUserFollow(uid, it.visitor.isFollowed)
                }
            }
        }
    }
}
