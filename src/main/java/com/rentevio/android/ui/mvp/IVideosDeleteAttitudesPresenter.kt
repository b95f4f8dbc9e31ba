/*
 * Sends a delete-attitudes request through the HttpStandard data source and forwards success,
 * failure and completion to optional lambdas. The wrapped request is kept through
 * addCompositeDisposable.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

public class IVideosDeleteAttitudesPresenter : RxPresenter<ILoadView>() {
    /**
     * type, id and direction go straight to the data source with no checks. The response is typed
     * Any, so success receives it as is and gives callers no fixed shape to rely on.
     */
    fun deleteAttitudes(
            type:String,
            id:String,
            direction:Int,
            success: (Any?) -> Unit = {},
            error: (Throwable) -> Unit = {},
            finish: () -> Unit = {}
    ) {
        addCompositeDisposable(DoObserver(
            HttpStandard.getInstance().dataSource.deleteAttitudes(
                type,
                id,
                direction
            ), object : RxObserver<Any>() {
            //成功后执行的方法
            override fun success(data: Any?) {
                success.invoke(data)
            }

            //失败执行的方法
            override fun error(e: Throwable) {
                error.invoke(e)
            }

            //执行完毕后执行的方法
            override fun finish() {
                finish.invoke()
            }
        })
        )
    }

}
