/*
 * Renders a feed item's tags as colored chips in a wrapping flow layout and opens the island
 * screen when a chip is tapped. The init block builds the adapter and the tap listener once.
 * initViewData later gives the adapter each bound feed's tags and stores the params that the tap
 * listener reads for its origin value.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.MarqueeTextView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class FeedIslandsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Last bound feed, compared with equals in initViewData so that binding the same data again is
     * skipped.
     */
    private var feed: Feed? = null
    /**
     * Read only when a chip is tapped, so a tap uses the params from the latest bind that was not
     * skipped.
     */
    private var params: FeedListView.Params? = null
    /**
     * Assigned only when the inflated layout contains layout_islands, yet initViewData uses it
     * without a check, so that id must be present.
     */
    private lateinit var islandAdapter: TagAdapter<Tag>


    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_list_linear_item_islands, this, true)
        val islands = findViewById<TagFlowLayout>(R.id.layout_islands)
        if (islands != null) {
            islands.setTagHorizontalPadding(5f)
            islands.setTagVerticalPadding(5f)
            islandAdapter = object : TagAdapter<Tag>() {
                override fun getView(parent: FlowLayout, position: Int, island: Tag): View {
                    // Each chip is inflated with no parent, then given the tag's color as its
                    // background and a "# name" label.
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.view_feed_list_linear_item_islands_item, null)
                    view.isSelected = true
                    view.radius(2)
                    view.setBackgroundColor(island.getColorInt())
                    view.findViewById<MarqueeTextView>(R.id.tv_island_name)?.let { iv ->
                        iv.text = "# ${island.name}"
                        iv.isSelected = true
                    }
                    return view
                }
            }
            islands.adapter = islandAdapter
            islands.setOnTagClickListener { _, position, _ ->
                IslandActivity.newInstance(context, IslandActivity.Params().apply {
                    // The position indexes the adapter's current data, so the tag opened comes
                    // from the most recent setData.
                    tag = islandAdapter.getItem(position)
                    from = this@FeedIslandsView.params?.from ?: ""
                })
                false
            }
        }
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        // An equal feed returns here, and params then keep the value from the earlier bind.
        if (this.feed == feed) {
            return
        }
        this.feed = feed
        this.params = params

        val islands = feed.tags
        islandAdapter.setData(islands)
        // The whole row is collapsed when tags are null or empty, so the item takes no space for
        // them.
        this.visibility = if (islands.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

}
