/*
 * Decides when to show the notification-permission dialog. It uses flags and timestamps held in
 * DbHelper together with the system's areNotificationsEnabled. firstNotification shows the dialog
 * once and clears its flag. notificationDelay7Day repeats it at most once per seven days, and
 * todayNotification shows it per feature type. msgBannerNotification only reports whether a banner
 * applies, and gotoOpenNotice opens this app's system settings page.
 */
package com.rentevio.android.utils.island

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.NotificationSettingDialog
import java.text.SimpleDateFormat
import java.util.Date

object NotificationManage {

    /**
     * 推送开关
     */
    fun isEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * 第一次进入应用，推送弹框显示
     */
    fun firstNotification(context: Context): Boolean{
        // The flag is cleared before the dialog is shown, so later calls return false even if
        // notifications stay off.
        if (DbHelper.isShowNotificationsEnabled && !isEnabled(context)){
            DbHelper.isShowNotificationsEnabled = false
            NotificationSettingDialog.show(context)
            return true
        }
        return false
    }

    /**
     * 第一次拒绝后，间隔7天弹框显示
     */
    fun notificationDelay7Day(context: Context){
        val currentTime = System.currentTimeMillis()
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms and fits in an Int. The stored time changes
        // only when the dialog is actually shown.
        if (!isEnabled(context) && currentTime - DbHelper.notificationDialog > 7 * 24 * 60 * 60 * 1000){
            DbHelper.notificationDialog = currentTime
            NotificationSettingDialog.show(context)
        }
    }

    /**
     * 消息物理弹框显示
     */
    fun msgBannerNotification(activity: BaseActivity): Boolean{
        // Applies only once the first-run flag has been cleared and notifications are off. It also
        // needs the stored version below 317 or the message flag still set.
        return !DbHelper.isShowNotificationsEnabled && !isEnabled(activity) && (317 > DbHelper.isShowMsgNotificationVersion || DbHelper.isShowMsgNotificationEnabled)
    }

    /**
     * Banner弹框显示
     * type: 1：上报功能引导，2：一起玩功能引导
     */
    fun todayNotification(activity: Context,type: Int){
        if (!DbHelper.isShowNotificationsEnabled && !isEnabled(activity)){
            // Both types write the same version field. After either type shows, the other type
            // passes only while its own flag is still true.
            if (type == 1 && !isToday(DbHelper.isShowWorkTimeNotice) && (317 > DbHelper.isShowWorkVersionNotice || DbHelper.isShowReportFeedNotice)) {
                DbHelper.isShowWorkVersionNotice = 317
                DbHelper.isShowReportFeedNotice = false
                NotificationSettingDialog.show(activity)
            }
            if (type == 2 && !isToday(DbHelper.isShowWorkTimeNotice) && (317 > DbHelper.isShowWorkVersionNotice || DbHelper.isShowTalkFeedNotice)) {
                DbHelper.isShowWorkVersionNotice = 317
                DbHelper.isShowTalkFeedNotice = false
                NotificationSettingDialog.show(activity)
            }
        }
    }

    /**
     * 跳转到设置界面
     */
    fun gotoOpenNotice(context: Context){
        // The action string matches Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the package
        // URI points it at this app.
        val intent = Intent()
            .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            .setData(Uri.fromParts("package", context.applicationContext.packageName, null))
        context.startActivity(intent)
    }

    /**
     * 时间判断 是否是今天
     */
    private fun isToday(time: Long): Boolean {
        // Formatting to a date and parsing back drops the time of day; the difference is then
        // divided by 86,400,000 ms per day. A time from yesterday at 23:59 gives a distance of 1,
        // so isToday returns false.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val parse = sdf.parse(sdf.format(Date(time)))
        val today = sdf.parse(sdf.format(Date(System.currentTimeMillis())))
        val distance = (today.time - parse.time) / 86400000

        return distance < 1

    }


}
