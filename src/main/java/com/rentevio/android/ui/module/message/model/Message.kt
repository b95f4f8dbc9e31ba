/*
 * Models one room event or chat message carried as JSON: Gson fills the fields, and getJsonString
 * turns the object back into text. Each string getter replaces a null that Gson may write. The is*
 * checks match message_type against fixed event names, and isSupport combines them. The nested
 * User holds the sender and receiver and compares itself with the logged-in uid in AppToken.
 */
package com.rentevio.android.ui.module.message.model

import com.rentevio.android.http.AppToken
import com.rentevio.android.utils.GsonUtils
import org.json.JSONObject
import java.io.Serializable

class Message : Serializable {

    companion object

    // Gson 反序列化时可能写入 null，getter 中统一兜底
    var message_id: String = ""  /// 消息id
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    /**
     * Only the exact value 1 makes isRefresh true; 0, 2 or a negative value all mean no refresh.
     */
    var refresh: Int = 0    /// 为 1 时需要刷新
    var message_type: String = "" /// 消息类型，取值见下方各判断方法
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var content: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var from: User = User()
        get() = field ?: User()
    var to: User = User()
        get() = field ?: User()
    var room_id: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var room_name: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var data: String = ""
        get() {
            if (field == null) {
                field = ""
            }
            return field
        }
    var ts: Long = 0        /// 时间戳

    /**
     * 用户的角色发生变更
     */
    fun isRoleChange(): Boolean = message_type == "event_role_change"

    /**
     * 用户的信息发生变化
     */
    fun isUserChange(): Boolean = message_type == "event_user_change"

    /**
     * 关闭房间
     */
    fun isCloseRoom(): Boolean = message_type == "event_close_room"

    /**
     * 被踢出房间
     */
    fun isKickUser(): Boolean = message_type == "event_kick_user"

    /**
     * Matching is exact and case-sensitive, as in every check here, so a type with different case
     * or extra spaces matches none of them.
     */
    fun isMicOpen(): Boolean = message_type == "event_mic_open"

    fun isMicClose(): Boolean = message_type == "event_mic_close"

    /**
     * 请求发言
     */
    fun isRequestSpeaker(): Boolean = message_type == "event_request_talk"

    /**
     * 邀请发言
     */
    fun isInviteTalking(): Boolean = message_type == "event_invite_talking"

    /**
     * 邀请进入房间
     */
    fun isInviteRoom(): Boolean = message_type == "event_invite_room"

    /**
     * 房间发生变化
     */
    fun isRoomChange(): Boolean = message_type == "event_room_change"

    /**
     * 房间关闭申请发言
     */
    fun isRoomRequestTalkAbleClose(): Boolean = message_type == "event_room_request_talk_able_close"

    /**
     * 房间开启申请发言
     */
    fun isRoomRequestTalkAbleOpen(): Boolean = message_type == "event_room_request_talk_able_open"

    /**
     * 角色变为发言人
     */
    fun isRole2Speaker(): Boolean = message_type == "event_role_change_speaker"

    /**
     * 停止麦克风
     */
    fun isMicStop(): Boolean = message_type == "event_mic_stop"

    /**
     * 点赞事件
     */
    fun isSpeakerRespect(): Boolean = message_type == "event_speaker_respect"

    /**
     * 房间内需要展示的警告信息消息
     */
    fun isRoomWarningMsg(): Boolean = message_type == "event_room_warning_msg"

    /**
     * 房间内需展示的普通消息
     */
    fun isRoomNormalMsg(): Boolean = message_type == "event_room_normal_msg"

    /**
     * 房间信息发生变化
     */
    fun isRoomInfoChange(): Boolean = message_type == "event_room_info_change"

    /**
     * 用户加入房间
     */
    fun isRoomUserJoin(): Boolean = message_type == "event_room_user_join"

    /**
     * 用户离开房间
     */
    fun isRoomUserLeave(): Boolean = message_type == "event_room_user_leave"

    /**
     * 房间内用户信息更新
     */
    fun isRoomUserChange(): Boolean = message_type == "event_room_user_change"

    /**
     * True when message_type equals one of the 21 event names tested above; evaluation stops at
     * the first match. An empty or unknown type gives false, as with the fallback Message from
     * MessageGender.fromJsonString.
     */
    fun isSupport(): Boolean {
        return isRoleChange() ||
            isUserChange() ||
            isCloseRoom() ||
            isKickUser() ||
            isMicOpen() ||
            isMicClose() ||
            isRequestSpeaker() ||
            isInviteTalking() ||
            isInviteRoom() ||
            isRoomChange() ||
            isRoomRequestTalkAbleClose() ||
            isRoomRequestTalkAbleOpen() ||
            isRole2Speaker() ||
            isMicStop() ||
            isSpeakerRespect() ||
            isRoomWarningMsg() ||
            isRoomNormalMsg() ||
            isRoomInfoChange() ||
            isRoomUserJoin() ||
            isRoomUserLeave() ||
            isRoomUserChange()
    }

    /**
     * 是否刷新页面
     */
    fun isRefresh(): Boolean = refresh == 1

    class User : Serializable {
        var uid: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var nickname: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var avatar: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }
        var pid: String = ""
            get() {
                if (field == null) {
                    field = ""
                }
                return field
            }

        /**
         * Reads the uid from AppToken on every call, so the result follows whoever is logged in at
         * that moment rather than when the message arrived.
         */
        fun isMyself(): Boolean {
            return uid == AppToken.getInstance().uid
        }
    }

    /**
     * Unlike the other strings it has no null-fallback getter; its value is sent as the ref key of
     * getGenGIOVariable.
     */
    var from4Track: String = ""

    fun getJsonString(): String {
        // Gson reads fields by reflection, not through the getters, so from4Track and any null not
        // yet normalized are written as they stand.
        return GsonUtils.instance.toJson(this)
    }

    // 生成埋点用的变量
    fun getGenGIOVariable(): JSONObject? {
        // message_type and message_id are read through their getters, so a null in either is sent
        // as "" and also stored back. The method always returns an object despite its nullable
        // return type.
        val obj: JSONObject = JSONObject()
        obj.put("ref", from4Track)
        obj.put("message_type", message_type)
        obj.put("message_id", message_id)
        return obj
    }

}
