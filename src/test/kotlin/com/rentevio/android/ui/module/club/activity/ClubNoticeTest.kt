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
import com.rentevio.android.http.AppToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A notice created from the notice list shows in another user's list, who subscribes on its detail page. */
@RunWith(RobolectricTestRunner::class)
class ClubNoticeTest {
    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun start() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun stop() {
        gw.stop()
        AppToken.instance.reset()
    }

    private fun View.hasText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
        else -> false
    }

    /** The row of the notice list that shows text. */
    private fun RecyclerView.rowWith(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.hasText(text) }

    private fun started(from: Activity, type: Class<*>): Intent {
        var next: Intent? = null
        awaitTrue("${type.simpleName} to start") { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        assertEquals(type.name, next!!.component?.className)
        return next!!
    }

    @Test
    fun createdNoticeIsListedAndAnotherUserSubscribes() {
        signUp(gw, "13800000021")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ClubNoticeListActivity.newInstance(host, ClubNoticeListActivity.Params())
        val ownList = Robolectric.buildActivity(ClubNoticeListActivity::class.java, started(host, ClubNoticeListActivity::class.java)).setup().get()
        ownList.findViewById<View>(R.id.btn_apply).performClick()
        val create = Robolectric.buildActivity(CreateClubNoticeActivity::class.java, started(ownList, CreateClubNoticeActivity::class.java)).setup().get()
        create.findViewById<TextView>(R.id.et_name).text = "周末读书会"
        create.findViewById<View>(R.id.btn_submit).performClick()
        started(create, ClubNoticeShareActivity::class.java)

        AppToken.instance.reset()
        signUp(gw, "13800000022")
        ClubNoticeListActivity.newInstance(host, ClubNoticeListActivity.Params())
        val list = Robolectric.buildActivity(ClubNoticeListActivity::class.java, started(host, ClubNoticeListActivity::class.java)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        awaitTrue("the notice in the list") { rows.rowWith("周末读书会") != null }
        rows.rowWith("周末读书会")!!.performClick()
        val info = Robolectric.buildActivity(ClubNoticeInfoActivity::class.java, started(list, ClubNoticeInfoActivity::class.java)).setup().get()
        awaitTrue("the subscribe button") { info.findViewById<View>(R.id.btn_subscribe).visibility == View.VISIBLE }
        info.findViewById<View>(R.id.btn_subscribe).performClick()
        awaitTrue("the subscriber count") { info.findViewById<TextView>(R.id.tv_subscribe_users_count).text.toString() == "1" }
    }
}
