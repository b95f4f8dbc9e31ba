/*
 * Checks for an app update through UpgradePresenter, can download the APK in the background on
 * Wi-Fi, and shows an update dialog that either installs a cached APK or starts a download with a
 * progress notification. update is the entry point: it calls autoDownload, and the dialog callback
 * calls download, which drives DownloadUtil through a listener that updates the shared
 * notificationBuilder created by initNotification. All state lives in this singleton, so every
 * caller shares one download at a time and one notification. Each download writes to an MD5-named
 * ".tmp" file in the APK cache folder and is renamed to its final name only on success, so a
 * non-empty final file means a finished download.
 */
package com.rentevio.android.utils.update

import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.DownloadUtil
import com.rentevio.android.ui.activity.InstallApkActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.mvp.UpgradePresenter
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CompatibleUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.NotificationManagerUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ToastUtil
import java.io.File

object AppUpdateUtils {

    /**
     * Set just before DownloadUtil starts and cleared in both the success and failure callbacks;
     * while it is true, download returns at once.
     */
    private var isDownloadingApk = false
    /**
     * Every download call overwrites this before its early returns, so a user-started call made
     * during a silent Wi-Fi download turns on notifications for the running download. It is reset
     * to false when a download ends.
     */
    private var isShowNotification = false
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notification: Notification? = null
    /**
     * The only in-flight update check: update disposes the previous one before starting another,
     * and the completion callback clears it.
     */
    private var upgradePresenter: UpgradePresenter? = null

    /**
     * isShowMostNew marks a check the user asked for: it toasts when no update exists, ignores
     * isTips and bypasses the once-a-day limit on the dialog.
     */
    fun update(activity: Activity?, isShowMostNew: Boolean = false) {
        upgradePresenter?.dispose()
        if (activity == null || !AppUtils.isActivityIsLive(activity)) {
            return
        }
        UpgradePresenter().also {
            if (activity is BaseActivity) {
                activity.addPresenter(it)
            }
            upgradePresenter = it
        }.upgrade({
            // The result arrives asynchronously, so the activity is checked again before any UI is
            // touched.
            if (!AppUtils.isActivityIsLive(activity)) return@upgrade
            if (it == null || it.url.isNullOrEmpty() || it.isUnUpdate) {
                if (isShowMostNew) {
                    ToastUtil.toast(R.string.aboutVersionUpToDate)
                }
            } else {
                // A tips-only update is acted on only for a user-started check.
                if (isShowMostNew || !it.isTips) {
                    val url = it.url

                    // Runs before the dialog decision, so a Wi-Fi download can start even on days
                    // when no dialog appears.
                    autoDownload(activity, url)

                    val now = System.currentTimeMillis().dateFormat("yyyyMMdd")
                    // For a silent update the dialog appears at most once per day: if the stored
                    // day equals today's yyyyMMdd string, it is skipped. Showing it stores today's
                    // value.
                    if (isShowMostNew || !it.isSilence ||
                        DbHelper.getAppVersionCheckToastDay() != now
                    ) {
                        DbHelper.setAppVersionCheckToastDay(now)
                        // The dialog uses the current foreground activity from AppManager, not the
                        // activity passed in.
                        AppUpdateDialog(AppManager.getInstance().currentActivity()).apply {
                            setUpdateCallback {
                                // Install straight from the cache when the APK was already downloaded
                                if (!url.isNullOrEmpty()) {
                                    val cacheAPK = PathUtils.getCacheAPKFolder() + url.md5Hex()
                                    val file = File(cacheAPK)
                                    if (file.exists() && file.length() > 0) {
                                        InstallApkActivity.newInstance(activity, cacheAPK)
                                        return@setUpdateCallback
                                    }
                                }
                                // Passing true posts progress and opens the installer when the
                                // download succeeds.
                                download(activity, url, true)
                            }
                            setCanceledOnTouchOutside(false)
                            // For a compulsory update, any dismissal of the dialog finishes every
                            // activity.
                            if (it.isCompel) {
                                setOnDismissListener {
                                    AppManager.getInstance().finishAllActivity(true)
                                }
                            }
                            // Any failure to show the dialog is printed and ignored, so the check
                            // ends without UI.
                            try {
                                show()
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }.apply {
                            setTitle(it.title)
                            setDesc(it.desc)
                            setBtnUpdateText(it.button_text)
                            // The cancel button is visible only for silent updates.
                            setBtnCancelVisibility(it.isSilence)
                        }
                    }
                }
            }
        }, {
        }, {
            // The third callback clears the reference, so the next update has nothing to dispose.
            upgradePresenter = null
        })
    }

    @Synchronized
    private fun autoDownload(context: Context, url: String?) {
        // Downloads only when the user enabled auto-download on Wi-Fi and the current network is
        // Wi-Fi; otherwise nothing starts until the dialog's button is pressed.
        if (DbHelper.getAutoDownloadWifi() && NetworkMonitor.isCurrentWIFI()) {
            download(context, url)
            return
        }
    }

    private fun download(context: Context, url: String?, isShowNotification: Boolean = false) {
        this.isShowNotification = isShowNotification
        if (url.isNullOrEmpty()) {
            return
        }
        if (isDownloadingApk) {
            return
        }

        // Naming the cache file by the URL's MD5 maps the same URL to the same file, which lets
        // the dialog callback and this method find an earlier download.
        val urlMD5 = url.md5Hex()

        val cacheAPK = PathUtils.getCacheAPKFolder() + urlMD5
        val cacheTmpAPK = PathUtils.getCacheAPKFolder() + urlMD5 + ".tmp"

        val file = File(cacheAPK)
        // A non-empty final file is a finished download, so nothing is fetched or posted; a
        // zero-length one is deleted and fetched again.
        if (file.exists()) {
            if (file.length() > 0) {
                return
            } else {
                file.delete()
            }
        }
        // A leftover partial file is removed so the new download starts from empty.
        File(cacheTmpAPK).let {
            if (it.exists()) {
                it.delete()
            }
        }
        isDownloadingApk = true
        DownloadUtil.get().download(
            url, PathUtils.getCacheAPKFolder(), "$urlMD5.tmp",
            object : DownloadUtil.OnDownloadListener {

                // Starting at -1 makes the first callback, even one reporting 0, get posted.
                var progress = -1

                override fun onDownloadStart() {
                    initNotification()
                }

                override fun onDownloading(progress: Int) {
                    // A repeated percentage is skipped, so the notification is reposted only when
                    // the value changes.
                    if (this.progress == progress) {
                        return
                    }
                    this.progress = progress
                    notificationBuilder?.setProgress(100, progress, false)
                        ?.setContentText("下载进度: $progress%")
                    notification = notificationBuilder?.build()
                    if (AppUpdateUtils.isShowNotification) {
                        NotificationManagerUtils.notifyDownloading(notification)
                    }

                }

                override fun onDownloadSuccess(file: File) {
                    isDownloadingApk = false
                    try {
                        // The rename to the final name is what later cache checks treat as a
                        // completed download.
                        File(cacheTmpAPK).renameTo(File(cacheAPK))
                    } catch (e: Throwable) {
                    }
                    // Milliseconds truncated to Int give a request code that differs between
                    // downloads, so each completion gets its own PendingIntent.
                    val id = System.currentTimeMillis().toInt()
                    notificationBuilder?.setContentTitle("下载完成")?.setContentText("点击安装")
                        ?.setAutoCancel(true)?.apply {
                            setContentIntent(
                                PendingIntent.getActivity(
                                    IslandApplication.getInstance(),
                                    id, InstallApkActivity.newIntent(
                                        IslandApplication.getInstance(), cacheAPK
                                    ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK },
                                    CompatibleUtils.getPendingIntentFlag()
                                )
                            )
                        }
                    notification = notificationBuilder?.build()
                    // The installer opens only for a visible download; a silent one just leaves
                    // the file in the cache for the dialog callback to find.
                    if (AppUpdateUtils.isShowNotification) {
                        NotificationManagerUtils.notifyDownloading(notification)
                        InstallApkActivity.newInstance(context, cacheAPK)
                    }
                    AppUpdateUtils.isShowNotification = false
                }

                override fun onDownloadFailed(e: Exception) {
                    // The flag is cleared first so another download can start even if the cleanup
                    // below throws.
                    isDownloadingApk = false
                    try {
                        File(cacheTmpAPK).let {
                            if (it.exists()) {
                                it.delete()
                            }
                        }
                    } catch (e: Throwable) {
                    }

                    notificationBuilder?.setContentTitle("下载失败")?.setContentText("")
                        ?.setAutoCancel(true)
                    notification = notificationBuilder?.build()
                    if (AppUpdateUtils.isShowNotification) {
                        NotificationManagerUtils.notifyDownloading(notification)
                    }
                    AppUpdateUtils.isShowNotification = false
                }
            })
    }

    /**
     * Called from onDownloadStart, so each download replaces the shared builder with a fresh one
     * at 0% that the listener callbacks then update.
     */
    private fun initNotification() {
        notificationBuilder = NotificationCompat.Builder(
            IslandApplication.getInstance(),
            "com.rentevio.android.im"
        ).setContentTitle("正在更新...").setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(
            BitmapFactory.decodeResource(
                IslandApplication.getInstance().resources,
                R.mipmap.ic_launcher
            )
        ).setDefaults(Notification.DEFAULT_LIGHTS)
            .setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(false)
            .setContentText("下载进度:0%").setProgress(100, 0, false)
        // The notification is built here but not posted; the first post comes from onDownloading.
        notification = notificationBuilder?.build()
    }
}
