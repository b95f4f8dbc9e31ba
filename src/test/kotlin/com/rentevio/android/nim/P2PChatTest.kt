package com.rentevio.android.nim

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.BuildConfig
import com.rentevio.android.GatewayTestSupport
import com.rentevio.android.GatewayTestSupport.await
import com.rentevio.android.GatewayTestSupport.awaitTrue
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.nim.emoji.widget.PassportEmoticonPagerView
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.nim.session.viewholder.MsgViewHolderEmoticon
import com.rentevio.android.nim.uikit.business.session.activity.P2PMessageActivity
import com.rentevio.android.nim.uikit.business.session.module.list.MsgAdapter
import com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderFactory
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.LoginPresenter
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.stub.gateway.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Direct messages over the IM service, and its kick-out. */
@RunWith(RobolectricTestRunner::class)
class P2PChatTest {

    private val gateway = GatewayServer(null, BuildConfig.GATEWAY_KEY, "&")

    @Before
    fun signedInToIm() {
        Utils.init(RuntimeEnvironment.getApplication()) // as the library's merged provider does on a device
        // The saved login with its IM account, as the login presenters store it; the app's consent
        // init then logs it in to IM (NIMHelper.init).
        DbUtils.instance.saveUser(User().apply {
            uid = "1001"
            token = "token-1001"
            yunxin = User.Yunxin().apply { accid = "im-me"; token = "im-token" }
        })
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
    }

    @After
    fun signOut() {
        GatewayTestSupport.closeScreens()
        gateway.stop()
        // Reset last, so the next test starts with no login in the shared AppToken.
        AppToken.instance.reset()
    }

    @Test
    fun textSentInP2PChatIsListedAndBecomesRecentContact() {

        // startP2PSession starts the chat activity from the application context. The test reads
        // the intent from Robolectric's record instead of launching it.
        SessionHelper.startP2PSession(IslandApplication.instance, "im-peer")
        val intent = shadowOf(IslandApplication.instance).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, intent.component?.className)
        // Built directly rather than through open, so the test tears it down itself at the end.
        val controller = Robolectric.buildActivity(P2PMessageActivity::class.java, intent).setup()
        val chat = controller.get()
        val screen = chat.messageFragment!!.requireView()

        screen.findViewById<EditText>(R.id.nim_input_edit).setText("hello island")
        screen.findViewById<View>(R.id.nim_input_send).performClick()
        // Idling the looper runs the work the send posted, so the list and the cleared input can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle()

        val adapter = screen.findViewById<RecyclerView>(R.id.nim_message_list).adapter as MsgAdapter
        assertEquals(listOf("hello island"), adapter.data.map { it.content })
        assertEquals("", screen.findViewById<EditText>(R.id.nim_input_edit).text.toString())

        var recents: List<RecentContact>? = null
        // The test relies on the callback having run by the time the next line is reached;
        // recents!! throws if it has not.
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    recents = result
                }
            })
        // filterTeam leaves the direct conversations; single fails if there is not exactly one.
        val recent = NIMHelper.filterTeam(recents!!).single()
        assertEquals("im-peer", recent.contactId)
        // A text message's digest is its text.
        assertEquals("hello island", NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent, true))
        controller.pause().stop().destroy()
    }

    /**
     * A sends B two texts and a sticker picked in the chat's input bar; B logs in and finds A, by
     * A's nickname, in the message tab's conversation list with the last message and 3 unread, and
     * a tap opens the chat, titled with that nickname, with all three, the sticker drawn by its cell.
     */
    @Test
    fun textsAndStickerReachThePeersConversationList() {
        // B is signed up first and its uid kept. Then the login is reset and A is signed up, so A
        // is logged in while sending.
        gateway.start(BuildConfig.GATEWAY_PORT)
        val b = GatewayTestSupport.signUp(gateway, "13800000031", "Bea")
        AppToken.instance.reset()
        GatewayTestSupport.signUp(gateway, "13800000032", "Abe")

        SessionHelper.startP2PSession(IslandApplication.instance, b)
        val chat = GatewayTestSupport.open(P2PMessageActivity::class.java, shadowOf(IslandApplication.instance).nextStartedActivity)
        val screen = chat.messageFragment!!.requireView()
        // Both texts go through the same input field and send button, one after the other.
        for (text in listOf("你好", "在吗")) {
            screen.findViewById<EditText>(R.id.nim_input_edit).setText(text)
            screen.findViewById<View>(R.id.nim_input_send).performClick()
        }
        screen.findViewById<View>(R.id.nim_input_emoticon).performClick()
        val pager = screen.findViewById<View>(R.id.emoticon_picker_view).findViewById<ViewPager>(R.id.viewPager)
        // Index 1 is the stickers' page. Its pager view is awaited because it may not be among the
        // pager's children yet.
        pager.currentItem = 1 // the stickers' page, after the emoji
        val stickers = await("the stickers' page") { pager.children.filterIsInstance<PassportEmoticonPagerView>().firstOrNull() }
            .findViewById<RecyclerView>(R.id.recyclerView)
        // the add cell first, then the user's stickers (a new account has the seed's three)
        await("the stickers") { stickers.findViewHolderForAdapterPosition(3) }
        // Position 3 existing means the add cell and the three stickers are bound; position 1 is
        // the first sticker, and clicking it sends it.
        stickers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val sent = (screen.findViewById<RecyclerView>(R.id.nim_message_list).adapter as MsgAdapter).data
        assertEquals(listOf("你好", "在吗"), sent.take(2).map { it.content })
        assertTrue((sent[2].attachment as CustomMessageShell<*>).content is EmoticonContent)
        // A's screens are closed before switching users, so they cannot react to B's login.
        GatewayTestSupport.closeScreens()

        AppToken.instance.reset()
        // B logs in with a password, the way the login screen sends it: the same encrypted mobile
        // and MD5 password that signUp used.
        var done = false
        LoginPresenter().login(LoginParams().apply {
            login_type = "passwd"
            passwd = LoginParams.Passwd().apply {
                mobile = CryptoUtils.encryptWithRSA("13800000031"); country_code = "86"
                password = GatewayTestSupport.PASSWORD.md5Hex()
            }
        }, finish = { done = true })
        awaitTrue("B's login") { done }
        val main = GatewayTestSupport.open(MainActivity::class.java)
        main.findViewById<View>(R.id.tab_main_message).performClick()
        // Awaited because the tab's fragment and its list appear only after the click has been
        // handled.
        val conversations = await("the conversation list") { main.findViewById<RecyclerView>(R.id.nim_recent_list) }
        val row = await("A's conversation") { conversations.getChildAt(0) }
        // A single row: all three messages from A fall into one conversation.
        assertEquals(1, conversations.adapter!!.itemCount)
        assertEquals("Abe", row.findViewById<TextView>(R.id.tv_nickname).text.toString())
        // The row's message text is the digest of the last message, which is the sticker.
        assertEquals("[动画表情]", row.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("3", row.findViewById<TextView>(R.id.unread_number_tip).text.toString())

        row.performClick()
        // The row tap starts the chat from the main screen, and open builds it from that intent.
        val opened = GatewayTestSupport.open(P2PMessageActivity::class.java, shadowOf(main).nextStartedActivity)
        assertEquals("Abe", opened.messageFragment!!.requireView().findViewById<TextView>(R.id.nim_message_title).text.toString())
        val list = opened.messageFragment!!.requireView().findViewById<RecyclerView>(R.id.nim_message_list)
        val received = (list.adapter as MsgAdapter).data
        assertEquals(listOf("你好", "在吗"), received.take(2).map { it.content })
        assertEquals(3, received.size)
        // The factory picks the emoticon view holder for the third message.
        assertEquals(MsgViewHolderEmoticon::class.java, MsgViewHolderFactory.getViewHolderByType(received[2]))
        // The cell and then its image are polled, since the drawable is set only after the cell is
        // bound.
        val sticker = await("the sticker cell") { list.findViewHolderForAdapterPosition(2) }.itemView
        awaitTrue("the sticker drawn") {
            sticker.findViewById<ImageView>(R.id.message_item_thumb_thumbnail).drawable != null
        }
    }

    /** An IM kick-out (the account signed in elsewhere) logs the user out to the login screen. */
    @Test
    fun kickOutLogsOutToLogin() {
        // Built directly, so closeScreens does not close it.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sets the IM status to KICKOUT; idling the looper then runs whatever the app posted in
        // reaction, so the logout and navigation can be checked.
        NIMClient.setStatusForTest(StatusCode.KICKOUT)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppToken.instance.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(main.application).nextStartedActivity.component?.className)
    }
}
