package com.rentevio.android.ui.module.island

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.island.activity.FollowedTagsActivity
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.island.activity.IslandSearchActivity
import com.rentevio.android.ui.mvp.CheckTagPresenter
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Islands: the island page and the island search. */
@RunWith(RobolectricTestRunner::class)
class IslandTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        signUp(gw, "13700002626")
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        gw.stop()
        AppToken.instance.reset()
    }

    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Following an island on its page (POST user-tag/follow) lists it among the followed islands. */
    @Test
    fun followedIslandShowsInFollowedIslands() {
        var tag: Tag? = null
        CheckTagPresenter().checkTag("旅行", success = { tag = it })
        val host = GatewayTestSupport.open(Activity::class.java)
        IslandActivity.newInstance(host, IslandActivity.Params().apply { this.tag = await("island") { tag } })
        val island = GatewayTestSupport.open(IslandActivity::class.java, shadowOf(host).nextStartedActivity)
        await("island name") { island.findViewById<TextView>(R.id.tv_name).text.takeIf { it == "# 旅行" } }

        island.findViewById<View>(R.id.btn_in).performClick()
        await("followed") { island.currentTag().follow.takeIf { it } }

        FollowedTagsActivity.newInstance(island)
        val followed = GatewayTestSupport.open(FollowedTagsActivity::class.java, shadowOf(island).nextStartedActivity)
        val list = followed.findViewById<View>(R.id.view_followed_tags)
        await("followed islands") { list.withText("旅行") }
    }

    /** The island search finds an island by name (GET tag/search_tags) and opens its page. */
    @Test
    fun searchFindsIslandByName() {
        val host = GatewayTestSupport.open(Activity::class.java)
        // As the home page's search button starts it.
        IslandSearchActivity.newInstance(host, IslandSearchActivity.Params().apply {
            isSearch = true; hint = "搜索"; from = "岛页"; tag_filter = "sensitive"
        })
        val search = GatewayTestSupport.open(IslandSearchActivity::class.java, shadowOf(host).nextStartedActivity)
        val field = search.findViewById<EditText>(R.id.et_tag)
        field.setText("音乐")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val pager = search.findViewById<View>(R.id.view_pager)
        val row = await("search result") { pager.withText("音乐") }

        (row.parent.parent as View).performClick()
        val next = await("island page") { shadowOf(search).nextStartedActivity }
        @Suppress("DEPRECATION")
        val params = next.getSerializableExtra("params") as IslandActivity.Params
        assertEquals("音乐", params.tag?.name)
    }
}
