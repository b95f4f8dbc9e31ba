package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A notice created from the notice list shows in another user's list, who subscribes on its detail page
 * and applies to speak; the sponsor's applications dialog lists them.
 */
@RunWith(RobolectricTestRunner::class)
class ClubNoticeTest {
    /**
     * Built with the app's gateway key, so the app's signed requests pass its check.
     */
    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun start() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        // Consent is set and the app's consented set-up runs before each test, so the HTTP layer
        // is ready for signUp.
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun stop() {
        gw.stop()
        AppToken.instance.reset()
    }

    /**
     * Counts the TextViews in the whole subtree whose text equals text exactly; it is used both to
     * find rows and to count entries in the dialog.
     */
    private fun View.countText(text: String): Int = when (this) {
        is TextView -> if (this.text.toString() == text) 1 else 0
        is ViewGroup -> (0 until childCount).sumOf { getChildAt(it).countText(text) }
        else -> 0
    }

    /** The row of the notice list that shows text. */
    private fun RecyclerView.rowWith(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.countText(text) > 0 }

    /**
     * Waits until from has started an activity, checks that its class is type, and returns the
     * intent. nextStartedActivity removes the intent it returns, so it is kept in next.
     */
    private fun started(from: Activity, type: Class<*>): Intent {
        var next: Intent? = null
        awaitTrue("${type.simpleName} to start") { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        assertEquals(type.name, next!!.component?.className)
        return next!!
    }

    @Test
    fun createdNoticeIsListedAndAnotherUserSubscribesAndApplies() {
        signUp(gw, "13800000021")
        // The sponsor's saved login, kept so the test can switch back to it later.
        val sponsor = DbUtils.instance.getUser()
        // A bare FragmentActivity is the host that newInstance starts the list from; both list
        // screens are started from it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ClubNoticeListActivity.newInstance(host, ClubNoticeListActivity.Params())
        val ownList = Robolectric.buildActivity(ClubNoticeListActivity::class.java, started(host, ClubNoticeListActivity::class.java)).setup().get()
        // On the list screen, btn_apply opens notice creation.
        ownList.findViewById<View>(R.id.btn_apply).performClick()
        val create = Robolectric.buildActivity(CreateClubNoticeActivity::class.java, started(ownList, CreateClubNoticeActivity::class.java)).setup().get()
        create.findViewById<TextView>(R.id.et_name).text = "周末读书会"
        create.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting leads to the share screen, which shows the notice was created.
        started(create, ClubNoticeShareActivity::class.java)

        AppToken.instance.reset()
        signUp(gw, "13800000022", "Bob")
        ClubNoticeListActivity.newInstance(host, ClubNoticeListActivity.Params())
        val list = Robolectric.buildActivity(ClubNoticeListActivity::class.java, started(host, ClubNoticeListActivity::class.java)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Awaited because the list fills in from the gateway after the screen starts.
        awaitTrue("the notice in the list") { rows.rowWith("周末读书会") != null }
        rows.rowWith("周末读书会")!!.performClick()
        val info = Robolectric.buildActivity(ClubNoticeInfoActivity::class.java, started(list, ClubNoticeInfoActivity::class.java)).setup().get()
        // Awaited until the button becomes visible, which happens once the detail has loaded.
        awaitTrue("the subscribe button") { info.findViewById<View>(R.id.btn_subscribe).visibility == View.VISIBLE }
        info.findViewById<View>(R.id.btn_subscribe).performClick()
        awaitTrue("the subscriber count") { info.findViewById<TextView>(R.id.tv_subscribe_users_count).text.toString() == "1" }

        // The subscriber applies to speak: Send waits for a reason.
        info.findViewById<View>(R.id.btn_apply_speaker).performClick()
        val apply = Robolectric.buildActivity(ClubNoticeApplySpeakerActivity::class.java, started(info, ClubNoticeApplySpeakerActivity::class.java)).setup().get()
        assertFalse(apply.findViewById<View>(R.id.btn_send).isEnabled)
        apply.findViewById<TextView>(R.id.et_reason).text = "想聊聊这本书"
        apply.findViewById<View>(R.id.btn_send).performClick()
        // The notice id is read from the params extra the detail screen was started with.
        val noticeId = (info.intent.getSerializableExtra("params") as ClubNoticeInfoActivity.Params).clubNotice!!.id
        // Polled through the data source directly: once the notice reports that the current user
        // can cancel an application to speak, the application has been recorded.
        awaitTrue("the application") { HttpStandard.instance.dataSource.clubNotice(noticeId).blockingFirst().isCanCancelApplySpeaker }

        // The sponsor's applications dialog lists the applicant once and ends.
        DbUtils.instance.saveUser(sponsor)
        // The second user's list screen is reused; tapping the row now opens the detail as the
        // sponsor.
        rows.rowWith("周末读书会")!!.performClick()
        val own = Robolectric.buildActivity(ClubNoticeInfoActivity::class.java, started(list, ClubNoticeInfoActivity::class.java)).setup().get()
        awaitTrue("the applications button") { own.findViewById<View>(R.id.btn_apply_speakers).visibility == View.VISIBLE }
        own.findViewById<View>(R.id.btn_apply_speakers).performClick()
        val applications = ShadowDialog.getLatestDialog().window!!.decorView
        val loading = own.getString(R.string.commonRefreshLoading)
        // Done when Bob is shown and the loading text is gone, so the count below sees the
        // finished list.
        awaitTrue("the applications to end") { applications.countText("Bob") > 0 && applications.countText(loading) == 0 }
        // Exactly once: the single application must not be listed twice.
        assertEquals(1, applications.countText("Bob"))
    }
}
