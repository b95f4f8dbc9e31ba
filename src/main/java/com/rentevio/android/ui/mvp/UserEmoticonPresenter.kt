/*
 * Wraps three emoticon requests on the shared HttpStandard data source (fetch the list, add one,
 * delete some) so callers get plain Kotlin callbacks instead of Rx observers. Each method pairs
 * the request with an RxObserver that forwards success, error and finish to the caller's lambdas,
 * wraps both in DoObserver and hands the result to addCompositeDisposable. Every callback defaults
 * to a no-op, so callers pass only the ones they need.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.request.gateway.AddYunxinEmoticonParams
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.RxPresenter

class UserEmoticonPresenter : RxPresenter<ILoadView>() {
    
    fun getUserEmoticons(success: (data: ArrayList<UserEmoticon>?) -> Unit = {}, error: (error: Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        
        // The success lambda can receive null, because RxObserver delivers a nullable list.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.getUserEmoticons(), object : RxObserver<ArrayList<UserEmoticon>>() {
            override fun success(data: ArrayList<UserEmoticon>?) {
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
    
    fun addUserEmoticon(params: AddYunxinEmoticonParams, success: (data: UserEmoticon?) -> Unit = {}, error: (error: Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        // params goes unchanged to the data source's addUserEmoticon.
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.addUserEmoticon(params), object : RxObserver<UserEmoticon>() {
            override fun success(data: UserEmoticon?) {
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
    
    /**
     * emoticonList is one String sent as is, and success gets an untyped Any? because nothing here
     * reads the response.
     */
    fun deleteUserEmoticon(emoticonList: String, success: (data: Any?) -> Unit = {}, error: (error: Throwable) -> Unit = {}, finish: () -> Unit = {}) {
        addCompositeDisposable(DoObserver(HttpStandard.instance.dataSource.deleteUserEmoticon(emoticonList), object : RxObserver<Any>() {
            override fun success(data: Any?) {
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
