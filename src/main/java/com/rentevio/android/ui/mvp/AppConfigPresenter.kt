/*
 * Fetches the app configuration from the data source, saves it through DbHelper, then reports the
 * outcome to callbacks supplied by the caller.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

/**
 * @desc   : 获取APP配置参数
 */
class AppConfigPresenter : RxPresenter<ILoadView>() {

    fun appconfig(
        success: AppConfig?.() -> Unit = {},
        error: Throwable.() -> Unit = {},
        finish: () -> Unit = {})
    {
        // Each callback defaults to an empty lambda, so callers pass only the ones they need. The
        // subscription goes to addCompositeDisposable.
        addCompositeDisposable(HttpStandard.instance.dataSource.appconfig()
            .DoObserver(
                object : RxObserver<AppConfig>() {
                    override fun success(data: AppConfig?) {
                        // The config is saved before success is invoked. A null response saves
                        // nothing, but it still reaches success as null.
                        data?.run {
                            DbHelper.setAppConfig(this)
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
            ))
    }
}
