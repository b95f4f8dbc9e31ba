/*
 * Sends a registration request and stores the returned user locally before reporting success. The
 * request goes through HttpStandard's data source wrapped in a DoObserver, which is registered
 * with the presenter through addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class RegisterPresenter : RxPresenter<ILoadView>() {
    fun register(registerParams: RegisterParams,
                 success: (User?) -> Unit = {},
                 error: (Throwable) -> Unit = {},
                 finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.register(registerParams), object : RxObserver<User>() {
            override fun success(data: User?) {
                // The save runs before success, so a caller reading the stored user from its
                // callback already sees the new record; a null user is passed on unchanged.
                DbUtils.instance.saveUser(data)
                success(data)
            }

            override fun error(e: Throwable) {
                error(e)
            }

            override fun finish() {
                finish()
            }
        }))
    }
}
