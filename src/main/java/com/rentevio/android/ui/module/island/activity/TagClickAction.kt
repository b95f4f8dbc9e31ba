package com.rentevio.android.ui.module.island.activity

import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils

/**
 * Shared as a tag-click callback; a null tag does nothing.
 */
internal class TagClickAction(private val activity: IslandActivity) : (Tag?) -> Unit {
    override fun invoke(t: Tag?) {
        if (t == null) return
        // Reads the activity's own tag rather than the checked one, so a blocked island only
        // shows a toast and never opens the composer.
        val tag = activity.currentTag()
        if (tag.block) {
            activity.toast("你已屏蔽该岛")
        } else {
            CreateFeedUtils.gotoCreateFeed(activity, tag, "岛详情")
        }
    }
}
