package com.rentevio.android.ui.module.setting

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.setting.activity.SettingActivity
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings jobs. */
@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {

    private val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @After
    fun tearDown() {
        gateway.stop()
        AppToken.instance.reset()
    }

    /** Log out from the settings screen through its confirm dialog. */
    @Test
    fun logoutAfterConfirmGoesToLogin() {
        Utils.init(RuntimeEnvironment.getApplication())
        gateway.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        signUp(gateway, "13800000021")
        assertTrue(AppToken.instance.isLogin)

        val mine = Robolectric.buildActivity(android.app.Activity::class.java).setup().get() // the "Mine" tab's host
        SettingActivity.newInstance(mine)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.btn_logout).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(settings.getString(R.string.settingLogoutTitle), shadowOf(confirm).title)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppToken.instance.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }
}
