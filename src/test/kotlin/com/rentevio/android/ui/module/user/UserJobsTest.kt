/*
 * Profile tests run against a GatewayServer started for each test, with compliance turned on.
 * Teardown closes the screens, stops the server and logs out. Users are made with the local
 * signUp, which also waits for the new user's profile fetch. Logging out with reset and signing up
 * another user makes that user the viewer. caller is a blank Activity that each screen is launched
 * from, and startedBy checks the target class of the recorded intent before opening it. State kept
 * by the gateway is polled with await/awaitTrue, while clicks go straight through the view tree.
 */
package com.rentevio.android.ui.module.user

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.UserFollowParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.AvatarPickerActivity
import com.rentevio.android.ui.activity.SharePopupActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.activity.UserContactsActivity
import com.rentevio.android.ui.module.user.activity.UserSettingActivity
import com.rentevio.android.ui.module.user.activity.UserVisitingCardActivity
import com.rentevio.android.ui.module.user.view.internal.userview.UserViewIslandTitleView
import com.rentevio.android.ui.mvp.AppConfigPresenter
import com.rentevio.android.ui.mvp.FavoritePresenter
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.ui.mvp.UserFollowPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.GatewayTestSupport.withText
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Profile jobs: view another user's profile, follow/unfollow them there, the follows list, edit your own profile, share your card. */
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
        // A birthday is passed so the profile is complete; the own-profile fetch is awaited before
        // the uid is returned.
        GatewayTestSupport.signUp(gateway, mobile, nickname, birthday = "19950101")
        var done = false
        UserProfilePresenter().getUserProfile(AppToken.instance.uid, finish = { done = true })
        awaitTrue("own profile") { done }
        return AppToken.instance.uid
    }

    /** Another user "Bob", then the viewer "Ann" logged in; returns Bob's uid. */
    private fun bobSeenByAnn(): String {
        // Bob is made first and logged out, and Ann is made last, so she stays logged in as the
        // viewer.
        val bob = signUp("13800000011", "Bob")
        AppToken.instance.reset()
        signUp("13800000012", "Ann")
        return bob
    }

    private fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
        // Each call takes the next recorded start, so calls must follow the order the screens were
        // started; the class check catches an unexpected start.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return GatewayTestSupport.open(type, intent)
    }

    /**
     * A view that is missing counts as not visible.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

    /** The row of a list (the RecyclerView's child) that holds this view. */
    private fun View.row(): View = generateSequence(this) { it.parent as? View }.first { it.parent is RecyclerView }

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
        // The expected nickname is fixed, so this helper only suits Bob's uid.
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
        // A second profile screen reads the follow state from the gateway, not from the first
        // screen.
        assertTrue(openProfile(bob).visible(R.id.btn_follow_ed)) // read back from the gateway

        profile.findViewById<View>(R.id.btn_follow_ed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The menu option is clicked through its text view's parent, which handles the tap.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定取消")!!.let { it.parent as View }.performClick()
        awaitTrue("unfollowed") { profile.visible(R.id.btn_follow) }
        // Read back once more from a fresh screen after the unfollow.
        openProfile(bob).let { assertTrue(it.visible(R.id.btn_follow) && !it.visible(R.id.btn_follow_ed)) }
    }

    /**
     * Bob's profile opens on 岛记 with his two feeds and his intro; with two favourites it keeps the
     * 收藏 tab; tapping an island in the islands row lists his feeds of that island.
     */
    @Test
    fun profileOpensOnItsFeedsWithIntroAndFavouritesTab() {
        val bob = signUp("13800000014", "Bob")
        var done = false
        // The intro is set on the cached profile info and saved through the presenter.
        UserProfilePresenter().updateUserProfile(AppToken.instance.userProfile.info.apply { intro = "住在海边的人" }, finish = { done = true })
        awaitTrue("intro saved") { done }
        val texts = listOf("清晨的渡口", "傍晚的灯塔")
        for (text in texts) {
            var posted: Feed? = null
            FeedCreatePresenter().feedCreate(Feed().apply {
                this.text = text
                // Only the first feed is tagged 旅行, so filtering by that island later should leave
                // just that feed.
                if (text == texts[0]) tags = arrayListOf(Tag().apply { name = "旅行" })
            }, { posted = it })
            done = false
            // await waits until the feedCreate callback has set posted; Bob then favourites the
            // feed, and done is reset for each pass.
            FavoritePresenter().favorite(await("feed posted") { posted }, finish = { done = true })
            awaitTrue("favourited") { done }
        }
        AppToken.instance.reset()
        signUp("13800000015", "Ann")

        val profile = openProfile(bob)
        val pager = profile.findViewById<ViewPager>(R.id.view_pager)
        // isShown needs the view and every ancestor visible, so a feed on a page that is not on
        // screen does not count.
        for (text in texts) await("feed $text") { pager.withText(text)?.takeIf { it.isShown } }
        assertEquals(0, pager.currentItem)
        await("intro") { profile.findViewById<TextView>(R.id.tv_introduction_small).takeIf { it.isShown && it.text.toString() == "住在海边的人" } }
        // Bob has favourites, so the 收藏 tab must stay.
        assertTrue(profile.findViewById<View>(R.id.view_pager_title).withText("收藏")!!.isShown)

        // The islands row is found as the UserViewIslandTitleView that holds the 全部 entry.
        val islands = generateSequence(pager.withText("全部")) { it.parent as? View }.first { it is UserViewIslandTitleView }
        generateSequence(islands.withText("旅行")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        // Once the island filter applies, only the tagged first feed remains.
        awaitTrue("the island's feeds") { pager.withText(texts[1]) == null && pager.withText(texts[0]) != null }
    }

    /** Ann follows Bob and Carl: her follows list shows both rows with name and avatar, and its search finds Carl, whose profile is empty. */
    @Test
    fun followsListAndItsSearchShowFollowedUsers() {
        val bob = signUp("13800000016", "Bob")
        AppToken.instance.reset()
        val carl = signUp("13800000017", "Carl")
        AppToken.instance.reset()
        signUp("13800000018", "Ann")
        for (uid in listOf(bob, carl)) {
            var done = false
            // Ann follows each user in turn and waits for each answer before the next.
            UserFollowPresenter().userFollow(UserFollowParams().apply { target = uid }, UserProfile(), "个人主页", finish = { done = true })
            awaitTrue("followed") { done }
        }

        UserContactsActivity.newInstance(caller, UserContactsActivity.Params().apply { type = "follows" })
        val contacts = startedBy(caller, UserContactsActivity::class.java)
        val pager = contacts.findViewById<View>(R.id.view_pager)
        for (name in listOf("Bob", "Carl")) {
            // The avatar must be shown in the same row as the name.
            val row = await("$name in the follows list") { pager.withText(name)?.takeIf { it.isShown } }.row()
            assertTrue(row.findViewById<View>(R.id.iv_avatar).isShown)
        }
        // Typing the name drives the search list, which is polled below.
        contacts.findViewById<EditText>(R.id.et_user).setText("Carl")
        val results = contacts.findViewById<View>(R.id.view_search_list)
        await("Carl in the search results") { results.withText("Carl")?.takeIf { it.isShown } }
    }

    /** The visiting card, from the contacts screen, goes to the share popup, whose Save reports the image saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the card is drawn and saved as a real JPEG
    fun visitingCardIsSavedFromTheSharePopup() {
        signUp("13800000019", "Ann")
        UserContactsActivity.newInstance(caller, UserContactsActivity.Params())
        val contacts = startedBy(caller, UserContactsActivity::class.java)
        contacts.findViewById<View>(R.id.btn_visiting_card).performClick()
        val card = startedBy(contacts, UserVisitingCardActivity::class.java)
        card.findViewById<View>(R.id.btn_my_visiting_card).performClick()
        val popup = startedBy(card, SharePopupActivity::class.java)
        popup.findViewById<View>(R.id.download4Share).performClick()
        // Checks the latest toast's text; the null-safe chain keeps polling while no toast has
        // appeared.
        awaitTrue("saved") { (ShadowToast.getLatestToast()?.view as? TextView)?.text == "图片已保存到相册" }
    }

    /** The NumberPicker wheels under this view (the city picker's). */
    private fun View.wheels(): List<NumberPicker> =
        if (this is NumberPicker) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).wheels() } }.orEmpty()

    /** With one avatar category in the app config, the avatar picker still offers its avatars. */
    @Test
    fun avatarPickerWithOneCategoryOffersItsAvatars() {
        var configured = false
        AppConfigPresenter().appconfig(finish = { configured = true })
        awaitTrue("app config") { configured }
        // Drops the second category from the saved config, so only one remains; the loaded config
        // must hold at least two, or removeAt throws.
        DbHelper.setAppConfig(DbHelper.getAppConfig().apply { defaultPassportAvatarCategories.removeAt(1) })
        val picker = GatewayTestSupport.open(AvatarPickerActivity::class.java, Intent(caller, AvatarPickerActivity::class.java))
        // Polls until the first page holds a third child, which means its avatars have loaded.
        await("avatars offered") { picker.viewList[0].getChildAt(2) }.performClick()
        picker.findViewById<View>(R.id.submit).performClick()
        assertTrue(picker.isFinishing)
    }

    /**
     * Edit your nickname, an avatar from the avatar picker and a city from the city picker in
     * UserSettingActivity; they are saved and the profile reads them back.
     */
    @Test
    fun editOwnProfileIsSavedAndReadBack() {
        val me = signUp("13800000013", "Ann")
        var configured = false
        AppConfigPresenter().appconfig(finish = { configured = true }) // as the splash screen loads it
        awaitTrue("app config") { configured }
        UserActivity.newInstance(caller, me)
        val mine = startedBy(caller, UserActivity::class.java)
        awaitTrue("own profile") { mine.visible(R.id.btn_edit_user_info) && mine.findViewById<TextView>(R.id.tv_nickname).text.toString() == "Ann" }

        mine.findViewById<View>(R.id.btn_edit_user_info).performClick()
        val edit = startedBy(mine, UserSettingActivity::class.java)
        assertEquals("Ann", edit.findViewById<EditText>(R.id.et_nickname).text.toString())
        edit.findViewById<EditText>(R.id.et_nickname).setText("Anna")

        edit.findViewById<View>(R.id.iv_avatar).performClick()
        await("the avatar menu") { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("Island Monster") }.row().performClick()
        // The edit screen asked for a result, so its request is read with
        // nextStartedActivityForResult and answered below.
        val request = shadowOf(edit).nextStartedActivityForResult
        val picker = GatewayTestSupport.open(AvatarPickerActivity::class.java, request.intent)
        await("avatars offered") { picker.viewList[0].getChildAt(1) }.performClick()
        picker.findViewById<View>(R.id.submit).performClick()
        assertTrue(picker.isFinishing)
        val picked = shadowOf(picker).resultIntent.getStringExtra(AvatarPickerActivity.KEY_AVATAR)!!
        // The avatar URL is served by the local gateway on the loopback address.
        assertTrue(picked.startsWith("http://127.0.0.1:"))
        // Hands the picker's result code and intent back to the edit screen, matched by the
        // recorded request's intent.
        shadowOf(edit).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        edit.findViewById<View>(R.id.tv_city).performClick()
        // The first two wheels in view-tree order are the province and city; destructuring throws
        // if there are fewer than two.
        val (provinces, cities) = edit.window.decorView.wheels()
        // The listeners are called directly with an old index of 0, as a user scroll would call
        // them.
        shadowOf(provinces).onValueChangeListener.onValueChange(provinces, 0, 4) // 广东
        shadowOf(cities).onValueChangeListener.onValueChange(cities, 0, 1)
        edit.findViewById<View>(R.id.okImageView).performClick()
        // The city text is updated only after OK is tapped.
        assertEquals("深圳", edit.findViewById<TextView>(R.id.tv_city).text.toString())

        edit.findViewById<View>(R.id.btn_submit).performClick()
        // The edit screen finishes once the save has been answered.
        awaitTrue("saved") { edit.isFinishing }

        // The profile screen that is already open shows the new nickname without being reopened.
        awaitTrue("new nickname on the profile") { mine.findViewById<TextView>(R.id.tv_nickname).text.toString() == "Anna" }
        // AppToken's cached profile must hold all three edited values.
        assertEquals("Anna", AppToken.instance.userProfile.info.nickname)
        assertEquals(picked, AppToken.instance.userProfile.info.avatar)
        assertEquals("深圳", AppToken.instance.userProfile.info.city)
    }
}
