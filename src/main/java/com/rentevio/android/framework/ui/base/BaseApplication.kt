/*
 * Installs a default SmartRefreshLayout header, then registers two lifecycle callbacks. The first
 * is the application itself, whose empty overrides a subclass fills in. The second is an anonymous
 * object that posts the pause and resume events on the default EventBus. Because the posting lives
 * in that separate object, a subclass overriding onActivityResumed or onActivityPaused never stops
 * the events.
 */
package com.rentevio.android.framework.ui.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper
import org.greenrobot.eventbus.EventBus

/**
 * The app's Application base: it hears every activity's lifecycle (subclasses override the
 * callbacks they need) and posts ActivityPausedEvent and ActivityResumeEvent on EventBus.
 */
abstract class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    abstract fun isDebug(): Boolean

    override fun onCreate() {
        super.onCreate()
        // Lists start loading through SmartRefreshLayout.autoRefresh, which refreshes only with a header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> RefreshHeaderWrapper(View(context)) }
        // Passing this routes every activity's lifecycle to the overrides below, so subclasses
        // receive them without registering anything themselves.
        registerActivityLifecycleCallbacks(this)
        // Registered after this, so the subclass callbacks run first and the event for the same
        // activity is posted afterwards.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                EventBus.getDefault().post(ActivityResumeEvent(activity))
            }

            override fun onActivityPaused(activity: Activity) {
                EventBus.getDefault().post(ActivityPausedEvent(activity))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
