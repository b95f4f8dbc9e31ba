/*
 * Base activity that puts each subclass's layout inside a shared frame and runs the common
 * lifecycle work around it. In onCreate it inflates the content from layoutContentResID into
 * base_content, then calls initViewBindClick, initViewData and, about 200 ms later on the main
 * thread, afterInitViewData. Each lifecycle callback pushes an ActivityEvent into one
 * BehaviorSubject, which RxLifecycle streams use to end themselves. Disposables, presenters and
 * coroutine Jobs registered through the add* methods are released together in onDestroy. The class
 * also hides the soft keyboard on touches outside text fields, shows a single loading dialog, and
 * sends auth failures and IM kick-outs through logout and login2.
 */
package com.rentevio.android.ui.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.framework.ui.event.EmptyEvent
import com.rentevio.android.framework.ui.event.NimStatusEvent
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.exception.AuthException
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.NIMHelper
import com.rentevio.android.ui.base.mvp.ILoadView
import com.rentevio.android.ui.base.mvp.IPresenter
import com.rentevio.android.ui.dialog.LoadingDialog
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.message.view.MessagesView
import com.rentevio.android.ui.module.user.utils.PayUtils
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.ScreenShotListenManager
import com.rentevio.android.utils.StatusBarUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * Activity基类
 */
abstract class UIControlLayerActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent>,
        ILoadView {

    /**
     * Created in onCreate; it must be assigned before onPause runs stopScreenShotListen.
     */
    private lateinit var screenShotListenManager: ScreenShotListenManager
    /**
     * BehaviorSubject keeps the latest ActivityEvent, so a stream bound after onResume still sees
     * RESUME and can end on the matching later event.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()
    /**
     * Disposables, presenters and jobs are only added during the activity's life and are released
     * in onDestroy, but the lists themselves are never cleared.
     */
    private val disposables = mutableListOf<Disposable>()
    private val presenters = mutableListOf<IPresenter<ILoadView>>()
    private val jobs = mutableListOf<Job>()
    private var imm: InputMethodManager? = null
    private var isHasScreenShotListener = false
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so there is at most
     * one dialog instance at a time.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * hide() returns a plain Observable, so callers can subscribe but cannot cast it back and push
     * their own events.
     */
    override fun lifecycle(): Observable<ActivityEvent> {
        return lifecycleSubject.hide()
    }

    /**
     * The returned transformer ends the upstream when the given event is emitted, for example
     * bindUntilEvent(ActivityEvent.PAUSE) on a stream started in onResume.
     */
    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    /**
     * RxLifecycleAndroid picks the end event from the latest one: CREATE ends on DESTROY, START on
     * STOP, RESUME on PAUSE, and PAUSE or STOP on DESTROY.
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    /**
     * Looks up the service again on every read instead of using the cached imm field.
     */
    private val getImm: InputMethodManager
        get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * A nonzero value is passed to setBackgroundResource, so it must be a resource id and not a
     * packed ARGB color; 0 selects the theme's window background.
     */
    open fun backgroundColor(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenShotListenManager = ScreenShotListenManager.newInstance()
        // CREATE is emitted after super.onCreate, so subscribers bound before this point do not
        // see the event.
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        StatusBarUtils.statusBar(this)
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        AppManager.getInstance().addActivity(this)
        // The base layout must contain base_content; without it the subclass layout is not
        // inflated, and no error is raised.
        setContentView(R.layout.layout_base)

        //增加EventBus监听
        EventBus.getDefault().register(this)
        // Returning 0 from layoutContentResID leaves the frame empty, which suits screens that add
        // their views in code.
        if (layoutContentResID() != 0) {
            findViewById<ViewGroup>(R.id.base_content)?.let {
                LayoutInflater.from(this).inflate(layoutContentResID(), it)
                //为内容布局设置背景
                if (it.childCount > 0) {
                    // Only the first child of the inflated content gets the background and the
                    // click listener; any further children are left as they are.
                    val val1 = it.getChildAt(0)
                    setBackground(val1)
                    //堵住空白击穿
                    val1.clicks {

                    }
                }

            }
        }

        // The island message view is optional in the base layout, so each lifecycle hook first
        // checks whether it is present.
        if (null != findViewById<MessagesView>(R.id.view_island_messages)) {
            findViewById<MessagesView>(R.id.view_island_messages).onCreate()
        }
        // The two init steps are wrapped separately, so an exception in click binding is logged
        // and data setup still runs.
        try {
            initViewBindClick()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        try {
            initViewData()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        // Registered as a Job, so if the activity is destroyed within the 200 ms delay,
        // afterInitViewData is never called.
        addJob(200) {
            try {
                afterInitViewData()
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
        }

    }

    protected open fun afterInitViewData() {

    }


    /**
     * If the theme defines no window background resource, the id resolves to 0, and
     * setBackgroundResource(0) removes the view's background.
     */
    fun setBackground(view: View?) {
        val color = backgroundColor()
        if (color == 0) {
            val windowBackground = windowBackground
            view?.setBackgroundResource(windowBackground)
        } else {
            view?.setBackgroundResource(color)
        }
    }

    /**
     * 获取window背景资源
     *
     * @return 背景资源
     */
    private val windowBackground: Int
        get() {
            // Reads a single attribute, so its value sits at index 0; the default 0 is returned
            // when the attribute is not a resource reference.
            val arr: TypedArray? = this.theme?.obtainStyledAttributes(
                    intArrayOf(android.R.attr.windowBackground))
            val windowBackground: Int = arr?.getResourceId(0, 0) ?: 0
            // The TypedArray must be recycled once the id has been read, and the id stays valid
            // afterwards.
            arr?.recycle()
            return windowBackground
        }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        // Runs before RESUME is emitted, so createCreateingView cannot yet see RESUME through the
        // lifecycle subject.
        createCreateingView()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
        MobclickAgent.onResume(this)
        if (null != findViewById<MessagesView>(R.id.view_island_messages)) {
            findViewById<MessagesView>(R.id.view_island_messages).onResume()
        }
    }


    override fun onPause() {
        super.onPause()
        // deleteCreateingView pairs with createCreateingView in onResume and runs before PAUSE is
        // emitted.
        deleteCreateingView()
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        MobclickAgent.onPause(this)
        // Hides the keyboard with the decor view's token on every pause, so it does not stay open
        // over the next screen.
        hideSoftKeyboard()
        stopScreenShotListen()
        if (null != findViewById<MessagesView>(R.id.view_island_messages)) {
            findViewById<MessagesView>(R.id.view_island_messages).onPause()
        }


    }

    override fun onStop() {
        super.onStop()
        lifecycleSubject.onNext(ActivityEvent.STOP)
    }

    private fun startScreenShotListen() {
        if (!isHasScreenShotListener) {
            screenShotListenManager.setListener(object : ScreenShotListenManager.OnScreenShotListener {
                override fun onShot(imagePath: String) {
                }
            })
            screenShotListenManager.startListen()
            isHasScreenShotListener = true
        }
    }

    /**
     * The flag makes this a no-op when no listener is running, so calling it on every pause is
     * harmless.
     */
    private fun stopScreenShotListen() {
        if (isHasScreenShotListener) {
            screenShotListenManager.stopListen()
            isHasScreenShotListener = false
        }
    }

    /**
     * 登记订阅，页面销毁时统一释放
     */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * 批量添加IPresenter,页面销毁时统一解绑
     */
    fun addPresenters(vararg presenters: IPresenter<ILoadView>) {
        for (presenter in presenters) {
            addPresenter(presenter)
        }
    }

    /**
     * 添加IPresenter并绑定视图,页面销毁时统一解绑
     */
    fun addPresenter(presenter: IPresenter<ILoadView>?) {
        // A null presenter is skipped; a non-null one is attached to this view before it is
        // stored, and it is detached again in onDestroy.
        if (presenter != null) {
            presenter.attachView(this)
            this.presenters.add(presenter)
        }
    }

    /**
     * 增加Job
     * 有些异步任务,特别是倒计时,当页面销毁时一定要销毁Job
     */
    fun addJob(job: Job) {
        jobs.add(job)
    }

    /**
     * 延时后在主线程执行任务,并登记为Job
     */
    fun addJob(delay: Long = 0, job: () -> Unit = {}) {
        // The coroutine waits on GlobalScope's default dispatcher and runs the block only on Main;
        // because it is tracked in jobs, cancelling it during the wait skips the block.
        addJob(GlobalScope.launch {
            // With the default delay of 0, the block still runs asynchronously on Main, after the
            // current call returns.
            delay(delay)
            withContext(Dispatchers.Main) {
                job()
            }
        })
    }

    /**
     * 初始化数据
     */
    @Throws(JSONException::class)
    protected abstract fun initViewData()

    /**
     * 初始化视图与点击监听
     */
    protected abstract fun initViewBindClick()


    protected abstract fun layoutContentResID(): Int

    protected open fun createCreateingView() {

    }

    protected open fun deleteCreateingView() {

    }

    /**
     * Ignores the event's contents and reads the live NIM status when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(nimStatusEvent: NimStatusEvent) {
        // A kick-out sends a logged-in user to login2; any other status reaches only MainActivity,
        // through notifyImStatus.
        val statusCode = NIMClient.getStatus()
        if (statusCode == StatusCode.KICKOUT || statusCode == StatusCode.KICK_BY_OTHER_CLIENT) {
            if (AppToken.getInstance().isLogin()) {
                login2()
            }
        } else {
            if (this is MainActivity) {
                (this as MainActivity).notifyImStatus()
            }
        }
    }

    override fun finish() {
        super.finish()
        AppManager.getInstance().finishActivity(this)
    }

    /**
     * Each release step has its own try, so one failing disposable, presenter or job does not stop
     * the rest from being released.
     */
    override fun onDestroy() {
        // DESTROY is emitted first, so streams bound with bindToLifecycle end before the manual
        // cleanup below runs.
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        EventBus.getDefault().unregister(this)
        dismissLoading()
        if (null != findViewById<MessagesView>(R.id.view_island_messages)) {
            findViewById<MessagesView>(R.id.view_island_messages).onDestroy()
        }

        // Disposables already disposed are skipped, for example ones that the lifecycle binding
        // has already ended.
        for (disposable in disposables) {
            if (!disposable.isDisposed) {
                try {
                    disposable.dispose()
                } catch (ignored: Throwable) {
                }

            }
        }

        for (presenter in presenters) {
            try {
                presenter.detachView()
            } catch (ignored: Throwable) {
            }

        }
        for (job in jobs) {
            try {
                job.cancel()
            } catch (ignored: Throwable) {
            }

        }
        // The framework's onDestroy is called last. dismissLoading only posts its work, so the
        // dialog closes after this method has returned.
        super.onDestroy()
    }

    /**
     * Keyboard handling runs only on ACTION_DOWN; moves and ups go straight to normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                onGlobalTouchDown(ev)
                val v = currentFocus
                val isEdit = isClickEditView(ev, window.decorView as ViewGroup)
                // The keyboard is hidden only if the touch is outside the focused EditText, lands
                // on no EditText anywhere in the window, and the subclass allows it.
                if (isShouldHideKeyboard(v, ev)
                        && !isEdit
                        && touchOutsideHideKeyboard()
                ) {
                    if (v != null) {
                        v.clearFocus()
                        hideSoftKeyboard(v.windowToken)
                    } else {
                        window.decorView.clearFocus()
                        hideSoftKeyboard(window.decorView.windowToken)
                    }
                }
            }
            // If anything here throws, it is logged and the touch is reported as not consumed by
            // returning false.
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        return false
    }


    protected open fun onGlobalTouchDown(ev: MotionEvent) {

    }

    open fun touchOutsideHideKeyboard(): Boolean {
        return true
    }

    /**
     * 判断点击的是不是EdittText
     *
     * @param ev
     * @return
     */
    private fun isClickEditView(ev: MotionEvent, v: ViewGroup): Boolean {
        // Searches the view tree depth first and checks nested groups before a child's own bounds,
        // so a hit deep inside returns true at once.
        val count = v.childCount
        var cView: View? = null
        for (i in 0 until count) {
            cView = v.getChildAt(i)
            if (cView is ViewGroup) {
                if (isClickEditView(ev, cView)) {
                    return true
                }
            }
            if (cView is EditText) {
                val l = intArrayOf(0, 0)
                cView.getLocationInWindow(l)
                val left = l[0]
                val top = l[1]
                val right = left + cView.width
                val bottom = top + cView.height

                // The bounds are strict: an EditText at left 100 and width 200 covers x from 101
                // to 299, so a touch at x = 300 counts as outside.
                if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 显示键盘
     *
     * @param editText
     */
    fun showSoftKeyboard(editText: EditText?) {
        // A null field is ignored; otherwise the field takes focus first, because the input method
        // shows only for a focused view.
        if (editText == null) {
            return
        }
        editText.requestFocus()
        val imm = getImm
        imm?.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        val len = editText.text.length
        // Puts the cursor after the last character, so for text of length 5 the selection is at 5.
        editText.setSelection(len)
    }

    /**
     * 隐藏当前窗口的软键盘
     */
    fun hideSoftKeyboard() {
        // Uses the decor view's window token, which covers whichever view has focus in this
        // window.
        val curDecorView = window.decorView ?: return
        if (null == curDecorView.context) return
        val imm = getImm
        imm?.hideSoftInputFromWindow(curDecorView.windowToken, 0)
    }

    /**
     * 清除输入框焦点并隐藏软键盘,输入框为空时隐藏当前窗口的软键盘
     */
    fun hideSoftKeyboard(editText: EditText?) {
        if (null == editText) {
            hideSoftKeyboard()
        } else {
            editText.clearFocus()
            val imm = getImm
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }

    }

    /**
     * 隐藏软键盘（可用于所有 Dialog，在 Dialog 关闭的时候调用）
     */
    protected fun hideSoftKeyboard(token: IBinder?) {
        // The onHideKeyboard hook is called even when the token is null and nothing was hidden.
        if (token != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, 0)
        }
        onHideKeyboard()
    }

    /**
     * 处理软键盘隐藏后需要处理的事件（可用于所有 Dialog，在 Dialog 关闭的时候调用）
     */
    protected open fun onHideKeyboard() {

    }

    /**
     * 切换键盘显示与否状态
     */
    protected fun toggleSoftKeyboard() {
        val imm = getImm
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * 判断是否需要隐藏键盘（触点不在当前焦点输入框内）
     *
     * @param v
     * @return
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // With no focused view, or a focused view that is not an EditText, the method returns
        // true, so a touch down may clear focus and hide the keyboard.
        if (v != null && v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return true
    }

    /**
     * This extension and the clicks(t, ...) overload would have the same JVM signature (View,
     * OnClickListener), so the overload is given a separate JvmName.
     */
    fun <T : View> T.clicks(onClickListener: View.OnClickListener) {
        ViewUtils.clicks(this, onClickListener)
    }

    /** The same, with the view as argument: clicks(view) { ... }. */
    @JvmName("clicksOn")
    fun <T : View?> clicks(t: T, onClickListener: View.OnClickListener) {
        ViewUtils.clicks(t, onClickListener)
    }

    fun <T : View> T.longClicks(onLongClickListener: View.OnLongClickListener) {
        ViewUtils.longClicks(this, onLongClickListener)
    }

    override fun showLoading() {
        showLoading("")
    }

    /**
     * The work is posted to Main, so showLoading can be called from any thread; show runs before
     * setContent and sets the text on the dialog already shown.
     */
    override fun showLoading(content: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                if (null == loadingDialog) {
                    loadingDialog = LoadingDialog(this@UIControlLayerActivity)
                }
                loadingDialog?.show()
                loadingDialog?.setContent(content)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Setting the dialog to null after dismissing it means the next showLoading builds a new
     * dialog.
     */
    override fun dismissLoading() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                loadingDialog?.dismiss()
                loadingDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The checks run in order and the first match wins; an error that matches none of them is
     * dropped without a message.
     */
    override fun defaultError(e: Throwable) {
        if (e is AuthException) {
            toast(e.message)
            login2()
        } else if (e is ApiException) {
            ToastUtil.errorToast(e.message, e.resultCode)
        } else if (e.isNetworkError()) {
            toast(R.string.toastNetworkError)

        }
    }

    /**
     * Local state is cleared in sequence: the order, the club room, the stored user, the token and
     * the feed draft, then third-party sign-ins, and NIM last.
     */
    fun logout() {
        AppToken.getInstance().isLogin()
        PayUtils.clearOrder()
        ClubRoomManager.getInstance().logout()
        DbUtils.getInstance().clearUser()
        AppToken.getInstance().reset()
        DbHelper.setFeedDraft(null)
        // The WeChat and QQ OAuth removals each have their own try, so a failure in one does not
        // stop the other or the NIM logout.
        try {
            if (UmengHelper.isInstallWechat(this)) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            if (UmengHelper.isInstallQQ(this)) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        NIMHelper.logout()
    }

    /**
     * After logout, every activity tracked by AppManager is finished and the login screen is
     * started from this context.
     */
    override fun login2() {
        MediaManager.stopMusic()
        MobclickAgent.onProfileSignOff()
        logout()
        AppManager.getInstance().finishAllActivity(true)
        LoginActivity.newInstance(this)
    }

    /**
     * Returns true after sending the user to log in, so a caller can stop as soon as this is true.
     */
    fun isNotLoginAndJump2(): Boolean {
        if (!AppToken.getInstance().isLogin()) {
            login2()
            return true
        }
        return false
    }

    fun toast(message: Int) {
        ToastUtil.toast(message)
    }

    fun toast(message: String?) {
        ToastUtil.toast(message)
    }

    /**
     * Undefined and landscape orientations both return false.
     */
    fun isScreenOrientationPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(emptyEvent: EmptyEvent) {
    }
}
