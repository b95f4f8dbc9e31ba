/*
 * Asks the data source to check a tag by name and relays the returned Tag, or any error, to
 * caller-supplied callbacks, with finish forwarded as well; the request is registered via
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class CheckTagPresenter : RxPresenter<ILoadView>() {

    /**
     * data is nullable, so a success callback must handle a null Tag.
     */
    fun checkTag(name: String, success: (Tag?) -> Unit = {},
                  error: (Throwable) -> Unit = {},
                  finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.checkTag(name), object : RxObserver<Tag>() {
            override fun success(data: Tag?) {
                success.invoke(data)
            }
            override fun error(e: Throwable) {
                error.invoke(e)
            }
            override fun finish() {
                finish.invoke()
            }
        }))
    }
}
