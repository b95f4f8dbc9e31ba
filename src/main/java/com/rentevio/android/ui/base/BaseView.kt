/*
 * A FrameLayout-based view that presenters use as their load view, with a lifecycle the host must
 * call by hand. onCreate registers it on the default EventBus, onResume and onPause toggle
 * isCurrentShow, and onDestroy undoes all of it. Presenters and coroutine jobs are kept in lists
 * so that onDestroy can detach and cancel them. Loading, error and login calls go to the host
 * BaseActivity when the view's context is one.
 */
package com.rentevio.android.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.rentevio.android.framework.ui.event.EmptyEvent
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.IPresenter
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    ILoadView {
    // 是否显示在最顶层
    protected var isCurrentShow: Boolean = false

    /** The same flag, for subclasses that read it as isCurrentShow(). */
    @JvmName("currentShow")
    protected fun isCurrentShow() = isCurrentShow

    private val presenters = ArrayList<IPresenter<*>>()
    private val jobs = ArrayList<Job>()

    open fun onCreate() {
        // EventBus throws when the same subscriber is registered twice, so the check lets onCreate
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    open fun onResume() {
        isCurrentShow = true
    }

    open fun onPause() {
        isCurrentShow = false
    }

    open fun onDestroy() {
        // isCurrentShow is cleared first, so the view no longer counts as shown while it is being
        // torn down.
        onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        presenters.forEach {
            // Each detach and each cancel has its own try block, so one failure does not stop the
            // rest from being released.
            try {
                it.detachView()
            } catch (ignored: Throwable) { }
        }
        jobs.forEach {
            try {
                it.cancel()
            } catch (ignored: Throwable) { }
        }
    }

    fun addPresenters(vararg presenters: IPresenter<ILoadView>) {
        presenters.forEach { presenter ->
            addPresenter(presenter)
        }
    }

    fun addPresenter(presenter: IPresenter<ILoadView>?) {
        presenter?.run {
            // The presenter is attached before it is stored; a null presenter is skipped.
            presenter.attachView(this@BaseView) // 自动关联Presenter
            this@BaseView.presenters.add(this)  // 自动管理，页面销毁时自动回收内存，避免内存泄漏
        }
    }

    fun addJob(job: Job) {
        jobs.add(job)
    }

    /**
     * Example: addJob(500) { ... } waits about 500 ms off the main thread, then runs the block on
     * Main; if onDestroy cancels the job during the wait, the block never runs.
     */
    fun addJob(
        delay: Long = 0,
        job: () -> Unit = {}
    ) {
        addJob(
            GlobalScope.launch {
                delay(delay)
                withContext(Dispatchers.Main) {
                    job()
                }
            }
        )
    }

    override fun showLoading() {
        showLoading("")
    }

    override fun showLoading(content: String) {
        if (context is BaseActivity) {
            (context as BaseActivity).showLoading(content)
        }
    }

    override fun dismissLoading() {
        if (context is BaseActivity) {
            (context as BaseActivity).dismissLoading()
        }
    }

    /**
     * The first match wins. A BaseActivity host handles every error; otherwise auth errors toast
     * and call login2, API errors toast with their result code, network errors show the standard
     * message, and anything else is dropped.
     */
    override fun defaultError(e: Throwable) {
        if (context is BaseActivity) {
            (context as BaseActivity).defaultError(e)
        } else if (e is AuthException) {
            ToastUtil.toast(e.message)
            login2()
        } else if (e is ApiException) {
            ToastUtil.errorToast(e.message, e.resultCode)
        } else if (e.isNetworkError()) {
            ToastUtil.toast(R.string.toastNetworkError)
        }
    }

    fun logout() {
        if (context is BaseActivity) {
            (context as BaseActivity).logout()
        }
    }

    override fun login2() {
        if (context is BaseActivity) {
            (context as BaseActivity).login2()
        }
    }


    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * This empty subscriber gives the class a subscribe method, since EventBus refuses to register
     * an object that has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(emptyEvent: EmptyEvent) {

    }
}
