/*
 * Wires the app's chat behaviour into the NIM UI kit. init registers the custom attachment parser,
 * the message and recent-list view holders, the avatar, forward and revoke hooks, the default P2P,
 * team and recent customizations, the input actions and a callback object, so it has to run before
 * any session is opened. The start methods then send each conversation to one of the lazily built
 * SessionCustomization instances kept in the private fields, chosen by session type, by whether
 * the peer is a robot, and by whether the peer is the logged-in account. The recent-list digest
 * and the view holder choice both read the messageType key of a message's remote extension first,
 * then fall back to message type and attachment class, so the two branch chains mirror each other
 * and should be changed together.
 */
package com.rentevio.android.nim.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.NIMHelper
import com.rentevio.android.nim.attachment.CustomAttachParser
import com.rentevio.android.nim.message.model.AntiSpamShell
import com.rentevio.android.nim.message.model.BackgroundMessageShell
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.message.model.MiddleTipsShell
import com.rentevio.android.nim.message.model.ShareClubRoomContent
import com.rentevio.android.nim.message.model.ShareFeedContent
import com.rentevio.android.nim.message.model.ShareIslandContent
import com.rentevio.android.nim.message.model.ShareIslandRankContent
import com.rentevio.android.nim.message.model.ShareIslandTvContent
import com.rentevio.android.nim.message.model.SharePassportContent
import com.rentevio.android.nim.message.model.ShareTeamContent
import com.rentevio.android.nim.message.model.ShareTeamYunyingContent
import com.rentevio.android.nim.message.model.SuperAcquaintContent
import com.rentevio.android.nim.message.model.TemplateContent
import com.rentevio.android.nim.message.model.ThreadActionContent
import com.rentevio.android.nim.message.model.UpdateShell
import com.rentevio.android.nim.recent.holder.CommonRecentViewHolder
import com.rentevio.android.nim.recent.holder.SuperTeamRecentViewHolder
import com.rentevio.android.nim.recent.holder.TeamRecentViewHolder
import com.rentevio.android.nim.session.actions.BackgroundAction
import com.rentevio.android.nim.session.actions.CameraAction
import com.rentevio.android.nim.session.actions.GalleryAction
import com.rentevio.android.nim.session.viewholder.MsgViewHolderAntiSpam
import com.rentevio.android.nim.session.viewholder.MsgViewHolderAudio
import com.rentevio.android.nim.session.viewholder.MsgViewHolderBackgroundMessage
import com.rentevio.android.nim.session.viewholder.MsgViewHolderBase
import com.rentevio.android.nim.session.viewholder.MsgViewHolderComment
import com.rentevio.android.nim.session.viewholder.MsgViewHolderEmoticon
import com.rentevio.android.nim.session.viewholder.MsgViewHolderMiddleTipsSpam
import com.rentevio.android.nim.session.viewholder.MsgViewHolderNotification
import com.rentevio.android.nim.session.viewholder.MsgViewHolderPicture
import com.rentevio.android.nim.session.viewholder.MsgViewHolderPictureBackground
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareClubRoom
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareFeed
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareIsland
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareIslandRank
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareIslandTv
import com.rentevio.android.nim.session.viewholder.MsgViewHolderSharePassport
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareTeam
import com.rentevio.android.nim.session.viewholder.MsgViewHolderShareTeamYunying
import com.rentevio.android.nim.session.viewholder.MsgViewHolderSuperAcquaintContent
import com.rentevio.android.nim.session.viewholder.MsgViewHolderTemplate
import com.rentevio.android.nim.session.viewholder.MsgViewHolderText
import com.rentevio.android.nim.session.viewholder.MsgViewHolderUnknown
import com.rentevio.android.nim.session.viewholder.MsgViewHolderUpdate
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.api.UIKitOptions
import com.rentevio.android.nim.uikit.api.model.recent.RecentCustomization
import com.rentevio.android.nim.uikit.api.model.session.SessionCustomization
import com.rentevio.android.nim.uikit.api.model.session.SessionEventListener
import com.rentevio.android.nim.uikit.api.wrapper.NimMessageRevokeObserver
import com.rentevio.android.nim.uikit.business.preference.UserPreferences
import com.rentevio.android.nim.uikit.business.session.actions.BaseAction
import com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderFactory
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.impl.customization.DefaultRecentCustomization
import com.rentevio.android.nim.utils.MessageTypeAdapterUtils
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ToastUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.robot.model.RobotAttachment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Lives for the whole process. Each nullable field below is filled once by its getter on first
 * call and then reused, so every customization is one shared instance.
 */
object SessionHelper {
    private var recentCustomization: RecentCustomization? = null
    private var p2pCustomization: SessionCustomization? = null
    /**
     * Serves chats with one's own account and, through getTeamCustomization, every team chat as
     * well.
     */
    private var myP2pCustomization: SessionCustomization? = null
    /**
     * Serves only accounts that the robot info provider recognizes.
     */
    private var robotCustomization: SessionCustomization? = null

    //是否使用本地反垃圾功能
    val USE_LOCAL_ANTISPAM = true

    /**
     * The kit options get their actions and customCallback here. The view holder provider reads
     * customCallback with a safe call, so a message rendered before the assignment is simply
     * treated as non-system.
     */
    fun init() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser)
        // 注册各种扩展消息类型的显示ViewHolder
        registerViewHolders()
        // Avatar clicks are routed to customCallback.toUserProfile, which is assigned further down
        // in this method.
        setSessionListener()
        // 注册消息转发过滤器
        registerMsgForwardFilter()
        // 注册消息撤回过滤器
        registerMsgRevokeFilter()
        // 注册消息撤回事件监听器
        registerMsgRevokeObserver()
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization())
        // Passes null because getTeamCustomization ignores its argument and returns the self-chat
        // instance.
        NimUIKit.setCommonTeamSessionCustomization(getTeamCustomization(null))
        NimUIKit.setRecentCustomization(getRecentCustomization())
        /**
         * ----------------- 定制plugin ----------------
         */
        val actions = ArrayList<BaseAction>()
        // The new list replaces whatever actions were on the options before; the kit receives them
        // in the order they are added.
        actions.add(CameraAction())
        actions.add(GalleryAction())
        actions.add(BackgroundAction())
        NimUIKit.getOptions().actions = actions

        //给了个最简单的自定义实现
        NimUIKit.getOptions().customCallback = object : UIKitOptions.CustomCallback {

            // Records whether MediaManager.pauseMusic reported pausing music when chat media
            // started, so onMediaStop resumes only music that this callback stopped.
            private var isPauseMusic = false

            override fun onMediaStart() {
                isPauseMusic = MediaManager.pauseMusic()
            }

            override fun onMediaStop() {
                // Waits 500 ms and then runs on the main thread. Because the flag is cleared
                // before toggling, two stops inside that window toggle music only once.
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (isPauseMusic) {
                                isPauseMusic = false
                                MediaManager.toggleMusic()
                            }
                        }
            }

            override fun toUserProfile(context: Context, passportId: String) {
                // The third argument is a fixed source label handed to RouterActivity.
                RouterActivity.toUser(context, passportId, "聊天")
            }

            override fun systemConversations(): List<String> {
                // The account ids returned here are treated as system conversations by the digest
                // and view holder code below.
                return DbHelper.getAppConfig().systemConversations
            }

            // Builds a two-entry list from the logged-in profile: the gradient start color first,
            // then the end color.
            override fun getBackgroundColor(): List<Int>? {
                val list = ArrayList<Int>()
                val userProfile = AppToken.getInstance().userProfile

                list.add(userProfile.info.startColorInt)
                list.add(userProfile.info.endColorInt)

                if (list.size == 0)
                    list.add(ColorUtils.intToColorInt(0))
                if (list.size == 1)
                    list.add(list.get(0))

                return list
            }

            override fun clearPassports() {
            }
        }
    }


    /**
     * 启动聊天
     *
     * @param context 上下文
     * @param account 联系人/群id
     * @param sessionType
     */
    fun startSession(context: Context, account: String, sessionType: SessionTypeEnum) {
        // Only P2P and Team open a chat. SUPER_TEAM only shows a toast, and any other type does
        // nothing.
        when (sessionType) {
            SessionTypeEnum.P2P -> {
                startP2PSession(context, account)
            }
            SessionTypeEnum.Team -> {
                startTeamSession(context, account)
            }
            SessionTypeEnum.SUPER_TEAM -> {
                ToastUtil.toast("超大群开发者按需实现")
            }
            else -> {}
        }
    }

    /**
     * JvmOverloads also gives Java callers a version without anchor, in which anchor is null.
     */
    @JvmOverloads
    fun startP2PSession(context: Context, account: String, anchor: IMMessage? = null) {
        // Compares the peer with the logged-in account id from AppToken. A chat with oneself uses
        // the self customization, a robot account uses the robot customization, and any other peer
        // uses the common P2P customization set in init.
        if (AppToken.getInstance().userProfile.yunxin.accid != account) {
            //判断是否是机器人账号
            if (NimUIKit.getRobotInfoProvider().getRobotByAccount(account) != null) {
                NimUIKit.startChatting(context, account, SessionTypeEnum.P2P, getRobotCustomization(), anchor)
            } else {
                NimUIKit.startP2PSession(context, account, anchor)
            }
        } else {
            NimUIKit.startChatting(context, account, SessionTypeEnum.P2P, getMyP2pCustomization(), anchor)
        }
    }

    @JvmOverloads
    fun startTeamSession(context: Context, tid: String?, anchor: IMMessage? = null) {
        // The customization comes from getTeamCustomization, so team chats share the self-chat
        // instance, including its team-creation handling in onActivityResult.
        NimUIKit.startTeamSession(context, tid, getTeamCustomization(tid), anchor)
    }

    /**
     * Overload without defaults that also passes backToClass to startChatting; here tid and anchor
     * are non-null.
     */
    fun startTeamSession(context: Context, tid: String, backToClass: Class<out Activity>, anchor: IMMessage) {
        NimUIKit.startChatting(context, tid, SessionTypeEnum.Team, getTeamCustomization(tid), backToClass, anchor)
    }

    /**
     * Built once, stored in p2pCustomization, and registered in init as the kit's common P2P
     * customization.
     */
    private fun getP2pCustomization(): SessionCustomization {
        if (p2pCustomization == null) {
            p2pCustomization = object : SessionCustomization() {
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                }

                // Every outgoing message passes through checkLocalAntiSpam, which can rewrite its
                // content or refuse the send.
                override fun isAllowSendMessage(message: IMMessage): Boolean {
                    return checkLocalAntiSpam(message)
                }

                override fun createStickerAttachment(category: String, item: String): MsgAttachment? {
                    return null
                }
            }
            // The !! holds because the field was assigned on the line above.
            p2pCustomization!!.withSticker = true
        }

        return p2pCustomization!!
    }


    /**
     * Same shape as getP2pCustomization, but onActivityResult opens a newly created team.
     */
    private fun getMyP2pCustomization(): SessionCustomization {
        if (myP2pCustomization == null) {
            myP2pCustomization = object : SessionCustomization() {
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    // Reacts only to request code 4 with RESULT_OK and a non-null intent.
                    // Everything else is ignored, and unlike the other customizations this one
                    // does not call the base onActivityResult.
                    if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
                        val result = data.getStringExtra("RESULT_EXTRA_REASON")
                        // When the reason extra equals RESULT_EXTRA_REASON_CREATE, the team id
                        // extra is read and that team chat is opened. The current activity is then
                        // finished, so going back does not return to it.
                        if (result != null && result.equals("RESULT_EXTRA_REASON_CREATE")) {
                            val tid = data.getStringExtra("RESULET_EXTRA_DATA")
                            // A missing or empty team id returns here without opening anything or
                            // finishing the activity.
                            if (TextUtils.isEmpty(tid)) {
                                return
                            }
                            startTeamSession(activity, tid)
                            activity.finish()
                        }
                    }
                }

                // The same local anti-spam gate as the common P2P customization.
                override fun isAllowSendMessage(message: IMMessage): Boolean {
                    return checkLocalAntiSpam(message)
                }

                override fun createStickerAttachment(category: String, item: String): MsgAttachment? {
                    return null
                }
            }
            myP2pCustomization!!.withSticker = true
        }

        return myP2pCustomization!!
    }

    /**
     * Returns whether the message may be sent. While USE_LOCAL_ANTISPAM is true, the SDK's local
     * check runs on the text with "**" as the replacement. Operator 1 swaps in the returned
     * content and allows the send, 2 blocks it, and 3 flags the message for client anti-spam and
     * allows it. A null result becomes 0, and 0 or any other value allows the send unchanged.
     */
    internal fun checkLocalAntiSpam(message: IMMessage): Boolean {
        if (!USE_LOCAL_ANTISPAM) {
            return true
        }

        val result = NIMClient.getService(MsgService::class.java).checkLocalAntiSpam(message.content, "**")
        val operator = result?.operator?:0
        if (operator == 1) {
            // The !! holds because an operator of 1 can only come from a non-null result.
            message.content = result!!.content
            return true
        } else if (operator == 2) {
            return false
        } else if (operator == 3) {
            message.setClientAntiSpam(true)
            return true
        }

        return true
    }

    /**
     * Overrides neither isAllowSendMessage nor withSticker, so robot chats never call
     * checkLocalAntiSpam.
     */
    private fun getRobotCustomization(): SessionCustomization {
        if (robotCustomization == null) {
            robotCustomization = object : SessionCustomization() {
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                    super.onActivityResult(activity, requestCode, resultCode, data)
                }

                override fun createStickerAttachment(category: String, item: String): MsgAttachment? {
                    return null
                }
            }
        }

        return robotCustomization!!
    }

    /**
     * Builds the one-line preview for a recent contact. A non-empty draft wins first. Next comes
     * the messageType check on the latest message, then text chosen by message type and attachment
     * class. Any exception, or any case left unmatched, falls back to the default digest.
     */
    private fun getRecentCustomization(): RecentCustomization {
        if (recentCustomization == null) {
            recentCustomization = object : DefaultRecentCustomization() {
                override fun getDefaultDigest(recent: RecentContact, isHasDraft: Boolean): String {
                    if (isHasDraft) {
                        // The draft is looked up by current account and contact id. If the draft
                        // flag is set but the stored draft is empty, the normal digest logic
                        // continues.
                        val draft = UserPreferences.getDraft(NimUIKit.getAccount(), recent.contactId)
                        if (!TextUtils.isEmpty(draft)) {
                            return "[草稿]$draft"
                        }
                    }
                    try {
                        // 最近消息是否由对方发出
                        val isReceived = AppToken.getInstance().userProfile.yunxin.accid != recent.fromAccount
                        // System conversations are matched here by contact id, whereas the view
                        // holder provider matches by sender account.
                        val systemList = NimUIKit.getOptions().customCallback?.systemConversations()
                        val isSystem = systemList != null && systemList.contains(recent.contactId)

                        val uuids = ArrayList<String>()
                        uuids.add(recent.recentMessageId)
                        // Loads the latest message by its uuid with the SDK's blocking query on
                        // the calling thread, so that its remote extension can be read.
                        val messages = NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(uuids)
                        if (messages != null && messages.size > 0) {
                            val msgExt = messages[0].remoteExtension
                            if (msgExt != null) {
                                // A missing messageType key or a non-numeric value throws, and the
                                // outer catch turns that into the default digest.
                                val messageType = msgExt["messageType"]!!.toString().toInt()
                                val adapter = MessageTypeAdapterUtils.adapter(messageType)
                                // An adapter value of 999 gets the update-required text, matching
                                // the MsgViewHolderUpdate choice in getViewHolderByType.
                                if (999 == adapter) {
                                    return "当前版本暂不支持显示该消息，更新后即可查看"
                                }
                                // In system conversations only adapter values from 800 to 899
                                // continue. For example, 500 yields the unknown-message text.
                                if (isSystem && (adapter < 800 || adapter > 899)) {
                                    return "[未知消息]"
                                }
                            }
                        }

                        // Only image and custom messages get their own text. Other types, and
                        // branches below that return nothing, fall through to the default digest.
                        when (recent.msgType) {
                            MsgTypeEnum.image -> {
                                val imageUuids = ArrayList<String>()
                                imageUuids.add(recent.recentMessageId)
                                // Image messages repeat the lookup to read their own messageType.
                                // A failure in this block is caught locally and also ends in the
                                // default digest.
                                val imageMessages = NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(imageUuids)
                                if (imageMessages != null && imageMessages.size > 0) {
                                    val imageExt = imageMessages[0].remoteExtension
                                    if (imageExt != null) {
                                        try {
                                            val messageType = imageExt["messageType"]!!.toString().toInt()
                                            val adapter = MessageTypeAdapterUtils.adapter(messageType)
                                            // Adapter 11 gives the sender name plus the share
                                            // text, and 12 falls through to the default digest.
                                            // Every other value, for example 3, gives the sender
                                            // name plus the background-change text.
                                            if (adapter == 11) {
                                                return UserInfoHelper.getUserTitleName(recent.fromAccount, SessionTypeEnum.P2P) + "分享了此刻"
                                            }
                                            if (adapter != 12) {
                                                return UserInfoHelper.getUserTitleName(recent.fromAccount, SessionTypeEnum.P2P) + "更换了聊天背景"
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            MsgTypeEnum.custom -> {
                                // For MessageShell attachments, system conversations always use
                                // the default digest.
                                if (recent.attachment is MessageShell<*>) {
                                    if (isSystem) {
                                        return super.getDefaultDigest(recent, isHasDraft)
                                    }
                                    val messageShell = recent.attachment as MessageShell<*>

                                    // Type 5 uses the ThreadActionContent text when the content is
                                    // of that class and otherwise falls through. Type 2 names the
                                    // sender. Types 1 and 3 to 9 use the shell's digest, and any
                                    // other type falls through.
                                    if (5 == messageShell.type) {
                                        if (messageShell.content is ThreadActionContent) {
                                            return (messageShell.content as ThreadActionContent).text
                                        }
                                    } else if (1 == messageShell.type) {
                                        return messageShell.digest
                                    } else if (2 == messageShell.type) {
                                        return UserInfoHelper.getUserTitleName(recent.fromAccount, SessionTypeEnum.P2P) + "更换了聊天背景"
                                    } else if (messageShell.type in 1..9) {
                                        return messageShell.digest
                                    }
                                } else if (recent.attachment is BackgroundMessageShell) {
                                    return (recent.attachment as BackgroundMessageShell).text
                                } else if (recent.attachment is UpdateShell) {
                                    return "当前版本暂不支持显示该消息，更新后即可查看"
                                } else if (recent.attachment is CustomMessageShell<*>) {
                                    // Each known content class maps to a fixed label or a field.
                                    // ShareTeamContent and unlisted classes fall through to the
                                    // default digest.
                                    val content = (recent.attachment as CustomMessageShell<*>).content

                                    if (content is EmoticonContent)
                                        return "[动画表情]"
                                    else if (content is ShareFeedContent)
                                        return "分享岛记"
                                    else if (content is ShareIslandContent)
                                        return "分享岛"
                                    else if (content is SharePassportContent)
                                        return "分享岛友"
                                    else if (content is ShareTeamContent) {
                                        // 使用默认摘要
                                    } else if (content is ShareIslandRankContent)
                                        return "分享岛榜单"
                                    else if (content is TemplateContent) {
                                        // Prefers a non-empty title, then non-empty content, then
                                        // a fixed placeholder. For example, title "" with content
                                        // "Hi" yields "Hi".
                                        val title = if (!content.title.isNullOrEmpty()) {
                                            content.title
                                        } else if (!content.content.isNullOrEmpty()) {
                                            content.content
                                        } else {
                                            "[模板消息]"
                                        }
                                        return title
                                    } else if (content is SuperAcquaintContent) {
                                        // The receiving side sees contentTo and the sender sees
                                        // contentFrom.
                                        return if (isReceived) content.contentTo else content.contentFrom
                                    } else if (content is ShareTeamYunyingContent) {
                                        // The content goes through regexRN, and absent content
                                        // gives an empty digest.
                                        return content.content?.regexRN()?.toString() ?: ""
                                    } else if (content is ShareIslandTvContent) {
                                        return "分享岛TV"
                                    } else if (content is ShareClubRoomContent) {
                                        return "分享语聊房间"
                                    }
                                } else if (recent.attachment is AntiSpamShell) {
                                    return "[防骚扰消息]"
                                } else if (recent.attachment is MiddleTipsShell) {
                                    return (recent.attachment as MiddleTipsShell).content.toString()
                                }
                            }
                            else -> {
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure in the lookups or casts above is only logged, and the method
                        // ends with the default digest.
                        e.printStackTrace()
                    }

                    return super.getDefaultDigest(recent, isHasDraft)
                }
            }
        }

        return recentCustomization!!
    }

    /**
     * Ignores tid and returns the self-chat customization, so every team chat shares that single
     * instance.
     */
    private fun getTeamCustomization(tid: String?): SessionCustomization {
        return getMyP2pCustomization()
    }


    /**
     * 注册扩展消息展示ViewHolder
     */
    private fun registerViewHolders() {
        // Recent-list item types 1 to 3 share one layout and differ only in their holder class.
        NimUIKit.addRecentItemType(1, R.layout.fragment_im_item, CommonRecentViewHolder::class.java)
        NimUIKit.addRecentItemType(2, R.layout.fragment_im_item, TeamRecentViewHolder::class.java)
        NimUIKit.addRecentItemType(3, R.layout.fragment_im_item, SuperTeamRecentViewHolder::class.java)

        NimUIKit.registerCustomViewHolderProvider(object : MsgViewHolderFactory.CustomViewHolderProvider {
            // Chooses the holder for a message bubble. The remote-extension messageType check runs
            // first. A missing key, a bad number or any other error there is only logged, and the
            // choice continues by message type and attachment class. Anything left unmatched gets
            // the unknown holder.
            override fun getViewHolderByType(message: IMMessage): Class<out MsgViewHolderBase>? {
                try {
                    val systemList = NimUIKit.getOptions().customCallback?.systemConversations()
                    // Here system messages are matched by sender account, not by session id.
                    val isSystem = systemList != null && systemList.contains(message.getFromAccount())

                    val msgExt = message.remoteExtension
                    if (msgExt != null) {
                        val messageType = msgExt["messageType"]!!.toString().toInt()
                        val adapter = MessageTypeAdapterUtils.adapter(messageType)
                        if (999 == adapter) {
                            return MsgViewHolderUpdate::class.java
                        } else if (isSystem && (adapter < 800 || adapter > 899)) {
                            return unknownMsgViewHolder()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                if (message.msgType == MsgTypeEnum.text) {
                    return MsgViewHolderText::class.java
                } else if (message.msgType == MsgTypeEnum.image) {
                    return MsgViewHolderPicture::class.java
                } else if (message.msgType == MsgTypeEnum.audio) {
                    return MsgViewHolderAudio::class.java
                } else if (message.msgType == MsgTypeEnum.custom) {
                    // MessageShell type 5 maps to the comment holder, types 1 and 3 to 9 to the
                    // text holder, and type 2 to the background picture holder. A type such as 0
                    // or 10 returns nothing here and ends with the unknown holder.
                    if (message.attachment is MessageShell<*>) {
                        val messageShell = message.attachment as MessageShell<*>

                        if (5 == messageShell.type) {
                            return MsgViewHolderComment::class.java
                        } else if (1 == messageShell.type) {
                            return MsgViewHolderText::class.java
                        } else if (2 == messageShell.type) {
                            return MsgViewHolderPictureBackground::class.java
                        } else if (messageShell.type in 1..9) {
                            return MsgViewHolderText::class.java
                        }

                    } else if (message.attachment is BackgroundMessageShell) {
                        return MsgViewHolderBackgroundMessage::class.java
                    } else if (message.attachment is UpdateShell) {
                        return MsgViewHolderUpdate::class.java
                    } else if (message.attachment is CustomMessageShell<*>) {
                        // Content classes are tested in order, and the first match decides the
                        // holder. A class that matches none continues to the unknown holder at the
                        // end.
                        val customMessageShellContent = (message.attachment as CustomMessageShell<*>).content

                        if (customMessageShellContent is EmoticonContent)
                            return MsgViewHolderEmoticon::class.java
                        else if (customMessageShellContent is ShareFeedContent)
                            return MsgViewHolderShareFeed::class.java
                        else if (customMessageShellContent is ShareIslandContent)
                            return MsgViewHolderShareIsland::class.java
                        else if (customMessageShellContent is SharePassportContent)
                            return MsgViewHolderSharePassport::class.java
                        else if (customMessageShellContent is ShareTeamContent) {
                            // 按未知消息展示
                        } else if (customMessageShellContent is ShareIslandRankContent)
                            return MsgViewHolderShareIslandRank::class.java
                        else if (customMessageShellContent is TemplateContent)
                            return MsgViewHolderTemplate::class.java
                        else if (customMessageShellContent is SuperAcquaintContent)
                            return MsgViewHolderSuperAcquaintContent::class.java
                        else if (customMessageShellContent is ShareTeamYunyingContent) {
                            return MsgViewHolderShareTeamYunying::class.java
                        } else if (customMessageShellContent is ShareIslandTvContent) {
                            return MsgViewHolderShareIslandTv::class.java

                        } else if (customMessageShellContent is ShareClubRoomContent) {
                            return MsgViewHolderShareClubRoom::class.java
                        }

                    } else if (message.attachment is AntiSpamShell) {
                        return MsgViewHolderAntiSpam::class.java
                    } else if (message.attachment is MiddleTipsShell) {
                        return MsgViewHolderMiddleTipsSpam::class.java
                    }
                } else if (message.msgType == MsgTypeEnum.notification) {
                    return MsgViewHolderNotification::class.java
                }

                return unknownMsgViewHolder()
            }

            // Returned above for system messages outside 800 to 899 and for every unmatched case.
            override fun unknownMsgViewHolder(): Class<out MsgViewHolderBase>? {
                return MsgViewHolderUnknown::class.java
            }

            // Covers every class that getViewHolderByType and unknownMsgViewHolder can return,
            // plus MsgViewHolderShareTeam. A holder newly returned above belongs in this list as
            // well.
            override fun getAllViewHolders(): List<Class<out MsgViewHolderBase>>? {
                val viewHolders = ArrayList<Class<out MsgViewHolderBase>>()
                viewHolders.add(MsgViewHolderText::class.java)
                viewHolders.add(MsgViewHolderPicture::class.java)
                viewHolders.add(MsgViewHolderAudio::class.java)
                viewHolders.add(MsgViewHolderComment::class.java)
                viewHolders.add(MsgViewHolderPictureBackground::class.java)
                viewHolders.add(MsgViewHolderBackgroundMessage::class.java)
                viewHolders.add(MsgViewHolderUpdate::class.java)
                viewHolders.add(MsgViewHolderEmoticon::class.java)
                viewHolders.add(MsgViewHolderShareFeed::class.java)
                viewHolders.add(MsgViewHolderShareIsland::class.java)
                viewHolders.add(MsgViewHolderSharePassport::class.java)
                viewHolders.add(MsgViewHolderShareTeam::class.java)
                viewHolders.add(MsgViewHolderShareIslandRank::class.java)
                viewHolders.add(MsgViewHolderTemplate::class.java)
                viewHolders.add(MsgViewHolderSuperAcquaintContent::class.java)
                viewHolders.add(MsgViewHolderShareTeamYunying::class.java)
                viewHolders.add(MsgViewHolderShareIslandTv::class.java)
                viewHolders.add(MsgViewHolderShareClubRoom::class.java)



                viewHolders.add(MsgViewHolderNotification::class.java)
                viewHolders.add(MsgViewHolderAntiSpam::class.java)
                viewHolders.add(MsgViewHolderMiddleTipsSpam::class.java)
                viewHolders.add(MsgViewHolderUnknown::class.java)

                return viewHolders
            }

            // The outer item layout shared by the message rows this provider serves.
            override fun layoutId(): Int {
                return R.layout.nim_message_item
            }

        })
    }


    private fun setSessionListener() {
        NimUIKit.setSessionListener(object : SessionEventListener {
            // Incoming robot messages whose attachment is marked robot-sent open nothing. Every
            // other click calls customCallback.toUserProfile with the sender account, but only
            // when the callback is set.
            override fun onAvatarClicked(context: Context, message: IMMessage) {
                // 机器人发出的消息不跳转个人资料
                if (message.msgType === MsgTypeEnum.robot && message.direct === MsgDirectionEnum.In) {
                    val attachment = message.attachment as RobotAttachment
                    if (attachment.isRobotSend) {
                        return
                    }
                }

                if (NimUIKit.getOptions().customCallback != null) {
                    NimUIKit.getOptions().customCallback!!.toUserProfile(context, message.getFromAccount())
                }
            }

            override fun onAvatarLongClicked(context: Context, message: IMMessage) {
            }

            override fun onAckMsgClicked(context: Context, message: IMMessage) {

            }
        })
    }

    private fun registerMsgForwardFilter() {
        // Returns true only for robot messages whose non-null attachment is marked robot-sent;
        // every other message gives false.
        NimUIKit.setMsgForwardFilter {
            if (it.msgType == MsgTypeEnum.robot) {
                if (it.attachment != null) {
                    val attachment = it.attachment as RobotAttachment
                    if (attachment.isRobotSend) {
                        return@setMsgForwardFilter true
                    }
                }
            }

            false
        }
    }

    private fun registerMsgRevokeFilter() {
        // True when the message's session id equals the logged-in NIM account. A null login info
        // compares null to the session id, so that check is false for any non-null id.
        NimUIKit.setMsgRevokeFilter { message ->
            val info = NIMHelper.loginInfo()
            info?.account == message.getSessionId()
        }
    }

    private fun registerMsgRevokeObserver() {
        // Each call registers a new NimMessageRevokeObserver by passing true, and nothing in this
        // object unregisters it.
        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(NimMessageRevokeObserver(), true)
    }
}
