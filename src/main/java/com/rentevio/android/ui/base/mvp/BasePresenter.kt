/*
 * Keeps the attached view for subclasses; view is null before attachView and after detachView, and
 * only these two set it.
 */
package com.rentevio.android.ui.base.mvp

/**
 * Holds the view a presenter reports to, from attachView until detachView.
 */
abstract class BasePresenter<V : IView> : IPresenter<V> {
    var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
