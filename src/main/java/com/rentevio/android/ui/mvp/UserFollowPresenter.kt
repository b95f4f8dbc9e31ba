/*
 * Wraps the user-relation network calls in one presenter: following, fan and friend lists, single
 * follow, batch follow and unfollow. Each request is subscribed through DoObserver and registered
 * with addCompositeDisposable, so its subscription is held by the presenter. Every method takes
 * success, error and finish lambdas that default to no-ops, and a null response body never reaches
 * success. The methods that change follow state record analytics and then post a
 * PassportFollowRefresh EventBus event carrying the target id and the new state. Single follow and
 * unfollow also update UserProfileHelper's cached follow flag and are gated by PresenterChecker.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UserFollowParams
import com.rentevio.android.http.request.gateway.UserFollowsParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.UserRelation
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.data.utils.TrackingHelper
import org.greenrobot.eventbus.EventBus

class UserFollowPresenter: RxPresenter<ILoadView>() {
    /**
     * Loads one page of the accounts that target follows, with next as the paging cursor and limit
     * as the page size, and hands the list to success as received.
     */
    fun getUserFollows(
        target: String,
        next: String,
        limit: Int,
        success: (arrayList: ArrayList<UserRelation>) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}) {
        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.getUserFollows(target, next, limit),
                object :
                    RxObserver<ArrayList<UserRelation>>() {
                    override fun success(data: ArrayList<UserRelation>?) {
                        // A null body stops here, so success is only ever given a non-null list,
                        // as its parameter type requires.
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    /**
     * Same flow as getUserFollows but for the target's fans, and the cursor is named last_id
     * instead of next.
     */
    fun getUserFans(
        target: String,
        last_id: String,
        limit: Int,
        success: (arrayList: ArrayList<UserRelation>) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.getUserFans(target, last_id, limit),
                object :
                    RxObserver<ArrayList<UserRelation>>() {
                    override fun success(data: ArrayList<UserRelation>?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    /**
     * Same flow again, for the target's friends, with last_id as the cursor.
     */
    fun getUserFriends(
        target: String,
        last_id: String,
        limit: Int,
        success: (arrayList: ArrayList<UserRelation>) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.getUserFriends(target, last_id, limit),
                object :
                    RxObserver<ArrayList<UserRelation>>() {
                    override fun success(data: ArrayList<UserRelation>?) {
                        data ?: return
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    /**
     * Follows one user; userProfile and from are used only for tracking, while params.target
     * identifies the user for the cache update and the event.
     */
    fun userFollow(
        params: UserFollowParams,
        userProfile: UserProfile,
        from: String,
        success: (data: Any) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // If PresenterChecker refuses, this returns before any request is made, so none of
        // success, error or finish runs and the caller gets no completion signal.
        if (!PresenterChecker.instance.follow()) {
            return
        }
        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.userFollow(params),
                object :
                    RxObserver<Any>() {
                    override fun success(data: Any?) {
                        data ?: return
                        // Both tracking calls run only after the server answered with a non-null
                        // body, so a failed follow is never tracked.
                        GrowingIOTrackHelper.super_know(userProfile, from)
                        TrackingHelper.userFollow(userProfile)
                        success(data)
                        // The cached follow flag is set to true before the event is posted, so by
                        // the time the event goes out the cache already shows the follow.
                        UserProfileHelper.instance.refreshUserProfileFollow(params.target, true)
                        EventBus.getDefault().post(
                            EventModel(
                                EventCode.PassportFollowRefresh,
                                params.target,
                                true
                            )
                        )
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    /**
     * Batch follow has no PresenterChecker gate and no UserProfileHelper cache update, unlike
     * userFollow; listeners learn of the change only through the events.
     */
    fun userFollows(
        userFollowsParams: UserFollowsParams,
        userProfiles: ArrayList<UserProfile>,
        followUserFrom: String,
        success: (data: Any) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {

        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.userFollows(userFollowsParams),
                object :
                    RxObserver<Any>() {
                    override fun success(data: Any?) {
                        data ?: return
                        // Tracking walks userProfiles, and the events below walk
                        // userFollowsParams.target; the two lists are not checked against each
                        // other, so 3 profiles and 2 targets give 3 tracking pairs but only 2
                        // events.
                        userProfiles.forEach {
                            GrowingIOTrackHelper.super_know(it, followUserFrom)
                            TrackingHelper.userFollow(it)
                        }

                        // success receives the constant true rather than the response body.
                        success(true)


                        // One refresh event per target id, each carrying true for followed.
                        userFollowsParams.target.forEach {
                            EventBus.getDefault().post(
                                EventModel(
                                    EventCode.PassportFollowRefresh,
                                    it,
                                    true
                                )
                            )
                        }

                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }

    fun userCancelFollow(
        target: String,
        userProfile: UserProfile,
        from: String,
        success: (data: Any) -> Unit = {},
        error: (throwable: Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // Same gate as following, through cancelFollow; a refusal returns with no request and no
        // callbacks.
        if (!PresenterChecker.instance.cancelFollow()) {
            return
        }

        // Unfollow tracking runs before the request is sent, so it is recorded even when the
        // request later fails.
        GrowingIOTrackHelper.remove_know(userProfile, from)
        this.addCompositeDisposable(
            this.DoObserver(
                HttpStandard.instance.dataSource.userCancelFollow(target),
                object :
                    RxObserver<Any>() {
                    override fun success(data: Any?) {
                        data ?: return
                        success(data)
                        // Sets the cached flag to false and then posts the event with false, the
                        // reverse of what userFollow does.
                        UserProfileHelper.instance.refreshUserProfileFollow(target, false)
                        EventBus.getDefault().post(
                            EventModel(
                                EventCode.PassportFollowRefresh,
                                target,
                                false
                            )
                        )
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() {
                        finish()
                    }
                }
            )
        )
    }
}
