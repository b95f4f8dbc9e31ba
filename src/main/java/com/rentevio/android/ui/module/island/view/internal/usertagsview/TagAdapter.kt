/*
 * Adapter for a vlayout section of island tag cards. Each Tag is bound to a rounded banner image,
 * a name strip whose background is derived from the tag's color, and an activity badge, and
 * tapping the card opens IslandActivity for that tag. The view holder re-sets every view on each
 * bind, so a recycled holder does not keep the previous tag's visibility, image, text or badge
 * state.
 */
package com.rentevio.android.ui.module.island.view.internal.usertagsview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ColorUtils

class TagAdapter constructor(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<Tag>(layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_island
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Tag> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_user_tags_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Tag>(view) {

        override fun initViewData(position: Int, tag: Tag) {
            // INVISIBLE rather than GONE keeps the cell's space, so a tag with a null or empty id
            // acts as a blank placeholder in the layout.
            itemView.visibility = if (tag.id.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

            itemView.findViewById<FixedRatioFrameLayout>(R.id.layout_island_banner)
                ?.radius(8)

            itemView.findViewById<ImageView>(R.id.tv_island_banner)
                ?.let {
                    // The default island drawable serves as both the loading placeholder and the
                    // error image.
                    it.setImage(
                        url = tag.banner,
                        placeholderResId = R.drawable.default_island,
                        errorResId = R.drawable.default_island
                    )
                }

            itemView.findViewById<MarqueeTextView>(R.id.tv_island_name)
                ?.let {
                    it.setBackgroundColor(ColorUtils.intToColorIntWithAlpha80(tag.color))
                    it.showMarqueeText(tag.name)
                }

            // 是否活动岛标签
            itemView.findViewById<ImageView>(R.id.iv_activity)
                ?.let {
                    // The badge is shown only for tags whose isActivity() returns true, and it is
                    // hidden with GONE otherwise.
                    it.visibility = if (!tag.isActivity()) View.GONE else View.VISIBLE
                }

            // The params are built from the banner ImageView and then filled with the tag's banner
            // URL, the tag itself and its from4GIO value before the activity is started.
            itemView.click {
                IslandActivity.newInstance(
                    context = it.context,
                    params = IslandActivity.Params.genByView(itemView.findViewById<ImageView>(R.id.tv_island_banner)).apply {
                        imageUrl = tag.banner
                        this.tag = tag
                        from = tag.from4GIO
                    }
                )
            }
        }
    }
}
