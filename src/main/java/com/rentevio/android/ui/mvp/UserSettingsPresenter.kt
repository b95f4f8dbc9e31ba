/*
 * Wraps the user-settings fetch and update calls of the shared HttpStandard data source. Each
 * call's stream goes to DoObserver with an anonymous RxObserver that hands success, error and
 * finish on to caller-supplied lambdas. Each subscription is registered through
 * addCompositeDisposable on the RxPresenter base. Only the fetch path adds work of its own: on
 * success it passes the settings to GrowingIOTrackHelper first.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UserSettingsParams
import com.rentevio.android.http.response.model.UserSettings
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class UserSettingsPresenter : RxPresenter<ILoadView>() {

    /**
     * All three callbacks default to no-ops, so a caller can pass only the ones it needs; data is
     * nullable, so success may receive null.
     */
    fun userSettings(success: (data: UserSettings?) -> Unit = {},
                     error: (e: Throwable) -> Unit = {},
                     finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource.userSettings(),
                object : RxObserver<UserSettings>() {
                    override fun success(data: UserSettings?) {
                        // 成功,同步个人埋点信息
                        GrowingIOTrackHelper.setPeopleVariable(userSettings = data)
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() = finish()
                })
        )
    }

    /**
     * The response is typed Any, so success gets it with no model, and no tracking sync happens
     * here, unlike in userSettings.
     */
    fun updateUserSettings(params: UserSettingsParams,
                           success: (data: Any?) -> Unit = {},
                           error: (e: Throwable) -> Unit = {},
                           finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.getInstance().dataSource.updateUserSettings(params),
                object : RxObserver<Any>() {
                    override fun success(data: Any?) {
                        success(data)
                    }

                    override fun error(e: Throwable) {
                        error(e)
                    }

                    override fun finish() = finish()
                })
        )
    }
}
