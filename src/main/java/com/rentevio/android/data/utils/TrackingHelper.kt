/*
 * Sends user analytics to the backend through short-lived presenters. One path reports device and
 * location metadata; the other reports single actions on feeds, clubs, users and pages. The action
 * helpers drop null subjects and build params with a fixed action string before calling
 * trackingUserActive. feedRead adds a visibility test over the item view and its ancestors before
 * it reports a feed item as read. A specific API error from an action report triggers a new
 * metadata report.
 */
package com.rentevio.android.data.utils

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.TrackingUserActiveParams
import com.rentevio.android.http.request.gateway.TrackingUserMetaParams
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.mvp.TrackingUserActivePresenter
import com.rentevio.android.ui.mvp.TrackingUserMetaPresenter
import com.rentevio.android.utils.DeviceUtils
import org.greenrobot.eventbus.EventBus

object TrackingHelper {

    /**
     * Holds the presenter of the metadata call in progress, so a new call can detach the previous
     * one first. The finish callback sets it back to null.
     */
    private var trackingUserMetaPresenter: TrackingUserMetaPresenter? = null

    fun trackingUserMeta(
        params: TrackingUserMetaParams? = null,
        success: () -> Unit = {},
        finish: () -> Unit = {},
    ) {
        // Without params, defaults from TrackingUserMetaParams.gen() are used and the call is
        // repeated from the location callback. The request therefore goes out only after the
        // location lookup returns, whether or not it found a location.
        if (null == params) {
            val innerParams = TrackingUserMetaParams.gen()
            DeviceUtils.getLocation {
                // Location fields are copied only when a city is present. Coordinates are joined
                // as longitude then latitude, so longitude 121.5 and latitude 31.2 give
                // "121.5,31.2".
                if (it != null && !it.city.isNullOrEmpty()) {
                    innerParams.country = it.country
                    innerParams.province = it.province
                    innerParams.city = it.city
                    innerParams.coordinates = "" + it.longitude + "," + it.latitude
                }
                trackingUserMeta(innerParams, success, finish)
            }
            return
        }

        trackingUserMetaPresenter?.detachView()
        trackingUserMetaPresenter = TrackingUserMetaPresenter()
        trackingUserMetaPresenter?.trackingUserMeta(params, {
            success()
            return@trackingUserMeta
        }, finish = {
            trackingUserMetaPresenter?.detachView()
            trackingUserMetaPresenter = null
            finish()
        })
    }

    /**
     * Each feed action helper ignores a null feed and sends the feed id, a fixed action name and
     * from4Tracking.
     */
    fun feedClick(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "click", feed.from4Tracking))
    }

    fun checkViewVisibility(view: View): Boolean {
        // The ancestor check runs first; only if it passes is the visible rect measured against
        // the view's own measured size.
        return if (viewVisibilityInParents(view)) {
            val rect = Rect()
            view.getLocalVisibleRect(rect)
            // At least 80% of the measured size must be visible. For example, a 100x200 view needs
            // width*height of the visible rect to reach 16000.
            val area = view.measuredHeight * view.measuredWidth * 0.8f
            rect.width() * rect.height() >= area
        } else false
    }

    /**
     * A view counts as visible when its window is not GONE and either it is a window or popup
     * decor view, or it has positive size, non-zero alpha and some locally visible area, and is
     * either VISIBLE or hidden but still drawn by an animation with fillAfter.
     */
    private fun isViewSelfVisible(mView: View?) = (mView != null
            && mView.windowVisibility != View.GONE && (isDecorView(mView)
            || mView.width > 0 && mView.height > 0
            && mView.alpha > 0 && mView.getLocalVisibleRect(Rect())
            && (mView.visibility != View.VISIBLE && mView.animation != null
            && mView.animation.fillAfter || mView.visibility == View.VISIBLE)))

    /**
     * Compares the view's runtime class with platform decor classes looked up by name, with the
     * names chosen by SDK level. A name that cannot be found leaves its slot null, which never
     * matches.
     */
    private fun isDecorView(rootView: View): Boolean {
        val c = rootView.javaClass
        var PhoneDecorView: Class<*>? = null
        var PhoneDecorView2: Class<*>? = null
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    // On API 23 and later, the nested class name is tried first and the top-level
                    // DecorView name is the fallback.
                    PhoneDecorView = Class.forName("com" +
                            ".android.internal.policy.PhoneWindow\$DecorView")
                } catch (e: ClassNotFoundException) {
                    PhoneDecorView = Class.forName("com" +
                            ".android.internal.policy.DecorView")
                }

            } else {
                PhoneDecorView = Class.forName("com.android.internal.policy.impl.PhoneWindow" +
                        "\$DecorView")
            }
        } catch (ignored: ClassNotFoundException) {

        }

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                PhoneDecorView2 = Class.forName("android.widget.PopupWindow\$PopupDecorView")
            } else {
                PhoneDecorView2 = Class.forName("android.widget.PopupWindow" +
                        "\$PopupViewContainer")
            }
        } catch (ignored: ClassNotFoundException) {

        }

        return c == PhoneDecorView || c == PhoneDecorView2
    }

    private fun viewVisibilityInParents(view: View?): Boolean {
        if (view != null) {
            if (!isViewSelfVisible(view)) {
                return false
            }

            // a hierarchy ending in a View without parent counts as not visible
            var parent: ViewParent? = view.parent
            // Each View ancestor must pass the same self-visibility test. Reaching a parent that
            // is not a View ends the walk with true.
            do {
                if (parent !is View) {
                    return true
                }
                if (!isViewSelfVisible(parent)) {
                    return false
                }
                parent = (parent as View).parent
            } while (parent != null)
        }

        return false
    }

    fun feedRead(params: FeedListView.Params? = null, viewHolder: RecyclerView.ViewHolder?) {
        if (null == viewHolder) return
        val itemView = viewHolder.itemView
        if (null == itemView) return
        // Only item views tagged with a Feed under view_tag_feed are considered.
        val tag = itemView.getTag(R.id.view_tag_feed)
        if (null == tag) return
        if (tag !is Feed) return

        val checkViewVisibility = checkViewVisibility(itemView)
        // A missing track tag counts as true. After a read is sent the tag is set to false, so the
        // same item view reports at most one read until that tag changes.
        val shouldTrack = (itemView.getTag(R.id.view_tag_feed_track) as? Boolean) ?: true
        if (checkViewVisibility && shouldTrack) {
            trackingUserActive(TrackingUserActiveParams.genFeed(tag.id, "read", tag.from4Tracking))
            itemView.setTag(R.id.view_tag_feed_track, false)

            // The home page event is posted only together with a tracked read.
            if (params != null && params.isHomePage()) {
                EventBus.getDefault().post(EventModel(EventCode.BrowseFeed4HomePage, tag.id))
            }
        }
    }

    fun feedShare(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "share", feed.from4Tracking))
    }

    fun feedLike(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "like", feed.from4Tracking))
    }

    fun feedFavorite(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "favorite",
            feed.from4Tracking))
    }

    fun feedComment(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "comment", feed.from4Tracking))
    }

    fun feedCreate(feed: Feed?) {
        if (null == feed) return
        trackingUserActive(TrackingUserActiveParams.genFeed(feed.id, "create", feed.from4Tracking))
    }

    /**
     * The club and user helpers work the same way, using genClub or genUser with the club id or
     * the user uid.
     */
    fun clubCreate(clubRoom: ClubRoom?) {
        if (null == clubRoom) return
        trackingUserActive(TrackingUserActiveParams.genClub(clubRoom.id, "create"))
    }

    fun clubJoin(clubRoom: ClubRoom?) {
        if (null == clubRoom) return
        trackingUserActive(TrackingUserActiveParams.genClub(clubRoom.id, "join"))
    }

    fun clubLeave(clubRoom: ClubRoom?) {
        if (null == clubRoom) return
        trackingUserActive(TrackingUserActiveParams.genClub(clubRoom.id, "leave"))
    }

    fun userFollow(userProfile: UserProfile?) {
        if (null == userProfile) return
        trackingUserActive(TrackingUserActiveParams.genUser(userProfile.uid, "follow"))
    }

    fun userSign(userProfile: UserProfile?) {
        if (null == userProfile) return
        trackingUserActive(TrackingUserActiveParams.genUser(userProfile.uid, "sign"))
    }

    /**
     * Page reports carry no subject, only the page name.
     */
    fun pageDiscover() {
        trackingUserActive(TrackingUserActiveParams.genPage("discover"))
    }

    fun trackingUserActive(params: TrackingUserActiveParams) {
        // A new presenter is created for each report, and only the error callback is handled. On
        // the matched error, the metadata call takes its no-params path, which looks up the
        // location first.
        TrackingUserActivePresenter().trackingUserActive(params, error = { e ->
            // on result code 1904 the user meta is sent again
            if (e is ApiException && e.resultCode == 1904) {
                trackingUserMeta()
            }
        })
    }
}
