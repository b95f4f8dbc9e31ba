/*
 * Exercises what a user can do with a feed they have just posted, against the gateway stub. setUp
 * signs up, posts a feed through FeedCreatePresenter and opens a plain host activity. tearDown
 * closes the opened screens, resets AppToken and stops the stub. Each test starts screens the way
 * the app does and follows them with started(), which waits for the next intent, checks its target
 * and opens it. Server state is read back with feedOnServer() between steps, so each UI action is
 * confirmed on the stub before the next one begins.
 */
package com.rentevio.android.ui.module.feed

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.DelegateAdapter
import com.blankj.utilcode.util.Utils
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.signUp
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.LikeParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.activity.feed.FeedCollectToastActivity
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentListActivity
import com.rentevio.android.ui.module.comment.view.internal.CommentListAdapter
import com.rentevio.android.ui.module.common.GeneralListView
import com.rentevio.android.ui.module.feed.activity.FeedShareActivity
import com.rentevio.android.ui.module.feed.activity.FeedWatcherActivity
import com.rentevio.android.ui.module.feed.view.internal.item.FeedLinearView
import com.rentevio.android.ui.module.homepage.fragment.HomePageFragment
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.module.session.activity.NoticeUsersActivity
import com.rentevio.android.ui.mvp.FeedCreatePresenter
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.GatewayTestSupport.withText
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What a signed-up user does with a feed they published: like it, comment on it, favourite or delete it, see others' likes. */
@RunWith(RobolectricTestRunner::class)
class FeedActionsTest {

    private val gw = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")
    /**
     * Set in setUp from the presenter's callback. Every test acts on this feed.
     */
    private lateinit var feed: Feed
    private lateinit var host: Activity

    @Before
    fun setUp() {
        Utils.init(RuntimeEnvironment.getApplication())
        gw.start(BuildConfig.GATEWAY_PORT)
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        // Signing up makes this user both the feed's author and the current login.
        signUp(gw, "13900002727")
        var posted: Feed? = null
        // The callback sets posted, and the await below polls until it is non-null, so feed
        // carries the id the server assigned.
        FeedCreatePresenter().feedCreate(Feed().apply { text = "Low tide at the old harbour" }, { posted = it })
        feed = await("feed created") { posted }
        host = GatewayTestSupport.open(Activity::class.java)
    }

    @After
    fun tearDown() {
        GatewayTestSupport.closeScreens()
        AppToken.instance.reset()
        gw.stop()
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        // Consumes the next started intent, so two calls on the same activity wait for two
        // separate starts.
        val intent: Intent = await("${type.simpleName} started") { shadowOf(from).nextStartedActivity }
        assertEquals(type.name, intent.component?.className)
        return GatewayTestSupport.open(type, intent)
    }

    /**
     * Fetches the feed fresh on every call. blockingFirst rethrows the error when the fetch fails,
     * and favouriteThenDelete relies on that.
     */
    private fun feedOnServer() = HttpStandard.instance.dataSource.feed(feed.id).blockingFirst()

    /** The like button (LikeUtil, as the feed viewer binds it) likes the feed; tapped again it lists the likers. */
    @Test
    fun likeThenListLikers() {
        // A bare LinearLayout serves as the button, because bindFeed attaches the click behaviour
        // and no feed view is needed.
        val likeButton = LinearLayout(host)
        LikeUtil.bindFeed(feed, likeButton, isJumpToList = true)
        likeButton.performClick()
        // Polls until the server reports that the visitor has liked the feed.
        await("liked") { feedOnServer().takeIf { it.visitor.isLiked } }
        // Moves main-looper time on by one second, so work posted by the first tap runs before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Now that the feed is liked and isJumpToList is true, this tap opens the likers list
        // instead of liking again.
        likeButton.performClick()

        val likers = started(host, FeedLikePassportListWidgetActivity::class.java)
        val list = likers.findViewById<GeneralListView>(R.id.view_like_users)
        // The list loads asynchronously, so the test waits until its adapter holds data.
        val users = await("likers") { list.listAdapter?.data?.takeIf { it.isNotEmpty() } }
        // Only the author has liked the feed, so exactly one nickname is expected.
        assertEquals(listOf("Ann"), users.map { (it as LikeUserProfile).info.nickname })
    }

    /** From the feed's comment list, the write box sends a comment, and the list shows it when opened again. */
    @Test
    fun commentShowsInTheCommentList() {
        FeedCommentListActivity.newInstance(host, FeedCommentListActivity.Params().apply { feed = this@FeedActionsTest.feed })
        val list = started(host, FeedCommentListActivity::class.java)
        // Opens the write screen from the comment list's own entry.
        list.findViewById<View>(R.id.openTalkActivity).performClick()
        val write = started(list, CreateCommentActivity::class.java)
        write.findViewById<EditText>(R.id.et_comment).setText("Still smells of salt")
        write.findViewById<View>(R.id.btn_send).performClick()
        // Waits on the server's count rather than the UI, so the reopened list below is sure to
        // include the comment.
        await("comment count") { feedOnServer().takeIf { it.comment_count == 1 } }

        // Reopened with the feed as the server now holds it, so the list is built from a count of
        // one.
        FeedCommentListActivity.newInstance(host, FeedCommentListActivity.Params().apply { feed = feedOnServer() })
        val reopened = started(host, FeedCommentListActivity::class.java)
        // The recycler's adapter is a DelegateAdapter, and the comments live in its first
        // sub-adapter.
        val adapter = (reopened.findViewById<RecyclerView>(R.id.recycler_view).adapter as DelegateAdapter)
            .findAdapterByIndex(0) as CommentListAdapter
        val comments = await("comments") { adapter.data.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Still smells of salt"), comments.map { it.content.text })
    }

    /** The feed's share sheet favourites it, and (opened again) deletes it. */
    @Test
    fun favouriteThenDelete() {
        FeedShareActivity.newInstance(host, feed, "t1")
        val sheet = started(host, FeedShareActivity::class.java)
        // The favourite button is tapped only once it has a click listener, which it gets after
        // the sheet has loaded the favourite state.
        await("favourite state") { sheet.findViewById<View>(R.id.btn_favorite).takeIf { it.hasOnClickListeners() } }.performClick()
        // A positive favourite_time on the server shows that the favourite was stored.
        await("favourited") { feedOnServer().takeIf { it.favorite_time > 0 } }
        // Consumes the collect-toast screen's intent, so the next started() call on host sees the
        // second share sheet.
        started(host, FeedCollectToastActivity::class.java) // the first favourite shows the collect toast

        FeedShareActivity.newInstance(host, feed, "t2")
        val again = started(host, FeedShareActivity::class.java)
        again.findViewById<View>(R.id.feeddetailDeleteFeed).performClick()
        // Finishes only when the fetch fails with an ApiException. A successful fetch or any other
        // error gives null, so the wait goes on.
        await("deleted") { runCatching { feedOnServer() }.exceptionOrNull() as? ApiException }
    }

    /** Deleted by its author elsewhere, the feed opened from a home list loaded before shows the deleted layer and leaves the list. */
    @Test
    fun deletedFeedShowsItsLayerAndLeavesTheList() {
        MainActivity.newInstance(host)
        val main = started(host, MainActivity::class.java)
        // The home tab's fragment is looked up by its tag in MainActivity.
        val home = main.supportFragmentManager.findFragmentByTag("main_tab_0") as HomePageFragment
        // Waits until the home list shows the feed, so the list holds a copy loaded before the
        // delete.
        val text = await("feed in the home list") { home.requireView().withText(feed.text) }
        // Deleted straight through the data source, not the UI, as if the author deleted it
        // elsewhere.
        HttpStandard.instance.dataSource.feedDelete(feed.id).blockingFirst()

        (generateSequence(text.parent) { it.parent }.first { it is FeedLinearView } as View).performClick()
        // The tap above went to the enclosing FeedLinearView, found by walking up the text view's
        // parents. That opens the viewer for a feed the server no longer has.
        val detail = started(main, FeedWatcherActivity::class.java)
        await("deleted layer") { detail.findViewById<View>(R.id.errorLayout).takeIf { it.visibility == View.VISIBLE } }
        // takeIf turns false into null, so the wait holds until the feed's text is gone from the
        // home view.
        await("feed left the list") { (home.requireView().withText(feed.text) == null).takeIf { it } }
    }

    /** Liked by two users, the feed's notice on the message tab opens, from its avatars, the list of both (for a VIP). */
    @Test
    fun noticeOfTwoLikersListsThemFromItsAvatars() {
        // Keeps the author's login so it can be restored after the two likers sign up.
        val owner = DbUtils.instance.getUser()
        for ((mobile, name) in listOf("13900002728" to "Bob", "13900002729" to "Cal")) {
            // Reset before each sign-up so the new account does not inherit the previous token.
            AppToken.instance.reset()
            signUp(gw, mobile, name)
            // Each like is sent under the account that has just signed up.
            HttpStandard.instance.dataSource.like(LikeParams().apply { type_id = feed.id; type = LikeParams.TYPE_FEED }).blockingFirst()
        }
        // Saving the author again makes the author the login the message tab loads for.
        DbUtils.instance.saveUser(owner)
        // The likers list opened from the notice is shown for a VIP, so the author is made one
        // first.
        GatewayTestSupport.becomeVip(gw)

        MainActivity.newInstance(host)
        val main = started(host, MainActivity::class.java)
        main.findViewById<View>(R.id.tab_main_message).performClick()
        val notices = await("the notices") { main.findViewById<View>(R.id.view_notices)?.findViewById<RecyclerView>(R.id.recycler_view) }
        await("the notice") {
            // Matches the notice by its text prefix, which names the latest liker and the count of
            // 2.
            notices.children.firstOrNull { it.findViewById<TextView>(R.id.tv_content)?.text?.startsWith("Cal等2人赞了你的动态") == true }
        }.findViewById<View>(R.id.layout_avatars).performClick()
        // Tapping the avatars starts a RouterActivity, which in turn starts the users list.
        val router = started(main, RouterActivity::class.java)
        val list = started(router, NoticeUsersActivity::class.java).findViewById<GeneralListView>(R.id.view_notice_users)
        // Waits until both likers have loaded before comparing nicknames.
        val users = await("the users") { list.listAdapter?.data?.takeIf { it.size == 2 } }
        assertEquals(listOf("Bob", "Cal"), users.map { (it as UserProfile).info.nickname })
    }
}
