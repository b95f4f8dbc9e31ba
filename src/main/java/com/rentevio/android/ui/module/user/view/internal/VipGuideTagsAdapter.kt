/*
 * Binds Tag items in a RecyclerView, one inflated cell per tag. Each bind sets the banner image,
 * the coloured name strip with scrolling text, and the activity badge. Tags with a null or empty
 * id become INVISIBLE rather than GONE, so the cell still takes up its slot in the layout.
 */
package com.rentevio.android.ui.module.user.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ColorUtils

class VipGuideTagsAdapter: BaseAdapter4RecyclerView<Tag>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<Tag> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_vip_guide_tags_item, parent, false))
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Tag>(itemView) {

        override fun initViewData(position: Int, tag: Tag) {
            // INVISIBLE keeps the cell's size, so the cells after it stay where they are.
            itemView.visibility = if (tag.id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

            itemView.findViewById<FixedRatioFrameLayout>(R.id.layout_island_banner)?.run {
                radius(8)
            }
            // default_island is shown both while the banner loads and when loading fails, so a
            // cell is never left without an image.
            itemView.findViewById<ImageView>(R.id.tv_island_banner)?.setImage(
                tag.banner,
                placeholderResId = R.drawable.default_island,
                errorResId = R.drawable.default_island
            )
            itemView.findViewById<MarqueeTextView>(R.id.tv_island_name)?.run {
                // The name strip is coloured from the tag's own colour value, converted by
                // ColorUtils.
                setBackgroundColor(ColorUtils.intToColorIntWithAlpha80(tag.color))
                // The name is set through showMarqueeText, so a long name scrolls instead of being
                // cut off.
                showMarqueeText(tag.name)
            }
            itemView.findViewById<ImageView>(R.id.iv_activity)?.run {
                // The activity badge shows only when isActivity is true. GONE removes it from the
                // layout.
                visibility = if (tag.isActivity) View.VISIBLE else View.GONE
            }

            itemView.click {  }
        }
    }
}
