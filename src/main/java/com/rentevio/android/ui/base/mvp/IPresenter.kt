/*
 * Presenter lifecycle in which a view is attached, then later detached.
 */
package com.rentevio.android.ui.base.mvp

interface IPresenter<in V : IView> {
    fun attachView(view: V)

    fun detachView()
}
