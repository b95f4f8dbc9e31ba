/*
 * Gates the phone login on the compliance flag stored through DbHelper. The consent dialog opens
 * at once on start if the flag is unset, and again whenever the phone button is tapped without it.
 * Agreeing only records consent and runs the deferred initialisation, so the user must tap the
 * phone button again to continue. Each initViewData also schedules the sign-up reminders, and the
 * screen listens for the FinishLogin event.
 */
package com.rentevio.android.ui.module.login.activity

import android.content.Context
import android.content.Intent
import android.view.View

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.login.dialog.ProtocolOfUsageDialog
import com.rentevio.android.utils.NotificationManagerUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The way in for a logged-out user. Until the user agrees to the terms (ProtocolOfUsageDialog)
 * nothing else is offered, and refusing closes the screen; agreeing stores the consent and runs
 * the app's deferred initialisation. Phone login goes on to LoginGeneralActivity, which also
 * offers WeChat and QQ (LoginOtherActivity). The login flow posts FinishLogin when it is done,
 * which closes this screen.
 */
class LoginActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    override fun layoutContentResID() = R.layout.activity_login

    override fun showFloatingViewIfAvailable() = false

    override fun initViewBindClick() {
        findViewById<View>(R.id.btn_login_phone)?.click {
            if (DbHelper.isCompliance()) {
                LoginGeneralActivity.newInstance(this)
            } else {
                askConsent()
            }
        }
        // The terms and privacy buttons open their pages whether or not consent has been given.
        findViewById<View>(R.id.btn_login_service)?.click { BrowserActivity.newInstanceService(this) }
        findViewById<View>(R.id.btn_login_privacy)?.click { BrowserActivity.newInstancePrivacy(this) }
    }

    override fun initViewData() {
        if (!DbHelper.isCompliance()) {
            askConsent()
        }
        // A visitor who has not signed up is reminded from 3 minutes to 48 hours on; loading the
        // signed-in user's own profile (UserProfilePresenter) cancels the six.
        NotificationManagerUtils.notifyRegister3Min()
        NotificationManagerUtils.notifyRegister30Min()
        NotificationManagerUtils.notifyRegister2Hour()
        NotificationManagerUtils.notifyRegister12Hour()
        NotificationManagerUtils.notifyRegister24Hour()
        NotificationManagerUtils.notifyRegister48Hour()
    }

    private fun askConsent() {
        ProtocolOfUsageDialog(this).apply {
            onClickListener = object : ProtocolOfUsageDialog.OnClickListener() {
                // The two flags are stored before appComplianceInit runs. The listener does
                // nothing else, so the screen stays open for the user to choose a login.
                override fun agree() {
                    DbHelper.setFirstAgree(false)
                    DbHelper.setCompliance(true)
                    IslandApplication.instance.appComplianceInit()
                }

                override fun refuse() {
                    // Refusing closes the login screen outright. The flag stays unset, so the
                    // dialog appears again on the next visit.
                    finish()
                }
            }
        }.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // Every other event code is ignored here.
        if (eventModel.eventCode == EventCode.FinishLogin) {
            finish()
        }
    }
}
