/*
 * Shows the tags picked for a new post as removable chips in a TagFlowLayout, hidden until one is
 * added. add rejects nameless tags and repeated names, and a chip's remove button drops its tag
 * from the shared tagAdapter. onChangeCallback fires only when the list really changes.
 */
package com.rentevio.android.ui.module.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class CreateFeedTagsView constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Assigned in init only when layout_islands is found. Without it, tags or add throw because
     * the property is still uninitialised.
     */
    private lateinit var tagAdapter: TagAdapter<Tag>

    /**
     * Runs after a tag is added or removed. It is a no-op until set.
     */
    var onChangeCallback: () -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.view_create_feed_tags, this, true)

        findViewById<TagFlowLayout>(R.id.layout_islands)?.apply {
            setTagHorizontalPadding(5f)
            setTagVerticalPadding(5f)

            tagAdapter = object : TagAdapter<Tag>() {
                override fun getView(parent: FlowLayout, position: Int, tag: Tag): View {
                    // Both the item and its name view are marked selected, so any state-based
                    // drawables show their selected look.
                    val item = LayoutInflater.from(parent.context).inflate(R.layout.view_create_feed_tags_item, null)
                    item.isSelected = true
                    item.radius(2)
                    item.findViewById<TextView>(R.id.tv_island_name)?.apply {
                        setText("# ${tag.name}")
                        isSelected = true
                    }
                    item.findViewById<ImageView>(R.id.btn_remove)?.apply {
                        // Removes the tag captured for this chip, not one looked up by position.
                        click {
                            tagAdapter.remove(tag)
                            onChangeCallback()
                        }
                    }
                    return item
                }
            }

            adapter = tagAdapter

            //点击事件
            setOnTagClickListener { view, position, parent ->
                false
            }
        }
        // Starts hidden; add shows it once the adapter holds a tag.
        visibility = View.GONE
    }


    //获取所有选中的Tag
    val tags: ArrayList<Tag> get() {
        // Copies into a fresh list, so callers can change it without altering the adapter's data.
        val result: ArrayList<Tag> = arrayListOf()
        result.addAll(tagAdapter.data)
        return result
    }

    /**
     * 添加Tag
     * @param tag
     */
    fun add(tag: Tag) {

        // Null or empty names return before any change, so no callback fires and visibility stays
        // as it was.
        if (tag.name.isNullOrEmpty()) return

        var islandIsExists = false
        // Matches on name alone. Adding a second Tag named "cats" keeps the first and fires no
        // callback.
        for (index in 0 until tagAdapter.count) {
            val island = tagAdapter.getItem(index)
            if (island.name == tag.name) {
                islandIsExists = true
                break
            }
        }
        if (!islandIsExists) {
            tagAdapter.add(tag)
            onChangeCallback()
        }
        // Recomputed on every call that passes the name check, duplicates included.
        visibility = if (tagAdapter.count == 0) View.GONE else View.VISIBLE
    }



}
