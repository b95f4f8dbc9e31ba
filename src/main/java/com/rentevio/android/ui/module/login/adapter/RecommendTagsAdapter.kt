/*
 * Lists recommended tag groups, each with a colored title and a flow of tag chips that the user
 * toggles on and off. Each chip's selected flag lives on its Tag object. Tapping a chip flips the
 * flag, redraws the group's chips and calls dataProvider.click, and getSelectedTags later reads
 * the flags back across every group.
 */
package com.rentevio.android.ui.module.login.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.RecommendRegisterTag
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.utils.ResourceUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class RecommendTagsAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<RecommendRegisterTag>(layoutHelper) {

    var dataProvider: DataProvider? = null

    /**
     * Walks the groups in order and then each group's tags, so the result follows display order;
     * it is empty when nothing is selected.
     */
    fun getSelectedTags() = arrayListOf<Tag>().also { lst ->
        data.forEach {
            it.tags.forEach { tag ->
                if (tag.selected) {
                    lst += tag
                }
            }
        }
    }

    /**
     * Every row has the same view type, and a resource id serves as the constant.
     */
    override fun getItemViewType(position: Int) = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<RecommendRegisterTag> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.activity_recommend_tags_item,
                parent,
                false
            )
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<RecommendRegisterTag>(itemView) {

        override fun initViewData(position: Int, registerTag: RecommendRegisterTag) {
            itemView.radius(8)
            itemView.findViewById<TextView>(R.id.tv_name)?.let {
                it.text = registerTag.name
            }
            itemView.findViewById<TextView>(R.id.tv_name)?.let {
                // The group color is stored without a leading hash; Color.parseColor throws
                // IllegalArgumentException for text that is not a valid color.
                it.setTextColor(Color.parseColor("#${registerTag.color}"))
            }
            itemView.findViewById<TagFlowLayout>(R.id.view_tags)?.let { tagFLayout ->
                val tagAdapter = object : TagAdapter<Tag>() {
                    override fun getView(parent: FlowLayout?, position: Int, tag: Tag): View {
                        return LayoutInflater.from(tagFLayout.context).inflate(
                            R.layout.activity_recommend_tags_tag_item,
                            parent,
                            false
                        ).apply {
                            radius(16)
                            findViewById<TextView>(R.id.tv_tag_name)?.let {
                                it.text = "${tag.icon}${tag.name}"
                            }
                            findViewById<TextView>(R.id.tv_tag_name)?.setTextColor(ResourceUtils.getColor(if(tag.selected) R.color.black else R.color.white_70))
                            setBackgroundColor(ResourceUtils.getColor(if(tag.selected) R.color._1FFF91 else R.color.black))
                        }
                    }
                }
                tagFLayout.adapter = tagAdapter
                tagFLayout.setTagHorizontalPadding(8f)
                tagFLayout.setTagVerticalPadding(8f)
                // Toggling mutates the shared Tag, so getSelectedTags sees the change at once;
                // notifyDataChanged rebuilds the chips with the new colors before the provider is
                // told.
                tagFLayout.setOnTagClickListener { _, position, _ ->
                    (tagAdapter.getItem(position)).apply {
                        selected = !selected
                    }
                    tagAdapter.notifyDataChanged()
                    dataProvider?.click()
                    false
                }
                tagAdapter.setData(registerTag.tags)
            }
        }
    }

    /**
     * Callback for the hosting screen, called after every toggle with no arguments, so the host
     * must query getSelectedTags for the current state.
     */
    abstract class DataProvider {
        abstract fun click()
    }

    companion object {
        const val VIEW_TYPE = R.id.view_default_item
    }
}
