/*
 * Renders each TagCategory as one row showing the category name above a horizontal nested list of
 * its tags, laid out by the vlayout LayoutHelper passed in. On a row's first bind its
 * RecyclerView4App gets a horizontal LinearLayoutManager and a TagsAdapter. Later binds of that
 * recycled row reuse the same TagsAdapter and only replace its data. Each tag cell draws a banner
 * image, a coloured marquee name, an activity badge and position-based separators. Tapping a cell
 * opens IslandActivity with parameters built from the banner view and the tag.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.TagCategory
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ColorUtils

class HomePageMineTagsAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<TagCategory>(layoutHelper) {

    companion object {
        /**
         * 默认的视图类型
         */
        const val VIEW_TYPE = R.id.view_default_item
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<TagCategory> =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_mine_tags_item, parent, false)
        )

    /**
     * Every position reports the same type, so all rows go through the single holder created in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<TagCategory>(itemView) {
        override fun initViewData(position: Int, tagCategory: TagCategory) {
            itemView.findViewById<TextView>(R.id.tv_name)?.apply {
                text = tagCategory.name
            }

            // If the list already has an adapter it is reused, so the layout manager is only set
            // once per row. The safe cast means setData is skipped when some other adapter type is
            // attached.
            itemView.findViewById<RecyclerView4App>(R.id.recycler_view_tags)?.run {
                ((adapter ?: run {
                    val layoutManager = LinearLayoutManager(context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    this.layoutManager = layoutManager

                    TagsAdapter().apply {
                        adapter = this
                    }
                }) as? TagsAdapter)?.apply {
                    // Replacing the tags on every bind keeps a recycled row from showing the
                    // previous category's tags.
                    setData(tagCategory.tags)
                }
            }
        }

        /**
         * One instance lives on each category row's nested list and is kept across rebinds of that
         * row.
         */
        inner class TagsAdapter : BaseAdapter4RecyclerView<Tag>() {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder4RecyclerView<Tag> = TagViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_mine_tags_item_tag_item, parent, false)
            )

            inner class TagViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Tag>(itemView) {
                override fun initViewData(position: Int, tag: Tag) {
                    // Together the three separators give: top only on the first cell, middle on
                    // all but the last, bottom only on the last. With 3 tags, position 0 shows top
                    // and middle, 1 shows middle, 2 shows bottom; a single tag shows top and
                    // bottom with no middle.
                    itemView.findViewById<View>(R.id.view_split_top)?.apply {
                        isVisible = position == 0
                    }
                    itemView.findViewById<View>(R.id.view_split_middle)?.apply {
                        // itemCount is this nested adapter's tag count at bind time.
                        isVisible = position + 1 != itemCount
                    }
                    itemView.findViewById<View>(R.id.view_split_bottom)?.apply {
                        isVisible = position + 1 == itemCount
                    }
                    itemView.findViewById<FrameLayout>(R.id.layout_island_banner)?.apply {
                        radius(8)
                    }
                    itemView.findViewById<ImageView>(R.id.tv_island_banner)?.apply {
                        // The same drawable is used while loading and on failure, so a missing or
                        // broken banner looks the same as one still loading.
                        setImage(
                            url = tag.banner,
                            errorResId = R.drawable.default_island,
                            placeholderResId = R.drawable.default_island
                        )
                    }
                    itemView.findViewById<MarqueeTextView>(R.id.tv_island_name)?.apply {
                        // 背景颜色;
                        setBackgroundColor(ColorUtils.intToColorIntWithAlpha80(tag.color))
                        // 标签名称;
                        showMarqueeText(tag.name)
                    }
                    itemView.findViewById<ImageView>(R.id.iv_activity)?.apply {
                        isVisible = tag.isActivity
                    }
                    // The banner ImageView is looked up again inside the click, and the image URL,
                    // tag and tracking source are set after genByView has built the parameters.
                    itemView.click {
                        IslandActivity.newInstance(
                            it.context,
                            IslandActivity.Params.genByView(
                                itemView.findViewById<ImageView>(R.id.tv_island_banner)
                            ).apply {
                                imageUrl = tag.banner
                                this.tag = tag
                                from = tag.from4GIO
                            }
                        )
                    }
                }
            }
        }
    }
}
