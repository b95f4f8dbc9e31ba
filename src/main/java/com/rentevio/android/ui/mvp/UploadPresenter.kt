/*
 * Requests upload sign URLs from the shared HTTP data source, either for one set of params or for
 * a list. Each method subscribes through DoObserver and hands the result to addCompositeDisposable
 * from RxPresenter. Outcomes go to optional caller lambdas, which default to doing nothing. A null
 * payload skips the success callback, while errors and finish pass straight through.
 */
package com.rentevio.android.ui.mvp

import android.annotation.SuppressLint
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.UploadSignUrlParams
import com.rentevio.android.http.response.model.UploadSignUrl
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UploadPresenter : RxPresenter<ILoadView>() {

    @SuppressLint("CheckResult")
    fun uploadSignUrl(params: UploadSignUrlParams, success: (UploadSignUrl) -> Unit = {},
                      error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {

        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.uploadSignUrl(params),
                object : RxObserver<UploadSignUrl>() {

                    override fun success(data: UploadSignUrl?) {
                        // Null data ends here, so success never receives null and the caller gets
                        // no success call for that response.
                        data ?: return
                        success.invoke(data)
                    }

                    override fun error(e: Throwable)  {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }


    /**
     * Batch form with the same flow as uploadSignUrl, taking a list of params and getting a list
     * of results.
     */
    @SuppressLint("CheckResult")
    fun uploadSignUrls(params: ArrayList<UploadSignUrlParams>, success: (ArrayList<UploadSignUrl>) -> Unit = {},
                       error: (Throwable) -> Unit = {}, finish: () -> Unit = {}) {

        addCompositeDisposable(
            DoObserver(HttpStandard.instance.dataSource.uploadSignUrls(params),
                object : RxObserver<ArrayList<UploadSignUrl>>() {

                    override fun success(data: ArrayList<UploadSignUrl>?) {
                        // Only null is dropped; an empty list still reaches success.
                        data ?: return
                        success.invoke(data)
                    }

                    override fun error(e: Throwable)  {
                        error.invoke(e)
                    }

                    override fun finish() {
                        finish.invoke()
                    }
                })
        )
    }

}
