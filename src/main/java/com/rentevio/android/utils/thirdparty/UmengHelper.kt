/*
 * Starts Umeng analytics with the manifest key, forwards error reports to it, and checks whether
 * three share apps are installed by package name.
 */
package com.rentevio.android.utils.thirdparty

import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.Utils
import com.rentevio.android.utils.AppUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng analytics (the common SDK), and whether the share targets are installed.
 */
object UmengHelper {

    private const val PACKAGE_WECHAT = "com.tencent.mm"
    private const val PACKAGE_QQ = "com.tencent.mobileqq"
    private const val PACKAGE_SINA = "com.sina.weibo"

    /**
     * Starts analytics with the app key from the manifest's UMENG_APPKEY meta-data and the build's
     * channel, counting pages per activity; without a key there is nothing to report to and
     * analytics stays off.
     */
    fun init() {
        val app = Utils.getApp()
        // GET_META_DATA is needed for metaData to be filled in. A manifest without meta-data gives
        // null, which the safe call turns into a null key.
        val appKey = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_APPKEY")
        if (appKey.isNullOrEmpty()) return
        // Registers as a phone device, and the last argument, the push secret, is null.
        UMConfigure.init(app, appKey, AppUtils.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        // AUTO lets the SDK record activity pages itself, so no manual page start and end calls
        // are needed.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /** Sends an error (e.g. a failed upload) to the analytics error log. */
    fun reportError(error: String) {
        // Both overloads take the application context from Utils.getApp(), so callers pass only
        // the error.
        MobclickAgent.reportError(Utils.getApp(), error)
    }

    fun reportError(error: Throwable) {
        MobclickAgent.reportError(Utils.getApp(), error)
    }

    fun isInstallWechat(context: Context): Boolean = AppUtils.isAppInstalled(context, PACKAGE_WECHAT)

    fun isInstallQQ(context: Context): Boolean = AppUtils.isAppInstalled(context, PACKAGE_QQ)

    fun isInstallSina(context: Context): Boolean = AppUtils.isAppInstalled(context, PACKAGE_SINA)
}
