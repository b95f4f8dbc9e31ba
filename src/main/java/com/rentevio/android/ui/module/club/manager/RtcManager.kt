/*
 * Wraps one Agora RtcEngine for club voice rooms: it creates the engine once, joins and leaves
 * channels with a role taken from the room token, and drives mute, sound effects and audio mixing.
 * Engine callbacks come in through mEventHandler and are passed to the single registered
 * RtcEventListener as join, connection-state, speaker-volume and token-expiry events. init must
 * run before joinChannel, because every engine call is null-safe and does nothing while no engine
 * exists. The mixing volume and the mixing-microphone flag are kept in fields, so a new mixing
 * track picks them up and leaveChannel can restore their defaults.
 */
package com.rentevio.android.ui.module.club.manager

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomToken
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.PathUtils

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.RtcEngineConfig

/**
 * The private constructor means the only instance is the one reached through instance.
 */
class RtcManager private constructor() {
    companion object {
        /**
         * The first access builds the manager under a lock, so concurrent first callers all get
         * the same object.
         */
        val instance: RtcManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RtcManager() }
    }

    private val mContext: IslandApplication = IslandApplication.getInstance()
    private var mRtcEngine: RtcEngine? = null
    /**
     * Only one listener is held: setting a new one replaces the old one, and null detaches it so
     * later events are dropped.
     */
    private var mListener: RtcEventListener? = null

    fun setListener(listener: RtcEventListener?) {
        mListener = listener
    }

    /**
     * init hands this handler to the engine, so none of these callbacks fire before the engine
     * exists.
     */
    private val mEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {

        override fun onError(err: Int) {
            super.onError(err)
            LogUtils.e("Agora $err")
        }

        override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
            super.onLocalUserRegistered(uid, userAccount)
            LogUtils.i("Agora onLocalUserRegistered $uid $userAccount")
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            LogUtils.i("Agora onJoinChannelSuccess $channel $uid")

            // Only the channel name is passed on; the uid and elapsed time are only logged.
            mListener?.onJoinChannelSuccess(channel)
        }

        override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
            super.onClientRoleChanged(oldRole, newRole)
            LogUtils.i("Agora onClientRoleChanged $oldRole $newRole")
        }

        /**
         * 监听到有新用户加入频道
         */
        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            LogUtils.i("Agora onUserJoined $uid")
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            LogUtils.i("Agora onUserOffline $uid")
        }

        // 连接状态改变通知
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
            // Only the reconnecting state reports offline; every other state reports online. The
            // uid sent is always the local user's, never a remote one.
            if (state == Constants.CONNECTION_STATE_RECONNECTING) {
                mListener?.onUserOnlineStateChanged(
                    AppToken.getInstance().userProfile.getRtc_uid(),
                    false
                )
            } else {
                mListener?.onUserOnlineStateChanged(
                    AppToken.getInstance().userProfile.getRtc_uid(),
                    true
                )
            }
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            LogUtils.i("Agora onUserMuteAudio $uid $muted")
        }

        override fun onAudioVolumeIndication(
            speakers: Array<out AudioVolumeInfo>?,
            totalVolume: Int
        ) {
            super.onAudioVolumeIndication(speakers, totalVolume)
            // With no speaker array the listener is not called at all.
            if (null == speakers) return

            speakers.forEach {
                // The engine reports the local speaker with uid 0, so that entry is rewritten in
                // place. For example, [0, 1234] becomes [localRtcUid, 1234], and the listener can
                // match every entry by real uid.
                if (it.uid == 0) {
                    it.uid = AppToken.getInstance().userProfile.getRtc_uid()
                }
            }
            mListener?.onAudioVolumeIndication(speakers)
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {
            super.onTokenPrivilegeWillExpire(token)

            // The token argument is ignored; the listener is expected to fetch a fresh one and
            // pass it to renewToken.
            mListener?.refreshToken()
        }

        override fun onAudioMixingStateChanged(state: Int, reason: Int) {
            super.onAudioMixingStateChanged(state, reason)
            LogUtils.i("Agora onAudioVolumeIndication $state $reason")
        }
    }

    fun init() {
        try {
            // The engine is created only once, so repeated init calls reuse it.
            if (null == mRtcEngine) {
                val config = RtcEngineConfig()
                config.mAppId = HttpStandard.getInstance().config.agora_app_id
                config.mEventHandler = mEventHandler
                config.mContext = mContext

                val logConfig = RtcEngineConfig.LogConfig()
                logConfig.level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_INFO)
                logConfig.filePath = PathUtils.getLogAgoraFolder() + "agorasdk.log"
                logConfig.fileSize = 2048
                config.mLogConfig = logConfig

                mRtcEngine = RtcEngine.create(config)
            }
        } catch (th: Throwable) {
            LogUtils.e(th)
        }
        // These settings sit outside the creation block, so every init call reapplies them to an
        // existing engine.
        mRtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        mRtcEngine?.setAudioProfile(
            Constants.AUDIO_PROFILE_MUSIC_HIGH_QUALITY,
            Constants.AUDIO_SCENARIO_GAME_STREAMING
        )
        // Asks for speaker volume reports every 500 ms, which feed onAudioVolumeIndication.
        mRtcEngine?.enableAudioVolumeIndication(500, 3, false)
    }

    fun joinChannel(clubRoom: ClubRoom, clubRoomToken: ClubRoomToken) {
        mRtcEngine?.disableVideo()
        mRtcEngine?.setParameters("{\"che.android_simulator\":false}")

        mRtcEngine?.setParameters("{\"che.audio.aec.aggressiveness\":2}");

        // The role is set before joining, so hosts and speakers enter as broadcasters and everyone
        // else as audience.
        setClientRole(
            if (clubRoomToken.isRoleHost() || clubRoomToken.isRoleSpeaker()) {
                Constants.CLIENT_ROLE_BROADCASTER
            } else {
                Constants.CLIENT_ROLE_AUDIENCE
            }
        )
        val code = mRtcEngine?.joinChannel(
            clubRoomToken.token,
            clubRoom.id,
            null,
            AppToken.getInstance().userProfile.getRtc_uid()
        )
        // code is null when there is no engine, and the log then shows null.
        LogUtils.i("Agora joinChannel $code")
        // With no engine (creation failed in init, e.g. its native libraries can't load) there is
        // no audio, but the room carries on: the join is reported so messaging and the room state
        // go ahead without voice.
        if (mRtcEngine == null) {
            mListener?.onJoinChannelSuccess(clubRoom.id)
        }
    }

    fun leaveChannel() {
        // Mixing is stopped and its volume and microphone flag are reset to 100 and true, so the
        // next room starts from defaults.
        stopAudioMixing()
        setAudioMixingVolume(100)
        setMicrophone4AudioMixing(true)

        mRtcEngine?.leaveChannel()
        // After leaving, the role drops back to audience, ready for the next join.
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
    }

    fun renewToken(clubRoomToken: ClubRoomToken) {
        val code = mRtcEngine?.renewToken(clubRoomToken.token)
        LogUtils.i("Agora renewToken $code")

        // The role is recomputed because the new token may carry a different role. For example, an
        // audience member promoted to speaker becomes a broadcaster.
        setClientRole(
            if (clubRoomToken.isRoleHost() || clubRoomToken.isRoleSpeaker()) {
                Constants.CLIENT_ROLE_BROADCASTER
            } else {
                Constants.CLIENT_ROLE_AUDIENCE
            }
        )
        // Re-syncs the local mute with ClubRoomManager: a microphone that is off gives muted =
        // true.
        muteLocalAudioStream(!ClubRoomManager.getInstance().isMicrophoneOn)
    }

    fun setClientRole(role: Int) {
        mRtcEngine?.setClientRole(role)
    }

    fun muteAllRemoteAudioStreams(muted: Boolean) {
        mRtcEngine?.muteAllRemoteAudioStreams(muted)
    }

    fun muteLocalAudioStream(muted: Boolean) {
        mRtcEngine?.muteLocalAudioStream(muted)
    }


    fun preloadEffect(soundId: Int, filePath: String) {
        mRtcEngine?.audioEffectManager?.preloadEffect(soundId, filePath)
    }

    fun playEffect(
        soundId: Int,
        filePath: String,
        loopCount: Int = 0,
        pitch: Double = 1.0,
        pan: Double = 0.0,
        gain: Double = 100.0,
        publish: Boolean = false
    ) {
        // With the defaults the effect plays once at normal pitch, centred, at full gain, and is
        // not published to the channel.
        mRtcEngine?.audioEffectManager?.playEffect(
            soundId,
            filePath,
            loopCount,
            pitch,
            pan,
            gain,
            publish
        )
    }

    /**
     * 开始伴奏
     * value default is 1.
     */
    fun startAudioMixing(
        filePath: String,
        loopback: Boolean = false,
        replace: Boolean = false,
        cycle: Int = 1
    ) {
        // Stopping first means only one mixing track plays at a time.
        stopAudioMixing()
        mRtcEngine?.startAudioMixing(filePath, loopback, replace, cycle)

        // 重新应用当前的伴奏麦克风设置
        setMicrophone4AudioMixing(microphone4AudioMixing)
    }

    // 伴奏音量
    private var audioMixingVolume = 100

    fun getAudioMixingVolume() = audioMixingVolume
    /**
     * The value is stored before it is applied, so the getter returns the last value requested,
     * even while there is no engine.
     */
    fun setAudioMixingVolume(value: Int) {
        audioMixingVolume = value
        adjustAudioMixingVolume(value)
    }

    /**
     * A direct call here changes the engine's mixing volume without updating audioMixingVolume.
     */
    fun adjustAudioMixingVolume(volume: Int) {
        mRtcEngine?.adjustAudioMixingVolume(volume)
    }

    /**
     * 结束伴奏
     */
    fun stopAudioMixing() {
        mRtcEngine?.stopAudioMixing()
    }

    // 打开或关闭伴奏麦克风
    private var microphone4AudioMixing = true
    fun getMicrophone4AudioMixing() = microphone4AudioMixing
    /**
     * The flag maps to the recording signal volume: true gives 100 and false gives 0.
     * muteLocalAudioStream is not touched.
     */
    fun setMicrophone4AudioMixing(value: Boolean) {
        microphone4AudioMixing = value

        adjustRecordingSignalVolume(if (value) 100 else 0)
    }

    /**
     * Calling this directly bypasses microphone4AudioMixing, and the next startAudioMixing applies
     * the flag's level again.
     */
    fun adjustRecordingSignalVolume(volume: Int) {
        mRtcEngine?.adjustRecordingSignalVolume(volume)
    }

    // Listener
    interface RtcEventListener {
        fun onJoinChannelSuccess(channelId: String)

        /**
         * isOnline is false only while the engine reports reconnecting.
         */
        fun onUserOnlineStateChanged(rtc_uid: Int, isOnline: Boolean)

        /**
         * Any uid of 0 for the local speaker has already been replaced with the local rtc uid.
         */
        fun onAudioVolumeIndication(volumeInfos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>)

        fun refreshToken()
    }
}
