/*
 * Base dialog that inflates a subclass layout, stretches itself to screen width on a transparent
 * background, and acts as an ILoadView for presenters. onCreate registers with EventBus, then runs
 * beforeAddingContent, setContentView, optional window animations and initialize, in that order.
 * Presenters and coroutine jobs collected while the dialog lives are detached and cancelled in
 * dismiss, which also unregisters from EventBus. Errors passed to defaultError become toasts, and
 * an AuthException also triggers login2.
 */
package com.rentevio.android.ui.base

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import com.rentevio.android.R
import com.rentevio.android.framework.ui.event.EmptyEvent
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.IPresenter
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseDialog(context: Context) : AlertDialog(context), ILoadView {
    abstract var layoutId: Int

    /**
     * Presenters are attached on add and detached only in dismiss.
     */
    private val presenters = mutableListOf<IPresenter<*>>()
    /**
     * These jobs are cancelled in dismiss, which also stops pending delayed callbacks.
     */
    private val jobs = mutableListOf<Job>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // This runs before setContentView, so window features that must be set before content
        // still take effect.
        beforeAddingContent()
        setContentView(layoutId)
        val windowAnimations = windowAnimations()
        // An animation id of 0 means none, and the window's default is kept.
        if (windowAnimations != 0) {
            window?.setWindowAnimations(windowAnimations)
        }
        initialize()
    }

    override fun show() {
        super.show()
        val layoutParams = window?.attributes
        layoutParams?.width = ScreenUtils.getScreenWidth()
        // A height of 0 or less keeps the window's existing height, while width is always the full
        // screen width.
        if (height() > 0)
            layoutParams?.height = height()
        layoutParams?.gravity = gravity()
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(ResourceUtils.getColor(R.color.transparent)))
    }

    abstract fun gravity(): Int

    open fun height() = 0

    open fun windowAnimations() = 0

    fun setWindowAnimations(animId: Int) {
        if (animId != 0) {
            window?.setWindowAnimations(animId)
        }
    }

    protected open fun beforeAddingContent() {}

    abstract fun initialize()

    fun addPresenters(vararg presenters: IPresenter<ILoadView>?) {
        for (presenter in presenters) {
            addPresenter(presenter)
        }
    }

    fun addPresenter(presenter: IPresenter<ILoadView>?) {
        presenter?.let {
            it.attachView(this)
            this.presenters.add(it)
        }
    }

    fun addJob(job: Job) {
        jobs.add(job)
    }

    /**
     * The block waits delay milliseconds on a GlobalScope coroutine and then runs on the main
     * thread. The job is tracked, so dismissing first cancels it.
     */
    fun addJob(delay: Long = 0, job: () -> Unit = {}) {
        addJob(GlobalScope.launch {
            delay(delay)
            withContext(Dispatchers.Main) {
                job()
            }
        })
    }

    override fun showLoading() {
        showLoading("")
    }

    override fun showLoading(content: String) {
    }

    override fun dismissLoading() {

    }

    override fun defaultError(e: Throwable) {
        // Errors that are not AuthException or ApiException and are not network errors are dropped
        // without a message.
        when (e) {
            is AuthException -> {
                ToastUtil.toast(e.message)
                login2()
            }
            is ApiException -> ToastUtil.errorToast(e.message, e.resultCode)
            else -> if (e.isNetworkError()) {
                ToastUtil.toast(R.string.toastNetworkError)
            }
        }
    }

    override fun login2() {
    }

    fun logout() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(emptyEvent: EmptyEvent) {
    }

    override fun dismiss() {
        EventBus.getDefault().unregister(this)
        // Each detach and cancel is wrapped separately, so one failure neither stops the others
        // nor prevents super.dismiss.
        presenters.forEach {
            try {
                it.detachView();
            } catch (e: Throwable) {
            }
        }
        jobs.forEach {
            try {
                it.cancel()
            } catch (e: Throwable) {
            }
        }
        super.dismiss()
    }
}
