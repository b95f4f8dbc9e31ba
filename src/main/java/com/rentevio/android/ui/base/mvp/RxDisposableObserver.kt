/*
 * Base RxJava observer that sends each emitted item to success and each error to error, then calls
 * finish after either one. Every callback is wrapped, so an exception thrown by subclass code is
 * logged instead of reaching the stream. Because onComplete is empty, finish runs once per item
 * and never runs for a stream that completes without emitting.
 */
package com.rentevio.android.ui.base.mvp

import com.rentevio.android.http.exception.DataNullException
import com.rentevio.android.utils.LogUtils
import io.reactivex.observers.DisposableObserver
import org.json.JSONException

/**
 * 基类Observer
 */
abstract class RxDisposableObserver<T>(private val loadView: ILoadView?) : DisposableObserver<T>() {

    override fun onNext(t: T) {
        try {
            success(t)
        }catch (e:Exception){
            LogUtils.e(e)
        }
        // This still runs when success threw, because that exception was caught above.
        try {

            finish()
        }catch (e:Exception){
            LogUtils.e(e)
        }
    }

    /**
     * 成功回调
     */
    @Throws(JSONException::class)
    protected abstract fun success(data: T?)

    /**
     * 错误回调
     */
    protected abstract fun error(e: Throwable)

    /**
     * 完成
     */
    protected abstract fun finish()

    override fun onError(e: Throwable) {
        try {
            //如果为数据为空异常
            if (e is DataNullException) {
                success(null)
            } else {
                LogUtils.e(e)
                loadView?.defaultError(e)
                error(e)
            }
        } catch (e: Exception) {
            LogUtils.e(e)
        }
        try {
            finish()
        } catch (e: Exception) {
            LogUtils.e(e)
        }
    }

    override fun onComplete() {

    }
}
