/*
 * Shows an about screen with the app version, links to upgrade, terms, privacy and the app market,
 * and a switch for Wi-Fi auto-download. Click handlers are wired in initViewBindClick.
 * initViewData registers the config presenter, fills the version label and schedules the first
 * switch refresh. The switch state lives in DbHelper.autoDownloadWifi, and each tap flips it and
 * redraws the switch.
 */
package com.rentevio.android.ui.module.setting.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.BuildConfig
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.mvp.AppConfigPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.ScreenUtils

class AboutActivity : BaseActivity() {

    companion object {
        fun newInstance(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val appConfigPresenter = AppConfigPresenter()

    override fun layoutContentResID(): Int = R.layout.activity_about

    override fun initViewBindClick() {
        //返回
        findViewById<ImageView>(R.id.back).clicks {
            onBackPressed()
        }
        //查看新版本
        findViewById<LinearLayout>(R.id.checkUpdate).clicks {
            RouterActivity.newInstance(it.context, RouterScheme.TYPE_APP_UPGRADE)
        }
        //展示服务协议
        findViewById<LinearLayout>(R.id.aboutUserService).clicks {
            BrowserActivity.newInstanceService(this)
        }
        //展示隐私政策
        findViewById<LinearLayout>(R.id.aboutSecretService).clicks {
            BrowserActivity.newInstancePrivacy(this)
        }

        findViewById<LinearLayout>(R.id.auto_download)?.click {
            // The flag is flipped before the redraw because refreshAutoButton reads
            // DbHelper.autoDownloadWifi to choose the colors and the slide direction.
            DbHelper.autoDownloadWifi = !DbHelper.autoDownloadWifi
            refreshAutoButton()
        }
        // Track and thumb start rounded and in the off colors, and initViewData later applies the
        // stored state.
        findViewById<View>(R.id.ic_auto_download_bg)?.radius(10)
        findViewById<View>(R.id.ic_auto_download_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
        findViewById<View>(R.id.ic_auto_download_thumb)?.radius(12)
        findViewById<View>(R.id.ic_auto_download_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))


        findViewById<LinearLayout>(R.id.goto_market)?.click {
            AppUtils.openApplicationMarket(this)
        }
    }

    override fun initViewData() {
        addPresenters(appConfigPresenter)
        // Release builds show only the version, while debug builds append the build time in
        // yyyy-MM-dd HH:mm:ss format inside full-width parentheses.
        findViewById<TextView>(R.id.tv_version)?.text = "2.1.1" + if (AppUtils.isDebug) {
            "（${BuildConfig.build_time_millis.dateFormat("yyyy-MM-dd HH:mm:ss")}）"
        } else {
            ""
        }

        // isInit is true here, so a switch that is off keeps its thumb in place instead of sliding
        // left.
        addJob(500) {
            refreshAutoButton(true)
        }
    }

    private fun refreshAutoButton(isInit: Boolean = false) {
        // The thumb's current x is the animation's start value, or 0 when the view is missing.
        val range = findViewById<View>(R.id.ic_auto_download_thumb)?.x ?: 0f
        if (!DbHelper.autoDownloadWifi) {
            findViewById<View>(R.id.ic_auto_download_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color.white_10))
            findViewById<View>(R.id.ic_auto_download_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._3F3F3F))
            // Off slides the thumb 20dp left, e.g. from 100 to 40 if 20dp is 60px; on the first
            // refresh the end equals the start, so the thumb does not move.
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_auto_download_thumb), "translationX", range, range - if (!isInit) ScreenUtils.dpToPx(20) else 0).apply {
                duration = 250
            }.start()
        } else {
            findViewById<View>(R.id.ic_auto_download_bg)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91_30))
            findViewById<View>(R.id.ic_auto_download_thumb)?.setBackgroundColor(ResourceUtils.getColor(R.color._1FFF91))
            // On slides the thumb 20dp right, including on the first refresh, e.g. from 100 to 160
            // with the same 60px.
            ObjectAnimator.ofFloat(findViewById<View>(R.id.ic_auto_download_thumb), "translationX", range, range + ScreenUtils.dpToPx(20)).apply {
                duration = 250
            }.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // The config request is sent again every time the screen resumes.
        appConfigPresenter.appconfig()
    }
}
