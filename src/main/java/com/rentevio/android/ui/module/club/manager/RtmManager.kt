/*
 * Wraps the Agora RTM SDK in one process-wide object that holds a single client, the joined
 * channel and a login flag. init must run first to create the client. While the client is null,
 * login, joinChannel and the send methods skip their SDK calls. SDK results are logged and then
 * passed on to the caller's ResultCallback. Incoming peer and channel text messages, and member
 * join and leave events, go from two private SDK listeners to the one RtmEventListener given to
 * setListener.
 */
package com.rentevio.android.ui.module.club.manager

import android.content.Context

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.message.model.Message
import com.rentevio.android.utils.LogUtils

import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmAttribute
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMediaOperationProgress
import io.agora.rtm.RtmMessage

class RtmManager private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy builds the manager once, on first access, so concurrent first callers
         * all get the same instance.
         */
        val instance: RtmManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RtmManager()
        }
    }

    /**
     * Read from the application object at construction, so this Context lives as long as the
     * singleton.
     */
    private val mContext: Context = IslandApplication.instance

    /**
     * Stays null until createInstance in init succeeds; every use reaches it through ?.
     */
    private var mRtmClient: RtmClient? = null
    /**
     * Assigned only inside the join callbacks and cleared by leaveChannel; sendMessage sends
     * through it.
     */
    private var mRtmChannel: RtmChannel? = null

    /**
     * Holds a single receiver: each setListener call replaces the previous one, and null stops
     * forwarding.
     */
    private var mListener: RtmEventListener? = null

    /**
     * Set true only by a successful login callback; logout sets it false whatever the outcome.
     */
    private var mIsLogin: Boolean = false

    fun setListener(listener: RtmEventListener?) {
        this.mListener = listener
    }

    fun init() {
        // A second init does nothing once a client exists; if createInstance throws, the error is
        // logged, the client stays null and a later init can try again.
        if (mRtmClient == null) {
            // Step 1, Create RTM client instance

            try {
                // mClientListener is already set here, because property initializers run at
                // construction, before any caller can reach init.
                mRtmClient = RtmClient.createInstance(mContext, HttpStandard.instance.config.agora_app_id, mClientListener)
            } catch (e: Throwable) {
                LogUtils.e(e)
            }
        }
    }

    fun login(token: String, callback: ResultCallback<Void?>?) {
        // Once logged in, success is reported at once and no SDK call is made, so the token passed
        // in is ignored.
        if (mIsLogin) {
            callback?.onSuccess(null)
            return
        }
        // Step 2, Login to RTM system

        mRtmClient?.login(token, AppToken.instance.getUserProfile().getRtm_uid(), object : ResultCallback<Void?> {
            // The rtm uid from the stored user profile is the login identity; the flag is set
            // before the caller hears of success.
            override fun onSuccess(aVoid: Void?) {
                LogUtils.i("Agora rtm login success")
                mIsLogin = true
                callback?.onSuccess(aVoid)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LogUtils.e("Agora rtm login ${errorInfo.errorDescription}")
                // A failed attempt clears the flag, so the next login goes to the SDK again.
                mIsLogin = false
                callback?.onFailure(errorInfo)
            }
        })
    }

    fun logout() {
        mRtmClient?.logout(object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                LogUtils.i("Agora rtm logout success")
                mIsLogin = false
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LogUtils.e("Agora rtm logout ${errorInfo.errorDescription}")
                mIsLogin = false
            }
        })
    }

    /**
     * Each call creates a new channel object; if the client is null, it returns without calling
     * the callback.
     */
    fun joinChannel(channelId: String, callback: ResultCallback<Void?>?) {
        LogUtils.i("Agora joinChannel $channelId")

        try {
            // Step 1, create a channel instance
            val channel = mRtmClient?.createChannel(channelId, mChannelListener)
            if (channel == null) {
                return
            }
            // Step 2, call join method to join the channel
            channel.join(object : ResultCallback<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    LogUtils.i("Agora rtm join success")
                    // The channel is stored only once the SDK reports the outcome of the join.
                    mRtmChannel = channel
                    callback?.onSuccess(aVoid)
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    LogUtils.e("Agora rtm join ${errorInfo.errorDescription}")
                    // The channel is kept on failure too, so leaveChannel can still leave and
                    // release it.
                    mRtmChannel = channel
                    callback?.onFailure(errorInfo)

                }
            })
        } catch (e: Throwable) {
            // Exceptions from createChannel or join are only printed, and the callback is not
            // called.
            e.printStackTrace()
        }
    }

    fun leaveChannel() {
        LogUtils.i("Agora leaveChannel ${mRtmChannel?.id}")
        // Leave is sent without a callback before release frees the instance; clearing the field
        // then makes later channel sends skip.
        mRtmChannel?.leave(null)
        mRtmChannel?.release()
        mRtmChannel = null
    }

    // Send message to the joined channel
    fun sendMessage(message: Message?, callback: ResultCallback<Void?>?) {
        if (message == null) {
            return
        }
        // The payload is the Message's JSON text, which receivers read back from RtmMessage.text.
        val rtmMessage = mRtmClient?.createMessage(message.getJsonString())
        if (rtmMessage == null) {
            return
        }

        // If no channel has been joined, the send is skipped and the callback never runs.
        mRtmChannel?.sendMessage(rtmMessage, object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                LogUtils.i("Agora sendMessage ${rtmMessage.text}")
                callback?.onSuccess(aVoid)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LogUtils.e("Agora sendMessage ${errorInfo.errorDescription}")
                callback?.onFailure(errorInfo)
            }
        })
    }

    // Send message to Peer
    fun sendMessageToPeer(rtm_uid: String?, message: Message?, callback: ResultCallback<Void?>?) {
        // A null or empty peer id returns without calling the callback.
        if (rtm_uid.isNullOrEmpty()) {
            return
        }
        if (message == null) {
            return
        }
        val rtmMessage = mRtmClient?.createMessage(message.getJsonString())
        if (rtmMessage == null) {
            return
        }

        // This goes through the client rather than the channel, so it needs a login but no joined
        // channel.
        mRtmClient?.sendMessageToPeer(rtm_uid, rtmMessage, null, object : ResultCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                LogUtils.i("Agora sendMessageToPeer ${rtm_uid} ${rtmMessage.text}")
                callback?.onSuccess(aVoid)
            }

            override fun onFailure(errorInfo: ErrorInfo) {
                LogUtils.e("Agora sendMessageToPeer ${errorInfo.errorDescription}")
                callback?.onFailure(errorInfo)
            }
        })
    }

    fun setLocalUserAttributes(key: String, value: String) {
        // The single key/value pair is wrapped in a list; the null callback means the result is
        // not seen here.
        mRtmClient?.setLocalUserAttributes(listOf(RtmAttribute(key, value)), null)
    }

    /**
     * Of the client events, only peer text messages are forwarded; every other callback is empty.
     */
    private val mClientListener: RtmClientListener = object : RtmClientListener {
        override fun onConnectionStateChanged(i: Int, i1: Int) {}

        // Step 5, Observe Peer Message
        override fun onMessageReceived(rtmMessage: RtmMessage, peerId: String) {
            LogUtils.i("Agora onPeerMessageReceived ${rtmMessage.text} ${peerId}")
            mListener?.onMessageReceived(rtmMessage)
        }

        override fun onTokenExpired() {}
        override fun onPeersOnlineStatusChanged(map: Map<String, Int>) {}
        override fun onMediaUploadingProgress(rtmMediaOperationProgress: RtmMediaOperationProgress, bytes: Long) {}
        override fun onMediaDownloadingProgress(rtmMediaOperationProgress: RtmMediaOperationProgress, bytes: Long) {}
        override fun onImageMessageReceivedFromPeer(rtmImageMessage: RtmImageMessage, peerId: String) {}
        override fun onFileMessageReceivedFromPeer(rtmFileMessage: RtmFileMessage, peerId: String) {}
    }

    private val mChannelListener: RtmChannelListener = object : RtmChannelListener {
        override fun onMemberCountUpdated(i: Int) {}
        override fun onAttributesUpdated(list: List<RtmChannelAttribute?>) {
            LogUtils.i("Agora onAttributesUpdated")
        }

        override fun onMessageReceived(rtmMessage: RtmMessage, rtmChannelMember: RtmChannelMember) {
            LogUtils.i("Agora onChannelMessageReceived ${rtmMessage.text} ${rtmChannelMember.userId}")
            // Channel and peer messages both reach the same onMessageReceived, so the listener
            // cannot tell their source from this call.
            mListener?.onMessageReceived(rtmMessage)
        }

        override fun onImageMessageReceived(rtmImageMessage: RtmImageMessage, rtmChannelMember: RtmChannelMember) {}
        override fun onFileMessageReceived(rtmFileMessage: RtmFileMessage, rtmChannelMember: RtmChannelMember) {}
        override fun onMemberJoined(rtmChannelMember: RtmChannelMember) {
            val userId: String = rtmChannelMember.userId
            LogUtils.i("Agora onMemberJoined ${userId}")
            // An empty map is passed as the member's attributes.
            mListener?.onMemberJoined(userId, HashMap())
        }

        override fun onMemberLeft(rtmChannelMember: RtmChannelMember) {
            val userId: String = rtmChannelMember.userId
            LogUtils.i("Agora onMemberLeft ${userId}")
            mListener?.onMemberLeft(userId)
        }
    }

    /**
     * Implemented by the UI; this class calls onMemberJoined, onMemberLeft and onMessageReceived.
     */
    interface RtmEventListener {
        fun onInitMembers(members: ArrayList<RtmChannelMember>?)
        fun onMemberJoined(userId: String, attributes: Map<String, String?>?)
        fun onMemberLeft(userId: String?)
        fun onMessageReceived(message: RtmMessage)
        fun onChannelAttributesLoaded()
        fun onChannelAttributesUpdated(attributes: Map<String, String?>?)
    }

}
