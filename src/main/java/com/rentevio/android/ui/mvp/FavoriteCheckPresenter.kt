/*
 * Asks the server whether the item named by type and uid is a favorite, and turns the integer
 * reply into a Boolean for the caller. It takes the same DoObserver and addCompositeDisposable
 * path as the other presenters.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class FavoriteCheckPresenter : RxPresenter<ILoadView>() {
    fun favoriteCheck(type: String,
                      uid: String,
                      success: (isFavorite: Boolean) -> Unit = {},
                      error: (Throwable) -> Unit = {},
                      finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(
            HttpStandard.instance.dataSource.favoriteCheck(type, uid),
            object : RxPresenter<ILoadView>.RxObserver<Int>() {
                // The server answers 1 when the item is a favorite
                override fun success(data: Int?) {
                    // Any other reply, such as 0 or a null body, yields false.
                    success(data == 1)
                }

                override fun error(e: Throwable) {
                    error(e)
                }

                override fun finish() {
                    finish()
                }
            }
        ))
    }
}
