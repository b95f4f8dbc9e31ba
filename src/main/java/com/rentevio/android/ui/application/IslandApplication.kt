/*
 * Sets up the app process, holding back networking, logging, messaging and third-party setup until
 * DbHelper.isCompliance() is true, and tracks when the app goes to the background and comes back.
 * onCreate installs a chaining crash handler, sets the static instance, then calls
 * appComplianceInit. That call is public, so a later call can finish setup once compliance is
 * granted, and it does the work at most once per process. Every init step except MediaManager.init
 * logs its own failure, so one failing step does not stop the others. A delayed check after each
 * pause marks the app as backgrounded, and the next resume posts an AppBackground2Front event.
 */
package com.rentevio.android.ui.application

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import android.util.Log

import com.danikula.videocache.HttpProxyCacheServer
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.framework.ui.base.BaseApplication
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.NIMHelper
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.club.activity.ClubListActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.user.utils.PayUtils
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.netease.nimlib.sdk.util.NIMUtil

import io.reactivex.plugins.RxJavaPlugins

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

class IslandApplication : BaseApplication() {

    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: IslandApplication
    }

    override fun isDebug(): Boolean {
        return AppUtils.isDebug()
    }

    /**
     * Set to true before any step runs, so a step that fails is not retried on a later call.
     */
    private var isComplianceInit = false

    fun appComplianceInit() {
        if (!DbHelper.isCompliance()) {
            return
        }
        if (isComplianceInit) {
            return
        }
        isComplianceInit = true
        try {
            AppToken.getInstance()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        try {
            HttpStandard.getInstance().build()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        /* 日志组件初始化 */
        try {
            LogUtils.init(isDebug(), "island_log")
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        //主类注册
        try {
            AppManager.getInstance().setMainClass(MainActivity::class.java)
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        try {
            NIMHelper.init()
        } catch (e: Throwable) {
            LogUtils.e(e)
        }
        //只在主进程需要初始化的
        if (NIMUtil.isMainProcess(this)) {
            try {
                UmengHelper.init()
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
            try {
                createNotificationChannels()
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
            try {
                MediaManager.init()
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * Notification channels exist only from API 26 (O), so older devices skip this entirely; the
     * channel id stays fixed.
     */
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = getString(R.string.app_name)
            val channel = NotificationChannel(
                "com.rentevio.android.im",
                name,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = ""
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.setShowBadge(true)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    /** The class of the activity last resumed: the one on top. */
    var topActivityClass: Class<*>? = null

    /**
     * topActivityClass is updated even before compliance; the background-to-front work runs only
     * when a delayed pause check has set isBackground since the last resume.
     */
    override fun onActivityResumed(activity: Activity) {
        topActivityClass = activity.javaClass
        if (!DbHelper.isCompliance()) {
            return
        }
        PayUtils.payVerify(true)
        if (isBackground) {
            EventBus.getDefault().post(EventModel(EventCode.AppBackground2Front))
            handleRecentVisit()
        }
        isBackground = false
    }

    override fun onActivityPaused(activity: Activity) {
        if (!DbHelper.isCompliance()) {
            return
        }
        // The check runs on the main thread 500 ms after the pause, so it sees the state after any
        // activity that resumes within that window.
        GlobalScope.launch {
            delay(500L)
            withContext(Dispatchers.Main) {
                val screenManager = try {
                    getSystemService(Context.POWER_SERVICE) as PowerManager
                } catch (t: Throwable) {
                    null
                }
                // If the PowerManager lookup fails, screenManager is null and "!= true" holds, so
                // the app is treated as backgrounded.
                if (AppUtils.isBackground() || screenManager?.isScreenOn != true) {
                    isBackground = true
                }
            }
        }
    }

    /**
     * After the delay, on the main thread, only a MainActivity on top is asked for its current
     * page, and the result is discarded; ClubListActivity and any other activity get no action,
     * and errors are printed rather than thrown.
     */
    fun handleRecentVisit(delay: Long = 500L) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(delay)
            try {
                val currentActivity = AppManager.getInstance().currentActivity()
                if (currentActivity is MainActivity) {
                    currentActivity.getCurrentPage()
                } else if (currentActivity is ClubListActivity) {

                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }


    /**
     * Starts false, becomes true only from the delayed pause check, and is cleared on each resume
     * after compliance.
     */
    var isBackground = false
    // 视频缓存代理
    private var cachedProxy: HttpProxyCacheServer? = null
    /**
     * Goes through the static instance rather than this, so one server is shared and created on
     * first access.
     */
    val proxy: HttpProxyCacheServer?
        get() {
            if (instance.cachedProxy == null) {
                instance.cachedProxy = instance.newProxy()
            }
            return instance.cachedProxy
        }

    private fun newProxy(): HttpProxyCacheServer? {
        return HttpProxyCacheServer(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Replaces the default handler, so an uncaught exception is logged here and then passed
        // on to the previous handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            LogUtils.e("究极异常 - Thread: ${t.name} encountered an exception:$e")
            Log.e("超级错误", "Thread: ${t.name} encountered an exception:", e)
            previousHandler?.uncaughtException(t, e)
        }
        // Assigned before appComplianceInit, so code run from there can already reach the
        // instance.
        instance = this
        appComplianceInit()
        try {
            // An empty handler drops errors that RxJava sends to its global handler instead of
            // passing them on to the thread's uncaught-exception handler.
            RxJavaPlugins.setErrorHandler({})
        } catch (t: Throwable) {
            LogUtils.e(t)
        }
    }


}
