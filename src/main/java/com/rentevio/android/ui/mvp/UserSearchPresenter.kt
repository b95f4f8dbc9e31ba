/*
 * Runs the user search and relation requests behind a screen and hands each result to callbacks
 * supplied by the caller. Every method follows the same path: it gets a reactive source from the
 * shared HttpStandard data source, wraps it in a DoObserver with an anonymous RxObserver, and
 * registers the result through addCompositeDisposable. The observer forwards each non-null
 * payload, error or finish signal to the matching function parameter, which defaults to a no-op.
 * The presenter keeps no state of its own, so calls can be made in any order.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.UserProfileByNext
import com.rentevio.android.http.response.model.UserRelationByNext
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import java.util.ArrayList

/**
 * Presenter typed to ILoadView; the methods shown here report results only through their callback
 * parameters, not through the view.
 */
class UserSearchPresenter : RxPresenter<ILoadView>() {

    /**
     * 您关注的人
     */
    fun userSearchFollow(keyword: String, next: String, success: (UserProfileByNext) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        // The subscription is added to the presenter's composite, so it shares that composite's
        // lifetime instead of being held by the caller.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.userSearchFollow(keyword, next),
                object : RxObserver<UserProfileByNext>() {
                    override fun success(data: UserProfileByNext?) {
                        // A null payload ends here, so success is not called; callers cannot tell
                        // this case apart from a request that was never answered.
                        data ?: return
                        // The call resolves to the function parameter, not this override, so it
                        // does not recurse.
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
     * 搜索用户
     */
    fun userSearchUser(keyword: String, next: String, success: (UserProfileByNext) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.userSearchUser(keyword, next),
                object : RxObserver<UserProfileByNext>() {
                    override fun success(data: UserProfileByNext?) {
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
     * 关注目标用户的人
     */
    fun userWhoFollowed(target: String, next: String, limit: Int, success: (UserRelationByNext) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.userWhoFollowed(target, next, limit),
                object : RxObserver<UserRelationByNext>() {
                    override fun success(data: UserRelationByNext?) {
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
     * Takes no cursor and returns a plain list, so it has no paging.
     */
    fun userFriendByTime(keyword: String, success: (ArrayList<UserProfile>) -> Unit = {}, error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.userFriendByTime(keyword),
                object : RxObserver<ArrayList<UserProfile>>() {
                    override fun success(data: ArrayList<UserProfile>?) {
                        // Only null is dropped; an empty list still reaches success.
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
}
