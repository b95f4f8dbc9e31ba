package com.rentevio.android.nim

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.Utils
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.User
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.nim.uikit.business.session.activity.P2PMessageActivity
import com.rentevio.android.nim.uikit.business.session.module.list.MsgAdapter
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.main.activity.MainActivity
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

/** Direct messages over the IM service, and its kick-out. */
@RunWith(RobolectricTestRunner::class)
class P2PChatTest {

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
        AppToken.instance.reset()
    }

    @Test
    fun textSentInP2PChatIsListedAndBecomesRecentContact() {

        SessionHelper.startP2PSession(IslandApplication.instance, "im-peer")
        val intent = shadowOf(IslandApplication.instance).nextStartedActivity
        assertEquals(P2PMessageActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(P2PMessageActivity::class.java, intent).setup()
        val chat = controller.get()
        val screen = chat.messageFragment!!.requireView()

        screen.findViewById<EditText>(R.id.nim_input_edit).setText("hello island")
        screen.findViewById<View>(R.id.nim_input_send).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val adapter = screen.findViewById<RecyclerView>(R.id.nim_message_list).adapter as MsgAdapter
        assertEquals(listOf("hello island"), adapter.data.map { it.content })
        assertEquals("", screen.findViewById<EditText>(R.id.nim_input_edit).text.toString())

        var recents: List<RecentContact>? = null
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    recents = result
                }
            })
        val recent = NIMHelper.filterTeam(recents!!).single()
        assertEquals("im-peer", recent.contactId)
        assertEquals("hello island", NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent, true))
        controller.pause().stop().destroy()
    }

    /** An IM kick-out (the account signed in elsewhere) logs the user out to the login screen. */
    @Test
    fun kickOutLogsOutToLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        NIMClient.setStatusForTest(StatusCode.KICKOUT)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppToken.instance.isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(main.application).nextStartedActivity.component?.className)
    }
}
