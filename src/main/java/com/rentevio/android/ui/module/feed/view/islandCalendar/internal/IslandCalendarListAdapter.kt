/*
 * Binds each IslandHot row of the island calendar. The holder logs an exposure event, sizes and
 * loads the icon, and fills the description and a shortened title. It also makes the row log a
 * click and open the row's schema through RouterActivity.
 */
package com.rentevio.android.ui.module.feed.view.islandCalendar.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.IslandHot
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class IslandCalendarListAdapter : BaseAdapter4RecyclerView<IslandHot>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<IslandHot> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_island_calendar_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<IslandHot>(itemView) {
        override fun initViewData(position: Int, data: IslandHot) {

            // 岛历事件运营位的埋点
            GrowingIOTrackHelper.calendarEventExposure(itemView, data.desc)

            // The top divider is hidden only for the first row, so dividers appear only between
            // rows.
            itemView.findViewById<View>(R.id.view_split_top)?.let {
                it.visibility = if (position == 0) View.GONE else View.VISIBLE
            }
            itemView.findViewById<ImageView>(R.id.iv_icon)?.let {
                // A null or empty icon string hides the image, but the sizing and the Glide load
                // below still run on the hidden view.
                it.visibility = if (!data.icon.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_icon)?.let {
                it.layoutParams?.let { layoutParams ->

                    val outParams = layoutParams as LinearLayout.LayoutParams

                    // The icon height is fixed at 16dp, and the width follows the aspect ratio of
                    // icon_width and icon_height.
                    val width = data.icon_width
                    val height = data.icon_height
                    val commonSize = ScreenUtils.dpToPx(16)

                    // If either dimension is zero the ratio can't be used and the division below
                    // would fail, so a 16dp square is used instead.
                    if (width == 0 || height == 0) {
                        outParams.width = commonSize
                        outParams.height = commonSize
                    } else {
                        // Multiplying before dividing keeps integer precision. For example, with a
                        // 40x20 icon and 16dp equal to 48px, the width is 40*48/20 = 96px.
                        outParams.width = width * commonSize / height
                        outParams.height = commonSize
                    }

                    it.layoutParams = outParams
                }
            }
            Glide.with(itemView.findViewById<ImageView>(R.id.iv_icon))
                .load(data.icon)
                .centerCrop()
                .into(itemView.findViewById(R.id.iv_icon))
            itemView.findViewById<TextView>(R.id.tv_content)?.let {
                it.text = data.desc
            }

            // Titles longer than 8 characters keep their first 8 characters plus an ellipsis, so a
            // 10-character title is shown as 9 characters.
            val title = if (data.title.length > 8) {
                data.title.substring(0, 8) + "…"
            } else {
                data.title
            }

            itemView.findViewById<TextView?>(R.id.tv_title)?.let {
                it.text = title
            }

            // A click first logs the event by its description, then routes to data.schema with a
            // fixed source label.
            itemView.click {
                GrowingIOTrackHelper.calendar_event(data.desc)
                RouterActivity.newInstance(itemView.context, data.schema, "岛历事件")
            }
        }
    }
}
