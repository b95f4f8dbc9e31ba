/*
 * Groups stateless helpers for app metadata, launching other apps, store and settings screens,
 * process and context liveness, APK installation and screen brightness. The channel is read from
 * manifest meta-data on every access, while the version and debug values are fixed. Most methods
 * catch every Throwable and fall back to false, an empty result or doing nothing, so failures do
 * not reach callers. installAPK may send the user to the unknown-sources settings screen through
 * startInstallPermissionSettingActivity and return false, and the caller must call it again once
 * permission is granted.
 */
package com.rentevio.android.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.FileProvider

import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.RequestCode

import java.io.File
import java.util.ArrayList

object AppUtils {

    /** 获取当前渠道号 (callers read it both as channel and as getChannel()) */
    @get:JvmName("channelOf")
    val channel: String
        get() {
            // Nothing is cached, so each access queries the package manager. An absent key yields
            // an empty string, and any thrown failure, such as missing meta-data, yields "test".
            var channel: String
            try {
                val instance = IslandApplication.instance
                val appInfo = instance.packageManager
                        .getApplicationInfo(instance.packageName, PackageManager.GET_META_DATA)
                channel = appInfo.metaData.getString("UMENG_CHANNEL", "")
            } catch (e: Throwable) {
                channel = "test"
            }

            return channel
        }

    /**
     * The JvmName on the channel getter keeps its JVM name from clashing with this function's
     * getChannel signature.
     */
    fun getChannel(): String = channel

    /**
     * A fixed constant, not read from the installed package info.
     */
    val versionCode: Int
        get() = 317


    val versionName: String
        get() = "2.1.1"


    /**
     * 获取是否是debug 版本 (callers read it both as isDebug and as isDebug())
     */
    @get:JvmName("isDebugBuild")
    val isDebug: Boolean
        get() = false

    /**
     * Delegates to the property, whose getter is renamed so the two JVM methods do not collide.
     */
    fun isDebug(): Boolean = isDebug

    /**
     * Each of these channel checks re-reads the meta-data through channel.
     */
    val isChannelGooglePlay: Boolean
        get() = channel == "google_play"

    val isChannelDouYin: Boolean
        get() = channel == "douyin"

    val isChannelHuawei: Boolean
        get() = channel == "huawei"

    /**
     * 打开目标安卓app
     *
     * @param packageName
     */
    fun openTargetApp(context: Context, packageName: String) {
        try {
            // This returns null when the package has no launch activity. The !! then throws, and
            // the catch below only prints the error, so nothing opens.
            val launchIntent = context.applicationContext.packageManager.getLaunchIntentForPackage(
                packageName
            )
            context.applicationContext.startActivity(launchIntent!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否安装了目标安卓app
     *
     * @param packageName
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        // An empty name returns false before any lookup.
        if (StringUtils.isEmpty(packageName)) {
            return false
        }
        try {
            val app = context.applicationContext
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that path ends in false.
            val pinfo = app.packageManager.getPackageInfo(packageName, 0)
            return pinfo != null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Only the entry whose pid is this process and whose process name equals the package name
     * decides the result. Any importance other than IMPORTANCE_FOREGROUND, for example
     * IMPORTANCE_VISIBLE, counts as background. With no matching entry the result is false.
     */
    fun isBackground(): Boolean {
        val packageName = IslandApplication.instance.packageName
        val pid = android.os.Process.myPid()
        val runningAppProcesses = getRunningAppProcesses()
        var isBackground = false
        for (runningAppProcess in runningAppProcesses) {
            if (runningAppProcess.pid == pid) {
                if (packageName == runningAppProcess.processName) {
                    isBackground = runningAppProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    break
                }
            }
        }
        return isBackground
    }

    /**
     * 获取手机正在运行的所有进程
     */
    private fun getRunningAppProcesses(): List<ActivityManager.RunningAppProcessInfo> {
        var runningAppProcesses: List<ActivityManager.RunningAppProcessInfo>
        try {
            val am =
                IslandApplication.instance.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // 获取正在运行的进程列表
            runningAppProcesses = am.runningAppProcesses
        } catch (e: Throwable) {
            // Any failure gives an empty list, which makes isBackground report false.
            runningAppProcesses = ArrayList()
        }
        return runningAppProcesses
    }

    fun isActivityIsLive(activity: Activity?): Boolean {
        // An activity that is finishing or already destroyed counts as not live.
        return if (activity == null || activity.isDestroyed || activity.isFinishing) {
            false
        } else {
            true
        }
    }

    fun isContextIsLive(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Activities are judged by their lifecycle, and any other context is rejected only when it
        // is restricted.
        return if (context is Activity) {
            isActivityIsLive(context)
        } else if (context.isRestricted) {
            false
        } else {
            true
        }
    }

    /**
     * 打开应用商店对应应用页面
     */
    fun openApplicationMarket(context: Context, packageName: String? = context.packageName) {
        // Defaults to the caller's own package. If no store app handles the market URI, the
        // exception is swallowed.
        if (packageName == null) return
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (ex: Throwable) {
            return
        }
    }

    fun startInstallPermissionSettingActivity(
        context: Context,
        packageName: String? = context.packageName
    ) {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:$packageName")
            ).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            // An Activity starts the screen for a result, so its onActivityResult receives
            // REQUEST_INSTALL_PERMISSION_SETTING. Other contexts start it plainly.
            if (context is Activity) {
                context.startActivityForResult(
                    intent,
                    RequestCode.REQUEST_INSTALL_PERMISSION_SETTING
                )
            } else {
                context.startActivity(intent)
            }
        } catch (ex: Throwable) {
            return
        }
    }

    /**
     * 安卓O特殊处理
     *
     * @param apkFile
     */
    fun installAPK(context: Context, apkFile: File?, isCheckPermission: Boolean = true): Boolean {
        // A missing or zero-length file returns false before any intent is built.
        if (apkFile == null || !apkFile.exists() || apkFile.length() == 0L) {
            return false
        }

        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
        }
        try {
            val type = "application/vnd.android.package-archive"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so on this branch the intent carries only the read
                // grant for the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority is the package name plus ".fileProvider" and must match a provider
                // declared by the app.
                val contentUri: Uri =
                    FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileProvider",
                        apkFile
                    )
                intent.setDataAndType(contentUri, type)
                // On Android O and later, without install permission the settings screen is opened
                // and false is returned. Passing isCheckPermission false skips this check.
                if (isCheckPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //兼容8.0
                    val hasInstallPermission =
                        context.getPackageManager().canRequestPackageInstalls()
                    if (!hasInstallPermission) {
                        //未获取安装未知应用权限
                        startInstallPermissionSettingActivity(context)
                        return false
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), type)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The intent is started only if some activity resolves it, and true is returned only
            // in that case.
            val list =
                context.packageManager.queryIntentActivities(intent, 0)
            return if (list.size > 0) {
                context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Throwable) {
        }
        // Reached when any step above throws.
        return false
    }

    fun getAppBrightness(context: Context): Float {
        // A window value of -1 means no override, and non-Activity contexts also use -1. Both fall
        // back to the system value scaled to 0..1, for example 128 / 255 ≈ 0.502.
        val localFloat: Float = if (context is Activity) {
            context.window.attributes.screenBrightness
        } else
            -1f
        return if (localFloat == -1f) {
            getSystemBrightness(context) / 255f
        } else localFloat
    }

    /**
     * 獲得系統屏幕亮度
     *
     * @param context
     * @return 返回亮度等級 0~255
     */
    fun getSystemBrightness(context: Context): Int {
        // Returns 255 when the setting is absent.
        return Settings.System.getInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            255
        )
    }

    /**
     * 设置屏幕亮度
     *
     * @param context
     * @param value   0~255
     */
    fun setSystemBrightness(context: Context, value: Int) {
        // Clamps the value to 10..255, for example 5 becomes 10 and 300 becomes 255. Exceptions
        // from putInt are not caught here.
        var value = value
        /**
         * 10  255 在某些手机 低于10 不生效
         */
        if (value < 10) {
            value = 10
        } else if (value > 255) {
            value = 255
        }
        Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, value)
    }

    //判断应用是否在白名单中：
    fun isIgnoringBatteryOptimizations(context: Context = IslandApplication.instance): Boolean {
        try {
            // Any failure, including a null service, returns false.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
            return powerManager!!.isIgnoringBatteryOptimizations(context.packageName)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return false
    }

    //申请加入白名单：
    fun requestIgnoreBatteryOptimizations(context: Context = IslandApplication.instance) {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + context.packageName)
            // NEW_TASK is required only when starting from a non-Activity context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }
}
