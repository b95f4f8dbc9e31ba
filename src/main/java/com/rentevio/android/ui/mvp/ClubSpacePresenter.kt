/*
 * Wraps five club-space gateway requests for a presenter typed to ILoadView. Each method turns an
 * HttpStandard data-source call into a DoObserver subscription and registers it through
 * addCompositeDisposable. Callers may pass success, error and finish lambdas, all no-ops by
 * default, and the anonymous RxObserver overrides forward to them. Two methods share state in
 * AppToken.instance: clubSpaceStatus stores the fetched profile there, and updateClubSpaceNow
 * edits that stored profile and broadcasts it over EventBus.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubSpaceJoinParams
import com.rentevio.android.http.request.gateway.ClubSpaceLeaveParams
import com.rentevio.android.http.request.gateway.UpdateClubSpaceNowParams
import com.rentevio.android.http.response.model.ClubSpace
import com.rentevio.android.http.response.model.ClubSpaceToken
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import org.greenrobot.eventbus.EventBus

/**
 * Although it extends RxPresenter typed to ILoadView, no method here calls the view, so results
 * reach callers only through the lambdas they pass.
 */
class ClubSpacePresenter : RxPresenter<ILoadView>() {

    /**
     * 用户在空间中使用的头像和语录接口
     */
    fun clubSpaceStatus(
        success: (ClubSpaceUserProfile?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // The subscription goes to RxPresenter's composite through addCompositeDisposable rather
        // than being kept by the caller, and every request method below follows the same pattern.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubSpaceStatus(),
                object : RxObserver<ClubSpaceUserProfile>() {
                    override fun success(data: ClubSpaceUserProfile?) {
                        // A null body is cached as a fresh ClubSpaceUserProfile(), so this path
                        // never stores null, which matters because updateClubSpaceNow calls apply
                        // on the cached value. The success lambda still receives the raw, possibly
                        // null, data.
                        AppToken.instance.clubSpaceUserProfile = data ?: ClubSpaceUserProfile()
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    /**
     * 空间信息接口
     */
    fun clubSpace(
        success: (ClubSpace?) -> Unit = {},
        error: (Throwable) -> Unit = {},
        finish: () -> Unit = {}
    ) {
        // This is a plain pass-through: unlike clubSpaceStatus, the ClubSpace result goes to the
        // caller without being cached anywhere.
        addCompositeDisposable(
            DoObserver(
                HttpStandard.instance.dataSource.clubSpace(),
                object : RxObserver<ClubSpace>() {
                    override fun success(data: ClubSpace?) {
                        success.invoke(data)
                    }

                    override fun error(e: Throwable) {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

    /**
     * 更新用户在空间中使用的头像和语录
     */
    fun updateClubSpaceNow(
            params: UpdateClubSpaceNowParams,
            success: (Any?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.updateClubSpaceNow(params),
                        object : RxObserver<Any>() {
                            override fun success(data: Any?) {
                                // The response only confirms the request, so the cached profile is
                                // patched locally from params instead of being fetched again. For
                                // example, params with wording "hi" and icon "a.png" overwrite
                                // just those two fields of the stored profile and leave its other
                                // fields as they were.
                                AppToken.instance.clubSpaceUserProfile.apply {
                                    wording = params.wording
                                    icon = params.icon
                                }.also {
                                    // The event carries the same cached profile instance that
                                    // apply returned, and it is posted before the caller's success
                                    // lambda is invoked.
                                    EventBus.getDefault().post(
                                            EventModel(EventCode.UpdateClubSpaceUserProfile, it)
                                    )
                                }
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }

                        }
                )
        )
    }

    /**
     * 加入空间
     */
    fun clubSpaceJoin(
            params: ClubSpaceJoinParams,
            success: (ClubSpaceToken?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        // The ClubSpaceToken returned by joining is handed to the caller unchanged, and nothing
        // here stores it in AppToken.
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.clubSpaceJoin(params),
                        object : RxObserver<ClubSpaceToken>() {
                            override fun success(data: ClubSpaceToken?) {
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }

                        }
                )
        )
    }

    /**
     * 退出空间
     */
    fun clubSpaceLeave(
            params: ClubSpaceLeaveParams,
            success: (Any?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        // Leaving does not reset the profile cached in AppToken, so any cleanup after leaving is
        // left to the caller's lambdas.
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.clubSpaceLeave(params),
                        object : RxObserver<Any>() {
                            override fun success(data: Any?) {
                                success.invoke(data)
                            }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }

                        }
                )
        )
    }
}
