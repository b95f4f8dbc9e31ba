/*
 * Wraps each subclass layout in a shared base layout, publishes the fragment lifecycle as
 * RxLifecycle events, and releases work registered during the view's life. Each lifecycle callback
 * pushes a FragmentEvent into lifecycleSubject, and bindUntilEvent and bindToLifecycle end streams
 * from it. Subclasses supply layoutContentResID, initViewBindClick and initViewData;
 * onActivityCreated runs the last two in that order, then afterInitViewData about 200 ms later on
 * the main thread. Disposables, presenters and jobs registered through the add methods are
 * disposed, detached and cancelled in onDestroyView, along with EventBus unregistration.
 */
package com.rentevio.android.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.rentevio.android.R
import com.rentevio.android.framework.ui.event.EmptyEvent
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.IPresenter
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * UI 控制层基类.
 */
abstract class UIControlLayerFragment : Fragment(), LifecycleProvider<FragmentEvent>, ILoadView {
    /**
     * Fragment 当前生命周期 Subject，每次有生命周期回调时发送消息
     */
    private val lifecycleSubject: BehaviorSubject<FragmentEvent> = BehaviorSubject.create()
    /**
     *  RxJava Disposable，注意将子线程执行的放到这个类管理
     *  @see addDisposable
     */
    private val disposables: MutableList<Disposable> = mutableListOf()

    /**
     * Mvp Presents, try add [IPresenter] to [presenters]
     *
     * @see addPresenter
     */
    private val presenters: MutableList<IPresenter<*>> = mutableListOf()
    /**
     *  Kotlin Job，注意将子线程执行的放到这个类管理
     */
    private val jobs: MutableList<Job> = mutableListOf()


    /**
     * 此为 Fragment 的本地生命周期Rx操作符
     */
    override fun lifecycle(): Observable<FragmentEvent> {
        // hide() exposes the subject as a plain Observable, so callers can subscribe but cannot
        // push events into it.
        return lifecycleSubject.hide()
    }

    /**
     * Streams composed with this complete as soon as the fragment emits the given event, for
     * example DESTROY.
     */
    override fun <T : Any?> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    /**
     * RxLifecycleAndroid maps the latest event to its counterpart (CREATE_VIEW to DESTROY_VIEW,
     * RESUME to PAUSE). Because the subject is a BehaviorSubject, a late subscriber still sees the
     * current event.
     */
    override fun <T : Any?> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // CREATE_VIEW is emitted before inflation. The base layout is inflated without attaching
        // it to the container, because the fragment manager adds the returned view itself.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        val view = inflater.inflate(R.layout.layout_base, container, false)
        // With layoutContentResID returning 0, the empty base layout is returned. Otherwise the
        // subclass layout is attached into base_content, so its root becomes child 0.
        if (layoutContentResID() != 0) {
            view.findViewById<ViewGroup>(R.id.base_content)?.let {
                LayoutInflater.from(context).inflate(layoutContentResID(), it)
                if (it.childCount > 0) { // 设置背景颜色
                    val contentView = it.getChildAt(0)
                    setBackground(contentView)
                    clicks(contentView) {
                        // consume click event
                    }
                }
            }
        }
        return view
    }

    /**
     * 设置背景颜色
     */
    fun setBackground(contentView: View?) {
        // The value is a resource id, not a colour. 0 falls back to the theme windowBackground,
        // and if that is also 0, setBackgroundResource(0) removes the background.
        val bgColor = backgroundColor()
        if (bgColor == 0) {
            contentView?.setBackgroundResource(windowBackground)
        } else {
            contentView?.setBackgroundResource(bgColor)
        }
    }

    /**
     * 获取windowBackground
     */
    private val windowBackground: Int
        get() {
            var background = 0
            // Reads the windowBackground attribute from the hosting activity's theme; without an
            // activity the result stays 0. The TypedArray is recycled after reading.
            val typedArray = getActivity()?.theme?.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
            if (typedArray != null) {
                background = typedArray.getResourceId(0, 0)
            }
            typedArray?.recycle()
            return background
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // EventBus rejects registering a class with no @Subscribe method, which is why
        // eventReceive exists. Unregistration happens in onDestroyView.
        EventBus.getDefault().register(this)

        // 初始化View点击事件
        try {
            // Each init step has its own try, so a failure in binding clicks still lets
            // initViewData run. Errors are only logged.
            initViewBindClick()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }

        // 初始化View数据
        try {
            initViewData()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        // 稍微推迟一下调用以保证View已经准备好
        addJob(200) {
            try {
                afterInitViewData()
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is also called directly from setUserVisibleHint, so page statistics and
        // isVisibleToUser follow ViewPager page changes as well as real resumes.
        lifecycleSubject.onNext(FragmentEvent.RESUME)
        // 使用 ✓onPageStart✓ 在某页面统计时长，需要保证此函数被执行
        MobclickAgent.onPageStart(javaClass.name)
        isVisibleToUser = true
    }

    /**
     * 子类可用 Flag 记录页面可见性
     */
    protected var isVisibleToUser = false

    override fun onPause() {
        // PAUSE is emitted before super.onPause, mirroring RESUME, which is emitted after
        // super.onResume.
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
        // 在 ✓onPause✓ 友盟需要调用 ✓onPageEnd✓
        MobclickAgent.onPageEnd(javaClass.name)
        hideSoftKeyboard()
        isVisibleToUser = false
    }

    /**
     * in ViewPager, delay [200ms] and then call [onResume] or [onPause]
     * according to [isVisibleToUser]
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // After 200 ms on the main thread, this calls onResume or onPause on the fragment
        // directly. Inside the lambda, isVisibleToUser is the parameter, which shadows the
        // property. The timer is bound until DESTROY, so it is dropped once the fragment is
        // destroyed.
        Observable.timer(200, TimeUnit.MILLISECONDS)
            .compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (isVisibleToUser) {
                    onResume()
                } else {
                    onPause()
                }
            }
        super.setUserVisibleHint(isVisibleToUser)
    }

    protected fun showSoftKeyboard(needFocusView: EditText?) {
        // A null view, or one without a context, is ignored.
        if (needFocusView?.context == null) return
        val imm = needFocusView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(needFocusView, 2)
        // Moves the cursor to the end of any existing text.
        needFocusView.setSelection(needFocusView.text.length)
    }

    protected fun hideSoftKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view in the
        // activity has focus. Without an activity, nothing happens.
        val activity = getActivity() ?: return
        val decorView = activity.window.decorView
        if (decorView.context == null) return
        val imm = decorView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(decorView.windowToken, 0)
    }

    protected fun hideSoftKeyboard(view: EditText?) {
        // A null view falls back to the activity-wide hide. Otherwise focus is cleared first, then
        // the keyboard is hidden with that view's token.
        if (view == null) {
            hideSoftKeyboard()
        } else {
            view.clearFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    /**
     * 由子类实现，用于绑定点击事件
     */
    protected abstract fun initViewBindClick()

    /**
     * 由子类实现，用于初始化 View 数据
     */
    protected abstract fun initViewData()

    /**
     * 可被子类复写，在初始化 View 数据之后延迟调用
     */
    protected open fun afterInitViewData() {}


    /**
     * 加入 RxJava Disposable
     */
    fun addDisposable(disposable: Disposable) {
        // Only stored here; each stored disposable that is still active is disposed in
        // onDestroyView.
        disposables.add(disposable)
    }

    /**
     * 添加MVP Presenter to UI层，用于生命周期关联
     * @param presenters
     */
    fun addPresenters(vararg presenters: IPresenter<ILoadView>?) {
        // Null entries are skipped by addPresenter.
        presenters.forEach { addPresenter(it) }
    }

    fun addPresenter(presenter: IPresenter<ILoadView>?) {
        // The view is attached immediately, and detachView is called in onDestroyView.
        presenter?.let {
            it.attachView(this)
            presenters.add(it)
        }
    }

    /**
     * 添加到任务管理器
     * @param job
     */
    fun addJob(job: Job) {
        jobs.add(job)
    }
    fun addJob(delay: Long = 0, job: (() -> Unit) = {}) {
        // Waits delay ms on a background dispatcher, then runs job on Main. For example,
        // addJob(200) { … } runs 200 ms later unless onDestroyView cancels the registered Job
        // first.
        addJob(GlobalScope.launch {
            delay(delay)
            withContext(Dispatchers.Main) {
                job.invoke()
            }
        })
    }

    override fun onDestroyView() {
        // DESTROY_VIEW is emitted first so bound streams end. Then each registered resource is
        // released, with its exceptions swallowed so one failure does not stop the rest. super
        // runs last.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        EventBus.getDefault().unregister(this)
        dismissLoading()
        // 取消所有disposable
        disposables.forEach {
            if (!it.isDisposed) {
                try { it.dispose() } catch (t: Throwable) { /* ignore */ }
            }
        }
        // 解绑所有presenter
        presenters.forEach {
            try { it.detachView() } catch (t: Throwable) { /* ignore */ }
        }
        // 取消所有协程Job
        jobs.forEach {
            try { it.cancel() } catch (t: Throwable) { /* ignore */ }
        }

        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }

    /**
     * 在主线程执行
     */
    fun runOnUiThread(action: () -> Unit) {
        // The action is dropped when the fragment has no activity.
        getActivity()?.runOnUiThread {
            action.invoke()
        }
    }

    fun <T : View> findViewById(id: Int): T? {
        // Searches the fragment's root view. Returns null before onCreateView returns or after the
        // view is destroyed.
        return view?.findViewById(id)
    }

    fun <T : View?> clicks(t: T, onClickListener: View.OnClickListener) {
        ViewUtils.clicks(t, onClickListener)
    }

    fun <T : View?> longClicks(t: T, onLongClickListener: View.OnLongClickListener) {
        ViewUtils.longClicks(t, onLongClickListener)
    }

    override fun showLoading() {
        // Both loading methods are empty here; subclasses override them to show UI.
        showLoading("")
    }

    override fun showLoading(content: String) {}

    override fun dismissLoading() {}

    override fun defaultError(throwable: Throwable) {
        // AuthException is checked first: it shows a toast and triggers login2. ApiException
        // passes its resultCode to the error toast. Any other throwable shows a toast only when
        // isNetworkError is true; otherwise it is silent.
        when (throwable) {
            is AuthException -> { // Token 失效重新登录处理
                toast(throwable.message)
                login2()
            }
            is ApiException -> {
                ToastUtil.errorToast(throwable.message, throwable.resultCode)
            }
            else -> if (throwable.isNetworkError) {
                toast(R.string.toastNetworkError)
            }
        }
    }

    /**
     * 登录
     */
    override fun login2() { // Token 失效重新登录处理
        // Does nothing unless the hosting activity is a BaseActivity.
        getActivity()?.let { act ->
            if (act is BaseActivity) act.login2()
        }
    }

    /**
     * 是否未登录
     * 如果未登录则显示登录界面，并返回true
     */
    fun isNotLoginAndJump2(): Boolean {
        // When not logged in, this triggers login2 and returns true, so callers can return early.
        if (!AppToken.instance.isLogin()) { // 登录
            login2()
            return true
        }
        return false
    }

    fun toast(@StringRes stringId: Int) {
        ToastUtil.toast(stringId)
    }

    fun toast(toast: String?) {
        ToastUtil.toast(toast)
    }

    /**
     * 背景颜色或图片ID, 默认为0时取窗口背景
     */
    open fun backgroundColor(): Int {
        // Override to return a drawable or colour resource id; 0 means the theme windowBackground
        // is used.
        return 0
    }

    /**
     * 设置ContentView布局ID。
     */
    protected abstract fun layoutContentResID(): Int

    /**
     * Empty receiver that lets the EventBus registration in onActivityCreated succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(emptyEvent: EmptyEvent) {
    }
}
