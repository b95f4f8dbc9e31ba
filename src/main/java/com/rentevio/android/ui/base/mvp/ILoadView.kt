/*
 * Contract for views that can show and dismiss a loading indicator and receive errors.
 */
package com.rentevio.android.ui.base.mvp

interface ILoadView : IView {
    fun showLoading()

    /**
     * 显示加载文字内容
     */
    fun showLoading(content: String)

    /**
     * 取消加载显示
     */
    fun dismissLoading()

    /**
     * error
     */
    fun defaultError(e: Throwable)

    fun login2()

}
