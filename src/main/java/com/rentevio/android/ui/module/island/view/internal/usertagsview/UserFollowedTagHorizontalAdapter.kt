/*
 * Feeds a horizontal RecyclerView of followed tags, where each TagItem is either a real tag or a
 * trailing "more" entry. getItemViewType maps "more" items to view type 1 and everything else to
 * 0, onCreateViewHolder inflates the matching layout, and the chosen holder binds the item. Tag
 * cells show the banner, the name over a tinted strip and an activity marker, and open
 * IslandActivity on click. The "more" cell opens FollowedTagsActivity instead.
 */
package com.rentevio.android.ui.module.island.view.internal.usertagsview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.island.activity.FollowedTagsActivity
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.rentevio.android.utils.ColorUtils
import java.io.Serializable

class UserFollowedTagHorizontalAdapter : BaseAdapter4RecyclerView<UserFollowedTagHorizontalAdapter.TagItem>() {

    /**
     * Serializable list entry whose kind is set only through the string type field.
     */
    class TagItem : Serializable {

        companion object {
            const val TYPE_TAG = "tag"
            const val TYPE_MORE = "more"
        }

        /**
         * Starts empty, so a new TagItem is neither a tag nor a "more" entry until type is set to
         * one of the constants.
         */
        var type: String = ""

        fun isTag(): Boolean {
            return type == TYPE_TAG
        }

        fun isMore(): Boolean {
            return type == TYPE_MORE
        }

        var tag: Tag? = null

    }

    /**
     * Only "more" items get type 1; any other type value, including an unset empty one, falls to 0
     * and is drawn as a tag cell.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            getItem(position).isMore() -> 1
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<TagItem> {

        return when (viewType) {

            // Type 1 here must stay in step with the value returned by getItemViewType for "more"
            // items.
            1 -> MoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_user_followed_tag_horizontal_list_more_item, parent, false))

            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_user_followed_tag_horizontal_list_item, parent, false))

        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<TagItem>(itemView) {

        override fun initViewData(position: Int, tagItem: TagItem) {

            // 首个 item 显示顶部 split，最后一个 item 显示底部 split
            itemView.findViewById<View>(R.id.view_user_followed_tag_split_top)?.visibility = when (position == 0) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            // itemCount includes a trailing "more" entry, so a tag cell followed by one never
            // shows the bottom split.
            itemView.findViewById<View>(R.id.view_user_followed_tag_split_bottom)?.visibility = when (position + 1 == itemCount) {
                true -> View.VISIBLE
                else -> View.GONE
            }

            // Rounding is applied before the null-tag check, so the banner frame is rounded even
            // when binding stops early.
            itemView.findViewById<FrameLayout>(R.id.layout_island_banner)?.radius(8)

            // Without a tag, binding ends here and the banner, name, marker and click handler are
            // not set in this call.
            val tag = tagItem.tag ?: return

            itemView.findViewById<ImageView>(R.id.tv_island_banner)?.apply {
                setImage(url = tag.banner, placeholderResId = R.drawable.default_island, errorResId = R.drawable.default_island)
            }
            itemView.findViewById<MarqueeTextView>(R.id.tv_island_name)?.apply {
                setBackgroundColor(ColorUtils.intToColorIntWithAlpha80(tag.color))
                showMarqueeText(tag.name)
            }
            itemView.findViewById<ImageView>(R.id.iv_activity)?.visibility = when {
                tag.isActivity() -> View.VISIBLE
                else -> View.GONE
            }

            // The transition params are built from the banner ImageView, then the image URL, tag
            // and source are overwritten with this tag's values.
            itemView.click {
                IslandActivity.newInstance(it.context,
                    IslandActivity.Params.genByView(view = itemView.findViewById<ImageView>(R.id.tv_island_banner)).apply {
                        this.imageUrl = tag.banner
                        this.tag = tag
                        from = tag.from4GIO
                    }
                )
            }

        }

    }

    inner class MoreViewHolder(itemView: View) : BaseViewHolder4RecyclerView<TagItem>(itemView) {

        override fun initViewData(position: Int, tagItem: TagItem) {

            // The "more" cell ignores its item and position, and only opens the full followed-tags
            // screen.
            itemView.click {
                FollowedTagsActivity.newInstance(it.context)
            }

        }

    }

}
