/*
 * Robolectric test of the VIP purchase path against a local GatewayServer. Orders are detected
 * through the gateway's log lines, not through app state. A fake WeChat package is installed so
 * PayUtils reaches the ordering step. The WeChat pay result and payVerify are then called by hand.
 * tearDown clears any order PayUtils still holds, so it does not carry into another test.
 */
package com.rentevio.android.ui.module.user.utils

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.user.activity.VipCenterActivity
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.stub.gateway.GatewayServer
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A VIP purchase from the VIP center's goods row ends unpaid: its pay button does nothing until the
 * terms are ticked; then the order is made on the backend, but no WeChat app takes the pay request,
 * so WeChat's pay result verifies nothing and the user stays non-VIP.
 */
@RunWith(RobolectricTestRunner::class)
class PayUtilsTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun tearDown() {
        PayUtils.clearOrder()
        gw.stop()
    }

    /**
     * Fetches the logged-in user's profile from the gateway and blocks until the callback delivers
     * it.
     */
    private fun refreshProfile(): UserProfile {
        var profile: UserProfile? = null
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, { profile = it })
        return await("profile") { profile }
    }

    /** A finger's tap, which a disabled view ignores (performClick would not). */
    private fun tap(view: View) {
        // A down and an up at (1,1) make a real touch, and idling the main looper runs the click
        // posted on the up.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun vipPurchaseEndsUnpaid() {
        GatewayTestSupport.signUp(gw, "13800138000")
        refreshProfile()

        // A package under WeChat's name lets PayUtils go on to order, but it isn't WeChat (its
        // signature doesn't match), so the WeChat SDK sends no pay request.
        shadowOf(IslandApplication.instance.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature("00"))
        })
        val vipCenter = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        val goods = vipCenter.findViewById<RecyclerView>(R.id.recycler_view_my_rights)
        // Re-finds the button on every call, since the list's rows can be rebuilt between taps.
        val payButton = { await("a goods row") { goods.getChildAt(0)?.findViewById<View>(R.id.btn_vip_pay) } }
        // Counts the gateway's order lines made by this uid. For example, "order 7 created by
        // <uid> amount 30" counts once.
        val ordered = { gw.log().count { it.matches(Regex("order \\S+ created by ${AppToken.instance.uid} amount \\d+")) } }
        tap(payButton())
        refreshProfile() // a round trip after any order the tap might have sent
        // With the terms unticked, the tap must not have ordered anything.
        assertEquals(0, ordered())
        vipCenter.findViewById<CheckBox>(R.id.checkbox_vipprivacy).isChecked = true
        tap(payButton())
        await("the order") { ordered().takeIf { it > 0 } }

        // WeChat's pay result and the return to the app verify the order, if one is pending.
        PayUtils.handleWechatPayResult(PayResp().apply { errCode = 0 })
        PayUtils.payVerify(true)
        shadowOf(Looper.getMainLooper()).idle()

        // Verifying did not create a second order.
        assertEquals(1, ordered())
        assertFalse(gw.log().any { it.endsWith(" paid") })
        // Neither the gateway's profile nor the one cached in AppToken shows the user as VIP.
        assertFalse(refreshProfile().isVip)
        assertFalse(AppToken.instance.userProfile.isVip)
    }
}
