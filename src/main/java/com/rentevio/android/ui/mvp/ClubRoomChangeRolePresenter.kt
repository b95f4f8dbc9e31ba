/*
 * Sends a role change described by ClubRoomChangeRoleParams and relays the outcome to optional
 * callbacks. It follows the same DoObserver and addCompositeDisposable path as the two presenters
 * above, with one difference in how a null response is handled.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.ClubRoomChangeRoleParams
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class ClubRoomChangeRolePresenter : RxPresenter<ILoadView>() {

    /**
     * 更改房间人员权限
     */
    fun clubRoomChangeRole(params: ClubRoomChangeRoleParams,
                            success: (data: Any) -> Unit = {},
                            error: (Throwable) -> Unit = {},
                            finish: () -> Unit = {}) {
        addCompositeDisposable(
                DoObserver(
                        HttpStandard.instance.dataSource.clubRoomChangeRole(params),
                        object : RxObserver<Any>() {
                            // Unlike the presenters above, null data is replaced by Unit rather
                            // than skipped, so success runs whenever this override does and
                            // callers should not rely on the payload's type.
                            override fun success(data: Any?) { success.invoke(data ?: Unit) }

                            override fun error(e: Throwable) {
                                error.invoke(e)
                            }

                            override fun finish() {
                                finish.invoke()
                            }
                        }))

    }
}
