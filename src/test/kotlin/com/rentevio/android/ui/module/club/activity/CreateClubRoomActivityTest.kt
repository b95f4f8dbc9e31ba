/*
 * Checks that a room made on the create screen appears exactly once in the room list after the
 * list resumes. Setup initialises the utility library, starts the gateway stub and runs compliance
 * init. Teardown stops the stub and resets AppToken, so the next test starts logged out. Screens
 * are chained through started(), which catches each activity's next intent and checks its target.
 * The list is paused while the create screen is in front and resumed afterwards, the way a user
 * returns to it.
 */
package com.rentevio.android.ui.module.club.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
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

/** A room created from the room list's button shows in the room list afterwards, once. */
@RunWith(RobolectricTestRunner::class)
class CreateClubRoomActivityTest {
    /**
     * A new stub per test instance, started in start() and stopped in stop().
     */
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

    /**
     * Walks the view tree depth-first and counts the TextViews whose text equals the given text
     * exactly. A view that is neither a TextView nor a ViewGroup counts 0, so an empty tree gives
     * 0.
     */
    private fun View.countText(text: String): Int = when (this) {
        is TextView -> if (this.text.toString() == text) 1 else 0
        is ViewGroup -> (0 until childCount).sumOf { getChildAt(it).countText(text) }
        else -> 0
    }

    private fun started(from: Activity, type: Class<*>): Intent {
        // Holds the intent caught inside the wait, because awaitTrue's predicate can only return a
        // boolean.
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns. Each start is therefore caught once,
        // and a second call waits for a later start.
        awaitTrue("${type.simpleName} to start") { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        // Compares class names, so a screen that started the wrong activity fails here rather than
        // when it is built.
        assertEquals(type.name, next!!.component?.className)
        return next!!
    }

    @Test
    fun createdRoomShowsInTheRoomList() {
        signUp(gw, "13800000011")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ClubListActivity.newInstance(host, ClubListActivity.Params())
        // The controller is kept so the list can be paused and resumed around the create screen.
        val listController = Robolectric.buildActivity(ClubListActivity::class.java, started(host, ClubListActivity::class.java)).setup()
        val list = listController.get()
        // The empty view is the sign that the first load has finished, so the later count reflects
        // a reload.
        awaitTrue("the empty room list") { list.findViewById<View>(R.id.view_empty)?.visibility == View.VISIBLE }

        list.findViewById<View>(R.id.btn_create_club_room).performClick()
        val create = Robolectric.buildActivity(CreateClubRoomActivity::class.java, started(list, CreateClubRoomActivity::class.java)).setup().get()
        // Paused while the create screen covers it. The resume further down then acts as the
        // return to the list.
        listController.pause()
        create.findViewById<TextView>(R.id.et_club_room_name).text = "深夜电台"
        create.findViewById<View>(R.id.btn_create_club_room_start).performClick()
        // Creating the room opens the room screen. The test only checks that it started and never
        // builds it.
        started(create, ClubRoomActivity::class.java)

        listController.resume()
        // The test first waits for any copy of the name, then asserts there is exactly one, so a
        // duplicate row from the reload fails.
        awaitTrue("the new room in the list") { list.findViewById<View>(R.id.view_pager).countText("深夜电台") > 0 }
        assertEquals(1, list.findViewById<View>(R.id.view_pager).countText("深夜电台"))
    }
}
