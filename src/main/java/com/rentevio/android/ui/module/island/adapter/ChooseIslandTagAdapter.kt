/*
 * Shows island tags as cards inside a vlayout list and reports the tapped tag. Each card gets the
 * banner image, a solid tag-color strip on the left and a gradient strip on the right. The name
 * carries an activity icon for activity tags, followed by a formatted energy count. All rows use
 * one view type, and clicks are sent to dataProvider.
 */
package com.rentevio.android.ui.module.island.adapter

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.colorIntWithAlpha
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.island.view.ChooseIslandActivityPagerItemView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

class ChooseIslandTagAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Tag>(layoutHelper) {
    companion object {
        /**
         * JvmField exposes this as a plain static field. Every position returns this same id as
         * its view type.
         */
        @JvmField
        val VIEW_TYPE = R.id.view_island
    }

    var dataProvider: DataProvider? = null
    var params: ChooseIslandActivityPagerItemView.Params? = null

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BaseViewHolder4VLayout<Tag> {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_choose_island_tag_item, parent, false)
                .let { ViewHolder(it) }
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(v: View) : BaseViewHolder4VLayout<Tag>(v) {
        override fun initViewData(position: Int, tag: Tag) {
            itemView.findViewById<ConstraintLayout>(R.id.layout_item_content)?.radius(4)
            // The same default drawable is used while loading and when the banner fails to load.
            itemView.findViewById<ImageView>(R.id.iv_tag_banner)?.setImage(tag.getBannerBeResize(),
                    placeholderResId = R.drawable.default_island, errorResId = R.drawable.default_island)
            itemView.findViewById<View>(R.id.view_bg_color_left)?.setBackgroundColor(tag.getColorInt())
            itemView.findViewById<View>(R.id.view_bg_color_right)?.apply {
                background = PaintDrawable().apply {
                    shape = RectShape()
                    shaderFactory = object : ShapeDrawable.ShaderFactory() {
                        // resize gets the drawable's size, so the gradient always spans the
                        // strip's full width. It runs from the full tag color on the left to the
                        // same color at alpha 0.1 on the right.
                        override fun resize(width: Int, height: Int): Shader {
                            return LinearGradient(0.0f, 0.0f, width.toFloat(), 0.0f,
                                    tag.getColorInt(), tag.color.colorIntWithAlpha(0.1F), Shader.TileMode.CLAMP)
                        }
                    }
                }
            }
            // Only activity tags get the " @activity@" marker, and its characters are then covered
            // by an icon. For a tag named "Cats" the text is "Cats @activity@", the index is 5 and
            // the span covers 5 to 15.
            val name = "${tag.name}${if (tag.isActivity()) " @activity@" else ""}"
            val activityKeyIndex = name.indexOf("@activity@")
            val ss = SpannableString(name)
            // For tags that are not activities the index is -1, and the name is shown with no
            // icon.
            if (activityKeyIndex > -1) {
                ResourceUtils.getDrawable(R.drawable.icon_activity).apply {
                    setBounds(0, 0, ScreenUtils.dpToPx(22),
                            ScreenUtils.dpToPx(16))
                }.also {
                    ss.setSpan(CenterAlignImageSpan(it), activityKeyIndex,
                            activityKeyIndex + "@activity@".length, 1)
                }
            }
            itemView.findViewById<TextView>(R.id.name)?.setText(ss, TextView.BufferType.SPANNABLE)
            itemView.findViewById<TextView>(R.id.intro)?.text = "${tag.energy.countFormat()}表态"
            // Only the last row shows the bottom divider. This depends on itemCount at bind time,
            // so adding rows without rebinding the old last row leaves its divider showing.
            itemView.findViewById<View>(R.id.view_split_bottom)?.visibility =
                    if (position == itemCount - 1) View.VISIBLE else View.GONE
            itemView.click {
                // If dataProvider is null, a tap does nothing.
                dataProvider?.onChoose(tag)
            }
        }
    }

    /**
     * A subclass supplies onChoose, which receives the tag of whichever card was tapped.
     */
    abstract class DataProvider {
        abstract fun onChoose(tag: Tag)
    }
}
