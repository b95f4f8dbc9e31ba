/*
 * Shows a box cell in a virtual-layout list. The cell has a rounded cover image loaded with Glide,
 * a "TV(n)" count label, and a tap that opens FavoriteIslandTvListActivity for the box's user.
 * Data is the serializable model each cell binds to. Every position uses the one inflated layout
 * and view type.
 */
package com.rentevio.android.ui.module.feed.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.user.FavoriteIslandTvListActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import java.io.Serializable

class TvBoxAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<TvBoxAdapter.Data>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_tv_box
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<Data> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_tv_box, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(
        view: View
    ) : BaseViewHolder4VLayout<Data>(view) {

        override fun initViewData(position: Int, data: Data) {

            // The cover and its shadow get the same radius value, so their rounded corners line
            // up.
            itemView.findViewById<ImageView>(R.id.tv_cover)?.radius(10)

            // centerCrop scales the image to fill the cover's bounds and crops whatever extends
            // past them.
            Glide.with(context)
                .load(data.coverUrl)
                .centerCrop()
                .into(itemView.findViewById(R.id.tv_cover))

            itemView.findViewById<View>(R.id.tv_cover_shadow)?.radius(10)

            // For example, a count of 3 shows "TV(3)", and the default 0 shows "TV(0)".
            itemView.findViewById<TextView>(R.id.tv_count)?.text = "TV(${data.count})"

            // The click handler is replaced on every bind, so it always uses the Data bound last.
            // If the user profile or its uid is missing, an empty passportId is passed.
            itemView.click {
                FavoriteIslandTvListActivity.newInstance(
                    context,
                    FavoriteIslandTvListActivity.Params().apply { passportId = data.userProfile?.uid ?: "" }
                )
            }
        }
    }

    /**
     * Mutable model with defaults: userProfile starts null, coverUrl empty and count 0.
     */
    class Data : Serializable {

        var userProfile: UserProfile? = null

        var coverUrl: String? = ""

        var count: Int = 0
    }
}
