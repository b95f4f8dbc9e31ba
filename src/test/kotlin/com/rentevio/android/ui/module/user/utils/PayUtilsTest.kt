package com.rentevio.android.ui.module.user.utils

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.CreateOrderParams
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.http.response.model.VipGoods
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.module.user.activity.VipCenterActivity
import com.rentevio.android.ui.mvp.CaptchaPresenter
import com.rentevio.android.ui.mvp.GoodsPresenter
import com.rentevio.android.ui.mvp.RegisterPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.CryptoUtils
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
 * A VIP purchase through PayUtils, as the VIP center starts it, ends unpaid: the order is made on
 * the backend, but no WeChat app takes the pay request, so the callback reports an error, WeChat's
 * pay result verifies nothing and the user stays non-VIP.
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

    private fun refreshProfile(): UserProfile {
        var profile: UserProfile? = null
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, { profile = it })
        return await("profile") { profile }
    }

    @Test
    fun vipPurchaseEndsUnpaid() {
        // Sign up by mobile and captcha, as the login screen does.
        val mobile = "13800138000"
        CaptchaPresenter().captcha(CryptoUtils.encryptWithRSA(mobile), "86")
        val captcha = await("captcha") { gw.log().firstNotNullOfOrNull { Regex("^captcha $mobile (\\S+)$").find(it)?.groupValues?.get(1) } }
        var user: User? = null
        RegisterPresenter().register(RegisterParams().apply {
            this.mobile = CryptoUtils.encryptWithRSA(mobile)
            country_code = "86"
            this.captcha = captcha
            password = "abc12345".md5Hex()
        }, { user = it })
        await("register") { user }
        refreshProfile()

        var spec: VipGoods.Spec? = null
        GoodsPresenter().vipGoods({ spec = it?.specs?.first() })
        val sku = await("vip goods") { spec }

        // A package under WeChat's name lets PayUtils go on to order, but it isn't WeChat (its
        // signature doesn't match), so the WeChat SDK sends no pay request.
        shadowOf(IslandApplication.instance.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature("00"))
        })
        val vipCenter = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()
        val outcome = ArrayList<String>()
        PayUtils.pay(vipCenter, CreateOrderParams().apply {
            order_source = "wechat"
            items.add(CreateOrderParams.Item().apply { sku_id = sku.sku_id; number = 1 })
        }, PayParams().apply {
            payType = "VIP新购"
            paySku = sku.title
            paySkuPrice = sku.price
            payment = "微信"
        }, object : PayCallback {
            override fun success() { outcome.add("success") }
            override fun error() { outcome.add("error") }
        })
        await("pay outcome") { outcome.firstOrNull() }

        // WeChat's pay result and the return to the app verify the order, if one is pending.
        PayUtils.handleWechatPayResult(PayResp().apply { errCode = 0 })
        PayUtils.payVerify(true)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("error"), outcome)
        assertEquals(1, gw.log().count { it.matches(Regex("order \\S+ created by ${AppToken.instance.uid} amount ${sku.price}")) })
        assertFalse(gw.log().any { it.endsWith(" paid") })
        assertFalse(refreshProfile().isVip)
        assertFalse(AppToken.instance.userProfile.isVip)
    }
}
