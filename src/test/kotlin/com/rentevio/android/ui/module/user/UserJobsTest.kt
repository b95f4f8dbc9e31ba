package com.rentevio.android.ui.module.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.activity.UserSettingActivity
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Profile jobs: view another user's profile, follow/unfollow them there, edit your own profile. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {

    private val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /** The screen the profile is opened from (a feed cell, a search result...). */
    private val caller by lazy { GatewayTestSupport.open(Activity::class.java) }

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gateway.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        gateway.stop()
        AppToken.instance.reset()
    }

    /** Signs up [mobile] with a complete profile and stays logged in as it; returns its uid. */
    private fun signUp(mobile: String, nickname: String): String {
        GatewayTestSupport.signUp(gateway, mobile, nickname, birthday = "19950101")
        var done = false
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, finish = { done = true })
        awaitTrue("own profile") { done }
        return AppToken.instance.uid
    }

    /** Another user "Bob", then the viewer "Ann" logged in; returns Bob's uid. */
    private fun bobSeenByAnn(): String {
        val bob = signUp("13800000011", "Bob")
        AppToken.instance.reset()
        signUp("13800000012", "Ann")
        return bob
    }

    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return GatewayTestSupport.open(type, intent)
    }

    private fun Activity.visible(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Another user's profile in UserActivity shows their nickname. */
    @Test
    fun viewAnotherUsersProfileShowsTheirNickname() {
        val profile = openProfile(bobSeenByAnn())
        assertTrue(profile.visible(R.id.btn_follow))
        assertTrue(profile.visible(R.id.btn_chat))
    }

    /** Opens Bob's profile as the app does and waits until it shows him. */
    private fun openProfile(uid: String): UserActivity {
        UserActivity.newInstance(caller, uid)
        val profile = startedBy(caller, UserActivity::class.java)
        awaitTrue("the profile") { profile.findViewById<TextView>(R.id.tv_nickname)?.text.toString() == "Bob" }
        return profile
    }

    /** Follow and unfollow (with its confirm menu) from the profile's buttons. */
    @Test
    fun followAndUnfollowFromTheProfile() {
        val bob = bobSeenByAnn()
        val profile = openProfile(bob)
        profile.findViewById<View>(R.id.btn_follow).performClick()
        awaitTrue("followed") { profile.visible(R.id.btn_follow_ed) }
        assertTrue(openProfile(bob).visible(R.id.btn_follow_ed)) // read back from the gateway

        profile.findViewById<View>(R.id.btn_follow_ed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定取消")!!.let { it.parent as View }.performClick()
        awaitTrue("unfollowed") { profile.visible(R.id.btn_follow) }
        openProfile(bob).let { assertTrue(it.visible(R.id.btn_follow) && !it.visible(R.id.btn_follow_ed)) }
    }

    /** Edit your nickname in UserSettingActivity; it is saved and the profile reads it back. */
    @Test
    fun editOwnProfileIsSavedAndReadBack() {
        val me = signUp("13800000013", "Ann")
        UserActivity.newInstance(caller, me)
        val mine = startedBy(caller, UserActivity::class.java)
        awaitTrue("own profile") { mine.visible(R.id.btn_edit_user_info) && mine.findViewById<TextView>(R.id.tv_nickname).text.toString() == "Ann" }

        mine.findViewById<View>(R.id.btn_edit_user_info).performClick()
        val edit = startedBy(mine, UserSettingActivity::class.java)
        assertEquals("Ann", edit.findViewById<EditText>(R.id.et_nickname).text.toString())
        edit.findViewById<EditText>(R.id.et_nickname).setText("Anna")
        edit.findViewById<View>(R.id.btn_submit).performClick()
        awaitTrue("saved") { edit.isFinishing }

        awaitTrue("new nickname on the profile") { mine.findViewById<TextView>(R.id.tv_nickname).text.toString() == "Anna" }
        assertEquals("Anna", AppToken.instance.userProfile.info.nickname)
    }
}
