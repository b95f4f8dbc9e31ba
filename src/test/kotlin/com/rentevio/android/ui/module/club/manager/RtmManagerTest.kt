/*
 * Checks that a message ClubRoomManager sends on its RTM channel reaches a second RTM client that
 * has joined the same channel. The second client's listeners are reflection proxies, and only
 * onMessageReceived does anything. Its message text is parsed back into a Message with
 * MessageGender. The manager must be init()ed before joinChannel. Both clients log out in the
 * finally block, so a failed assertion still leaves no session open.
 */
package com.rentevio.android.ui.module.club.manager

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.message.MessageGender
import com.rentevio.android.ui.module.message.model.Message
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/**
 * In a voice room (RTC can't start here: its native libraries don't load), a message ClubRoomManager
 * sends through RtmManager reaches another member of the room's RTM channel.
 */
@RunWith(RobolectricTestRunner::class)
class RtmManagerTest {

    /** A listener of type T that hands each call's name and arguments to onCall. */
    private inline fun <reified T> listener(crossinline onCall: (String, Array<Any?>) -> Unit): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            onCall(method.name, args ?: arrayOf()); null
        } as T

    @Test
    fun channelMessageReachesAnotherMember() {
        DbHelper.setCompliance(true)
        IslandApplication.instance.appComplianceInit()
        // The manager takes its own uid from the profile in AppToken, which keeps it distinct from
        // the other client's uid.
        AppToken.instance.setUserProfile(UserProfile().apply { uid = "1001" })

        // Filled by the other client's channel callback. It is read straight after sendMessage, so
        // delivery must have happened by the time that call returns.
        val received = ArrayList<Message>()
        val other = RtmClient.createInstance(IslandApplication.instance, "", listener<RtmClientListener> { _, _ -> })
        other.login("", "2002", null)
        // Only onMessageReceived is handled. Its first argument is the RtmMessage, whose text is a
        // Message in JSON form.
        other.createChannel("room-1", listener<RtmChannelListener> { name, args ->
            if (name == "onMessageReceived") received.add(MessageGender.fromJsonString((args[0] as RtmMessage).text))
        }).join(null)

        val manager = ClubRoomManager.instance
        try {
            manager.init()
            manager.joinChannel(ClubRoom().apply { id = "room-1" }, ClubRoomToken().apply { rtm_token = "rtm-token" })
            // Checked before sending, so a failed join is reported as a failed join and not as a
            // missing message.
            assertTrue(manager.isJoined())

            manager.sendMessage(Message().apply {
                message_id = "m-1"
                message_type = "event_room_normal_msg"
                room_id = "room-1"
                content = "hello"
            })
            // Compares id and content pairs as a list, so a lost message or a duplicate delivery
            // both fail.
            assertEquals(listOf("m-1" to "hello"), received.map { it.message_id to it.content })
        } finally {
            // Runs even when an assertion fails, so the manager singleton carries no login into
            // the next test.
            manager.logout()
            other.logout(null)
        }
    }
}
