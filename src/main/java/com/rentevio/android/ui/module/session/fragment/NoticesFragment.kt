/*
 * Hosts the messages screen: a child fragment listing recent IM conversations sits above a paged
 * list of notices drawn by NoticesView. The view pulls its data and reports user actions through a
 * DataProvider built in initViewBindClick, which forwards paging to loadNotices, taps to scheme
 * routing or user pages, long presses to a delete dialog and follow buttons to the follow helpers.
 * Each result reaches the view only through the callback the view passed in. An unread count
 * pushed in from outside decides whether a non-forced refresh reloads, and lifecycle callbacks are
 * relayed to the view.
 */
package com.rentevio.android.ui.module.session.fragment

import android.os.Bundle
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Notification
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.nim.uikit.business.recent.RecentContactsFragment
import com.rentevio.android.nim.uikit.common.ui.dialog.CustomAlertDialog
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseFragment
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.session.view.NoticesView
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.mvp.NotificationPresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_notices.*
import org.greenrobot.eventbus.EventBus

class NoticesFragment : BaseFragment() {

    class Params : Serializable

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * The optional params are put into the arguments bundle under KEY_PARAMS; a null params is
         * stored as a null entry rather than left out.
         */
        fun newInstance(
            params: Params? = null
        ): BaseFragment {
            val fragment = NoticesFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_PARAMS, params)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val notificationPresenter = NotificationPresenter()
    private val userFollowPresenter = UserFollowPresenter()

    /**
     * Set only through noticesUnreadCount and read only by refresh, where a positive value stops a
     * non-forced refresh from being skipped.
     */
    private var unreadCount: Int = 0

    override fun layoutContentResID(): Int {
        return R.layout.fragment_notices
    }

    override fun initViewBindClick() {
        // Wiring happens only if the synthetic lookup finds the view; onCreate runs before params
        // and the provider are assigned.
        view_notices?.let {
            it.onCreate()
            it.params =
                NoticesView.Params()
            it.dataProvider = object : NoticesView.DataProvider() {

                override fun loadNotices(
                    params: NoticesView.Params,
                    callback: (response: NoticesView.LoadNoticesResponse) -> Unit
                ) {
                    this@NoticesFragment.loadNotices(
                        params = params,
                        callback = callback
                    )
                }

                // Returns silently, without calling the callback, when the fragment has no
                // activity or the scheme string cannot be parsed.
                override fun scheme(scheme: String?, callback: () -> Unit) {
                    val activity = activity ?: return

                    val routerScheme = RouterScheme.genRouterScheme(scheme) ?: return
                    when {
                        // Follow and unfollow schemes are handled in place: a profile carrying
                        // only the scheme's uid goes to userFollow, and the view's callback runs
                        // only once that call succeeds.
                        routerScheme.isEventFollow -> {
                            val user = UserProfile().also {
                                it.uid = routerScheme.uid
                            }
                            userFollow(
                                userProfile = user,
                                isFollow = true,
                                from = "消息-动态",
                                callback = callback
                            )
                        }
                        routerScheme.isEventUnFollow -> {
                            val user = UserProfile().also {
                                it.uid = routerScheme.uid
                            }
                            userFollow(
                                userProfile = user,
                                isFollow = false,
                                from = "消息-动态",
                                callback = callback
                            )
                        }
                        else -> {
                            // Any other scheme is handed to the router as an action to open; the
                            // callback is not called in this branch.
                            RouterActivity.newInstance(
                                context = activity,
                                action = scheme,
                                from = "消息-动态"
                            )
                        }
                    }
                }

                // Shows a cancelable dialog with a single delete item; nothing happens when the
                // fragment has no activity.
                override fun longClick(notification: Notification, callback: () -> Unit) {
                    val activity = activity ?: return

                    val dialog = CustomAlertDialog(activity)
                    dialog.apply {
                        setCancelable(true)
                        setCanceledOnTouchOutside(true)

                        addItem(
                            ResourceUtils.getString(R.string.delete_has_blank)
                        ) {
                            // The view's callback is passed through to the delete request and
                            // fires only on its success, so the view is told nothing when deletion
                            // fails.
                            deleteNotificationMessage(
                                notification = notification,
                                callback = callback
                            )
                        }
                        show()
                    }
                }

                override fun userProfile(user: Notification.User) {
                    // The avatar click is tracked before the activity check, so it is logged even
                    // when navigation is then skipped.
                    GrowingIOTrackHelper.recommend_avatar_click(
                        UserProfile().also {
                            it.uid = user.uid
                        },
                        from = "消息-动态"
                    )
                    val activity = activity ?: return
                    RouterActivity.toUser(
                        context = activity,
                        uid = user.uid,
                        from = "消息-动态"
                    )
                }

                override fun userFollow(
                    userProfile: UserProfile,
                    isFollow: Boolean,
                    from: String,
                    callback: () -> Unit
                ) {
                    this@NoticesFragment.userFollow(
                        userProfile = userProfile,
                        isFollow = isFollow,
                        from = from,
                        callback = callback
                    )
                }
            }
        }
    }

    override fun initViewData() {
        addPresenters(notificationPresenter, userFollowPresenter)
        // The conversations (IM recent contacts) are listed above the notices.
        if (childFragmentManager.findFragmentById(R.id.layout_recent_contacts) == null) {
            // The null check keeps a second copy from being added when the child fragment manager
            // has already restored one, for example after the fragment is recreated.
            childFragmentManager.beginTransaction().add(R.id.layout_recent_contacts, RecentContactsFragment()).commit()
        }
    }

    /**
     * Builds one response object and lets the request hooks fill it in; it is handed to the view
     * only in the finish hook, so it carries whatever success or error set.
     */
    private fun loadNotices(
        params: NoticesView.Params,
        callback: (response: NoticesView.LoadNoticesResponse) -> Unit
    ) {
        val lastId = params.lastId
        val count = params.count

        val response = NoticesView.LoadNoticesResponse()

        // The default empty state, kept when the request succeeds, offers a click that forces the
        // notices view to refresh.
        val emptyParams = EmptyView.Params.genEmpty().also {
            it.errorText = "暂时还没有更多消息"
            it.clickListener = {
                view_notices?.refresh(true)
            }
        }
        response.emptyParams = emptyParams

        // Paging is by cursor: a blank lastId means the first page, and the id of the last notice
        // returned becomes the next cursor. For example, a page ending with id "28" sets lastId to
        // "28", while an empty or null page sets it to "".
        notificationPresenter.notifications(
            last_id = lastId,
            count = count,
            success = { notifications ->
                // first page: ask for the unread count to be updated
                if (lastId.isNullOrEmpty()) {
                    EventBus.getDefault()
                        .post(
                            EventModel(
                                EventCode.GetUnreadCount
                            )
                        )
                }
                response.data = notifications
                response.lastId =
                    if (notifications.isNullOrEmpty()) "" else notifications.last().id
                response.isSuccess = true
            },
            error = {
                response.isSuccess = false
                response.emptyParams = when {
                    // Error kinds are checked in order, no network first, then other network
                    // failures, then anything else treated as a server error; each replaces the
                    // default empty state with its own retry click.
                    it.isNoNetworkError() -> {
                        EmptyView.Params
                            .genNoNetwork()
                            .also { params ->
                                params.clickListener = {
                                    view_notices?.refresh(true)
                                }
                            }
                    }
                    it.isNetworkError() -> {
                        EmptyView.Params
                            .genSocketError()
                            .also { params ->
                                params.clickListener = {
                                    view_notices?.refresh(true)
                                }
                            }
                    }
                    else -> {
                        EmptyView.Params
                            .genServerError()
                            .also { params ->
                                params.clickListener = {
                                    view_notices?.refresh(true)
                                }
                            }
                    }
                }
            },
            finish = {
                callback(response)
            }
        )
    }

    /**
     * Only the notification id is sent; the callback runs only on success, and no error handler is
     * passed.
     */
    private fun deleteNotificationMessage(notification: Notification, callback: () -> Unit) {
        notificationPresenter.deleteNotification(
            id = notification.id,
            success = {
                callback()
            }
        )
    }

    private fun userFollow(
        userProfile: UserProfile,
        isFollow: Boolean,
        from: String,
        callback: () -> Unit = {}
    ) {
        // Both branches hand the fragment's context to UserFollowUtils and run the callback only
        // on success; by default the callback does nothing.
        if (isFollow) {
            UserFollowUtils.follow(
                context = context,
                userProfile = userProfile,
                from = from,
                success = {
                    callback()
                }
            )
        } else {
            UserFollowUtils.cancelFollow(
                context = context,
                userProfile = userProfile,
                from = from,
                success = {
                    callback()
                }
            )
        }
    }

    /**
     * Only stores the value; nothing reloads until refresh is called.
     */
    fun noticesUnreadCount(unreadCount: Int) {
        this.unreadCount = unreadCount
    }

    fun refresh(
        forceRefresh: Boolean = true
    ) {
        // A reload is skipped only when all three hold: not forced, already loaded once, and
        // nothing unread. For example, refresh(false) with a loaded view and unreadCount 0 returns
        // early, while unreadCount 3 reloads.
        if (!forceRefresh
            && view_notices?.isAlreadyLoaded == true
            && unreadCount <= 0) {
            return
        }

        // Every call that gets past the check passes true to the view, whatever forceRefresh was.
        view_notices?.refresh(true)
    }

    override fun onResume() {
        super.onResume()
        // The view is resumed after the base fragment, and only if it is still reachable.
        view_notices?.onResume()
    }

    override fun onPause() {
        super.onPause()
        view_notices?.onPause()
    }

    override fun onDestroyView() {
        // The notices view is torn down before the base class handles view destruction.
        view_notices?.onDestroy()
        super.onDestroyView()
    }
}
