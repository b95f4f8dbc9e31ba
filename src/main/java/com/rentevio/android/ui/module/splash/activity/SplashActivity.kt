/*
 * Shows a splash screen and, after a short delay, sends the user on to login, the profile guide or
 * the main screen. initViewData may fetch the app config first, then initNext drops launches that
 * only resurface an already running app, and next schedules start after 1500 ms. start picks the
 * destination in a fixed order. It can also open RouterActivity for a scheme found in the intent
 * data or in the action extra that newInstance stores.
 */
package com.rentevio.android.ui.module.splash.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.login.activity.UserPart1Activity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.AppConfigPresenter
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import io.reactivex.disposables.Disposable

class SplashActivity : BaseActivity() {
    /**
     * start disposes this if it is still active, before any navigation happens.
     */
    var adDurationDisposable: Disposable? = null // 广告时长Disposable

    override fun layoutContentResID() = R.layout.activity_splash

    override fun initViewData() {
        // The config is fetched first only in compliance mode when the trial VIP wording is empty;
        // in that case initNext runs from the config callback, otherwise it runs at once.
        if (DbHelper.isCompliance() && DbHelper.getAppConfig().trialVipCopy.wording.length == 0) {
            AppConfigPresenter().appconfig {
                initNext()
            }
        } else {
            initNext()
        }

    }

    private fun initNext() {
        if (intent != null) {
            // If the task was brought to the front while another activity is on top, close the
            // splash so the user lands back on that activity.
            if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
                if (AppManager.getInstance().currentActivity().javaClass != javaClass) {
                    finish()
                    return
                }
            }
        }
        // When the app is already running, a fresh MAIN/LAUNCHER intent must not restart the
        // splash flow, so the splash closes.
        if (!isTaskRoot) {
            // app 已经启动
            val intent = intent
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        next()
    }

    private fun next() {
        if (DbHelper.isCompliance()) {
            // This file-directory cleanup runs only in compliance mode.
            PathUtils.startAppDeleteFileDirctory()
        }
        // start runs 1500 ms later through BaseActivity.addJob.
        addJob(1500) {
            start()
        }
    }

    private fun start(scheme: String = "") {
        // The user may have left during the 1500 ms delay; in that case nothing is opened.
        if (isFinishing) return
        adDurationDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        // Login comes first, then the profile guide, and only then the main screen; each branch
        // finishes the splash.
        if (!AppToken.getInstance().isLogin()) {
            LoginActivity.newInstance(this)
            finish()
            return
        }
        if (AppToken.getInstance().userProfile.info.isNeedGuideUserInfo) {
            UserPart1Activity.newInstance(this)
            finish()
            return
        }
        // MainActivity is started before any RouterActivity, so the routed screen opens on top of
        // it.
        MainActivity.newInstance(this)
        // A scheme in the intent data is routed with source "H5", and club links are tracked with
        // the room id first.
        if (RouterScheme.isRouter(intentDataString)) {
            RouterScheme.genRouterScheme(intentDataString)?.let { router ->
                if (router.isClub) {
                    GrowingIOTrackHelper.club_participate(ClubRoom().apply { id = router.roomId }, "站外H5分享链接跳转")
                }
            }
            RouterActivity.newInstance(this, intentDataString, "H5")
        }

        // The action extra passed through newInstance is routed with its own from value.
        if (RouterScheme.isRouter(action)) {
            RouterActivity.newInstance(this, action, from)
        }

        finish()
    }

    override fun initViewBindClick() {}

    private val intentDataString: String
        get() = intent.dataString ?: ""

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    companion object {
        private const val KEY_ACTION = "action"
        private const val KEY_FROM = "from"

        fun newInstance(context: Context, action: String?, from: String) {
            context.startActivity(Intent(context, SplashActivity::class.java)
                    .putExtra(KEY_ACTION, action)
                    .putExtra(KEY_FROM, from))
            if (context is Activity) {
                // A zero transition makes the splash appear without animation.
                context.overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(R.style.SplashThemeAfter)
        super.onCreate(savedInstanceState)
    }

    /**
     * Both extras fall back to "" when they are missing.
     */
    val action get() = intent.getStringExtra(KEY_ACTION) ?: ""
    val from get() = intent.getStringExtra(KEY_FROM) ?: ""

}
