/*
 * Binds one list row for a feed whose content was deleted: `initViewData` records the view, fills
 * the creator's avatar and nickname, and wires the clicks. The avatar opens the creator's profile.
 * The remove button appears only when the list belongs to the viewing user, and it passes the feed
 * and position to `dataProvider`, which the host supplies.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class FeedDeletedView constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    private var feed: Feed? = null
    /**
     * -1 means nothing has been bound yet; together with `feed` it decides whether `initViewData`
     * can skip a rebind.
     */
    private var position: Int = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_list_deleted_item, this, true)
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        // Rebinding the same feed at the same position is skipped, so tracking and click listeners
        // are set once per distinct feed and position; equality follows Feed's equals.
        if (this.feed == feed && this.position == position) {
            return
        }
        this.feed = feed
        this.position = position

        // Tracking runs only when the feed or position changes; `params` is not part of the skip
        // check, so a rebind with new params alone changes nothing.
        GrowingIOTrackHelper.feedList(this, feed, params.from)

        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.apply {
            setData(
                feed.creator.info.startColorStr,
                feed.creator.info.endColorStr,
                feed.creator.info.avatarBePng,
                2f
            )
        }

        findViewById<FrameLayout>(R.id.layout_avatar)?.click {
            val context = it.context
            UserActivity.newInstance(context, UserActivity.Params().apply {
                userProfile = feed.creator
                from = params.from
            })
        }

        findViewById<TextView>(R.id.tv_nickname)?.apply {
            val nNickname = feed.creator.info.nickname
            // A null or empty nickname is shown as a single space.
            text = if (nNickname.isNullOrEmpty()) " " else nNickname
        }


        findViewById<TextView>(R.id.btn_remove)?.apply {
            // `== true` treats a null profile or a null flag as not the user's own list, so the
            // button is hidden.
            if (params.userProfile?.isMyself == true) {
                visibility = VISIBLE
                click {
                    // `dataProvider` is read when the click happens, so it can be set after
                    // binding; if it is null the click does nothing.
                    dataProvider?.cancelFavorite(feed, position)
                }
            } else {
                visibility = GONE
                click { }
            }
        }

        // Item clicks do nothing for a deleted feed
        click { }
    }

    /**
     * The host assigns this to handle removal of the row's feed.
     */
    var dataProvider: DataProvider? = null

    abstract class DataProvider {
        abstract fun cancelFavorite(feed: Feed, position: Int)
    }
}
