/*
 * Holds a user's privacy settings: who may invite them to a club and who may send them direct
 * messages. Each group stores an int code that its is… checks compare against the companion
 * constants, so an unknown code makes every check false.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

class UserSettings : Serializable {

    /**
     * Falls back to a new Notifications on null without storing it, so each such read returns a
     * separate object and edits to it are lost.
     */
    var notifications = Notifications()
        get() = field ?: Notifications()

    var club = Club()
        get() = field ?: Club()

    class Club : Serializable {

        companion object {
            //所有人
            const val INVITER_ALL = 1

            //我关注的
            const val INVITER_FOLLOWING = 2
        }

        //允许谁邀请你加入话题
        var inviter = INVITER_ALL

        fun isInviterAll(): Boolean {
            return inviter == INVITER_ALL
        }

        fun isInviterFollowing(): Boolean {
            return inviter == INVITER_FOLLOWING
        }
    }

    //通知设置
    class Notifications : Serializable {
        //消息通知
        var direct_message = DirectMessage()
            get() = field ?: DirectMessage()

        class DirectMessage : Serializable {

            companion object {
                //所有人
                const val ALLOW_SENDER_ALL = 1

                //我关注的
                const val ALLOW_SENDER_FOLLOWING = 2

                //限制每日能量值超过n的用户
                const val ALLOW_SENDER_LIMIT = 3
            }

            //允许谁给你发私聊
            var allow_sender = ALLOW_SENDER_ALL

            //限制每日能量值，超过限制的用户无法发送消息
            var energy_limit = 0

            // At most one of these three checks is true at a time. allow_sender values 1, 2 and 3
            // select one check each, and any other value matches none.
            fun isAllowSenderAll(): Boolean {
                return allow_sender == ALLOW_SENDER_ALL
            }

            fun isAllowSenderFollowing(): Boolean {
                return allow_sender == ALLOW_SENDER_FOLLOWING
            }

            fun isAllowSenderLimit(): Boolean {
                return allow_sender == ALLOW_SENDER_LIMIT
            }
        }
    }
}
