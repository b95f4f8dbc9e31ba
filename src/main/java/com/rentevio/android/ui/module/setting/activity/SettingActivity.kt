/*
 * A settings screen that links each row of its layout to another screen, a dialog or an action,
 * and keeps some rows in step with the logged-in user's VIP flag. initViewBindClick sets up all
 * click handlers and the debug-only server switch. initViewData then registers a change notifier
 * with the AppToken singleton, applies VIP visibility and shows the cache size. onDestroy removes
 * that same notifier. newInstance opens the screen with the up_in animation, and finish closes it
 * with down_out.
 */
package com.rentevio.android.ui.module.setting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.activity.user.BlackListActivity
import com.rentevio.android.ui.activity.user.UserInviteNumberActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.ConfirmDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.user.activity.AccountCenterActivity
import com.rentevio.android.ui.module.user.activity.VipCenterActivity
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CacheUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RouterScheme

class SettingActivity : BaseActivity() {

    override fun layoutContentResID(): Int {
        return R.layout.activity_setting
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        // In debug builds this row labels the stored server choice and opens a menu to change it;
        // other builds hide the row.
        if (AppUtils.isDebug()) {
            findViewById<TextView>(R.id.innerChangeUser)?.visibility = View.VISIBLE
            // Debug server selection: 0 test, 1 intranet, 2 release, 3 staging
            when (DbHelper.getDebugSelectIp()) {
                // If the stored value is outside 0 to 3, no branch matches and the label keeps its
                // layout text.
                1 -> {
                    findViewById<TextView>(R.id.innerChangeUser)?.text = "当前环境：内网"
                }
                3 -> {
                    findViewById<TextView>(R.id.innerChangeUser)?.text = "当前环境：Staging"
                }
                2 -> {
                    findViewById<TextView>(R.id.innerChangeUser)?.text = "当前环境：正式"
                }
                0 -> {
                    findViewById<TextView>(R.id.innerChangeUser)?.text = "当前环境：测试"
                }
            }
            findViewById<TextView>(R.id.innerChangeUser)?.setOnClickListener {
                val popup = PopupMenu(this, findViewById<TextView>(R.id.innerChangeUser))
                popup.menuInflater.inflate(R.menu.inner_change, popup.menu)
                popup.show()
                // Each menu item stores its own index (local 1, debug 0, release 2, staging 3).
                // Then login2 runs and a toast asks for a manual process restart. An unmatched
                // item id leaves the stored value alone but still reaches login2 and the toast.
                // Returning true marks the click as handled.
                popup.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.local) {
                        DbHelper.setDebugSelectIp(1)
                    }
                    if (item.itemId == R.id.debug) {
                        DbHelper.setDebugSelectIp(0)
                    }
                    if (item.itemId == R.id.release) {
                        DbHelper.setDebugSelectIp(2)
                    }
                    if (item.itemId == R.id.staging) {
                        DbHelper.setDebugSelectIp(3)
                    }
                    login2()
                    toast("请杀死进程手动重启")
                    return@setOnMenuItemClickListener true
                }
            }
        } else {
            findViewById<TextView>(R.id.innerChangeUser)?.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.btn_vip_center)?.click {
            VipCenterActivity.newInstance(it.context)
        }
        findViewById<LinearLayout>(R.id.btn_account)?.click {
            AccountCenterActivity.newInstance(it.context)
        }
        findViewById<LinearLayout>(R.id.btn_community)?.click {
            BrowserActivity.newInstanceCommunity(this)
        }
        findViewById<LinearLayout>(R.id.btn_user_invite_number)?.click {
            UserInviteNumberActivity.newInstance(this)
        }
        findViewById<LinearLayout>(R.id.btn_faq)?.click {
            BrowserActivity.newInstanceFaq(this)
        }
        findViewById<LinearLayout>(R.id.btn_feedback)?.click {
            RouterActivity.newInstance(this, DbHelper.getAppConfig().feedbackSchemeUrl, "设置页")
        }
        findViewById<LinearLayout>(R.id.btn_clean_cache)?.click {
            // Clearing runs only after storage permission is granted; otherwise the callback from
            // storagePermissionError is used. The size label and success toast are passed to
            // addJob with 1000 after clearing.
            PermissionUtils.storagePermission(this, {
                CacheUtils.clearAllCache(this)
                addJob(1000) {
                    showCacheText()
                    toast(R.string.cleanCacheSuccess)
                }
            }, PermissionUtils.storagePermissionError(this))
        }
        findViewById<LinearLayout>(R.id.btn_black_list)?.click {
            startActivity(Intent(this, BlackListActivity::class.java))
        }
        // The full-version row is shown only when the app config reports isFull as false.
        if (!DbHelper.getAppConfig().isFull) {
            findViewById<LinearLayout>(R.id.btn_full_version).visibility = View.VISIBLE
            // Integer division turns milliseconds into whole minutes since the epoch, so 125,000
            // ms gives t=2 and the URL stays the same within one minute.
            findViewById<LinearLayout>(R.id.btn_full_version)?.click {
                // The "t" parameter changes once per minute
                RouterActivity.newInstance(
                    it.context,
                    RouterScheme.TYPE_WEB_VIEW + "?url=https://www.company.example/?t=" + System.currentTimeMillis() / 60000
                )
            }
        } else {
            findViewById<LinearLayout>(R.id.btn_full_version).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.btn_about)?.click {
            AboutActivity.newInstance(this)
        }
        findViewById<TextView>(R.id.btn_logout)?.radius(22)
        // Logout needs confirmation: only the positive button calls login2, and cancel has a null
        // listener.
        findViewById<TextView>(R.id.btn_logout)?.click {
            ConfirmDialog.Builder(this)
                .setTitle(ResourceUtils.getString(R.string.settingLogoutTitle))
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .setPositiveButton(ResourceUtils.getString(R.string.settingLogoutYes)) { _, _ ->
                    login2()
                }
                .create().show()
        }
    }

    override fun initViewData() {
        AppToken.getInstance().addChangeNotifier(changeNotifier4AppToken)
        refreshVip()
        showCacheText()
    }

    /**
     * The feedback and black list rows read the same flag, so they always show or hide together.
     * This runs once at start and again on each profile change.
     */
    private fun refreshVip() {
        val isLoggedVip = AppToken.getInstance().userProfile.isVip
        findViewById<LinearLayout>(R.id.btn_feedback)?.visibility = if (isLoggedVip) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.btn_black_list)?.visibility =
            if (!isLoggedVip) View.GONE else View.VISIBLE
    }

    /**
     * The notifier is kept in a field so the instance added in initViewData is the same one
     * removed in onDestroy.
     */
    private val changeNotifier4AppToken: AppToken.ChangeNotifier = object : AppToken.ChangeNotifier {
        override fun onUserProfileChange() {
            refreshVip()
        }
    }

    /**
     * If computing the cache size throws, the exception is printed and the label keeps its
     * previous text.
     */
    fun showCacheText() {
        try {
            findViewById<TextView>(R.id.tv_cache_size)?.setText(CacheUtils.getTotalCacheSize(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * overridePendingTransition exists only on Activity, so other contexts start the screen
         * without the up_in transition.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.up_in, R.anim.fade_out)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here balances the single addChangeNotifier call made in initViewData.
        AppToken.getInstance().removeChangeNotifier(changeNotifier4AppToken)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish so the exit plays down_out, and 0 gives no enter animation
        // for the screen underneath.
        overridePendingTransition(0, R.anim.down_out)
    }
}
