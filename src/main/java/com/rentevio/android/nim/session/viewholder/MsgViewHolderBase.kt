/*
 * Groups consecutive chat messages into bubble runs and paints each bubble with a two-colour
 * gradient. backgroundType() looks at the neighbouring adapter items to classify a message as
 * standalone, first, last or inside a run. setContent() passes that type and a colour list to
 * chatBackgroundType(), and isNeedShowLeftHeadImage() uses the same type to decide whether to show
 * the left avatar. Received team messages fetch the sender's colours asynchronously, sent messages
 * use the current user's profile colours, and other received messages use the default colour.
 * setTipLayout() separately sets the vertical margins of tip rows.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.uikit.common.util.sys.ScreenUtil
import com.rentevio.android.nim.utils.NimUserInfoHelper
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.DrawableUtils
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

abstract class MsgViewHolderBase(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    com.rentevio.android.nim.uikit.business.session.viewholder.MsgViewHolderBase(adapter) {


    override fun isNeedShowRightHeadImage() = false

    /**
     * Only received messages set an avatar; the flag icon is hidden and cleared whenever the left
     * avatar is absent or not visible, so it never shows on its own.
     */
    override fun setHeadImageView() {
        if (isReceivedMessage()) {
            val account = message.fromAccount
            view.tag = account
            avatarLeft?.setImage(
                UserInfoHelper.getAvatar(message),
                placeholderResId = R.drawable.default_avatar,
                errorResId = R.drawable.default_avatar
            )
            avatarVFlagLeft?.let { avatarVFlagLeft ->
                if (avatarLeft == null || avatarLeft.visibility != View.VISIBLE) {
                    avatarVFlagLeft.visibility = View.GONE
                    avatarVFlagLeft.setImageDrawable(null)
                }
            }
        }
    }

    override fun setContent() {
        super.setContent()
        // Middle items keep the base content and get no bubble background.
        if (isMiddleItem) return
        val backgroundType = backgroundType()
        if (isReceivedMessage()) {
            val sessionType = msgAdapter?.container?.sessionType
            if (sessionType == SessionTypeEnum.Team) {
                // The tag records which sender this view currently shows; the callback drops its
                // result if the tag no longer matches, so a late lookup cannot repaint a view that
                // now holds another sender's message.
                view.tag = message.fromAccount
                NimUserInfoHelper.getNimUserInfoExtension(message.fromAccount) { account, extension ->
                    if (account != (view.tag)) return@getNimUserInfoExtension
                    chatBackgroundType(
                        contentContainer, extension?.info?.backgroundColor,
                        backgroundType,
                        isReceivedMessage()
                    )
                }
            } else {
                // Null colours make chatBackgroundType fall back to the default pair.
                chatBackgroundType(contentContainer, null, backgroundType, isReceivedMessage())
            }
        } else {
            chatBackgroundType(
                contentContainer,
                AppToken.getInstance().userProfile.info.backgroundColor,
                backgroundType,
                isReceivedMessage()
            )
        }
    }

    override fun isNeedShowLeftHeadImage(): Boolean {
        // Only types 0 and 1 (standalone or first of a run) show the avatar, so each run of
        // received messages shows a single avatar, on its first message.
        return isReceivedMessage() && !isMiddleItem() && when (backgroundType()) {
            0, 1 -> {
                true
            }
            else -> false
        }
    }

    /**
     * Returning -1 here or in rightBackground() makes chatBackgroundType leave the view's
     * background unchanged; 0 lets it paint.
     */
    override fun leftBackground(): Int {
        return 0
    }

    override fun rightBackground(): Int {
        return 0
    }

    // 0: standalone, 1: first of a group, 2: last of a group, 3: inside a group
    protected fun backgroundType(): Int {
        // tip1 means the previous item continues the run: same direction and sender, not a tip,
        // and this message shows no time header. tip2 applies the same test to the next item and
        // checks the next item's own time header. For example, three messages in a row from one
        // sender with no time headers get 1, 3 and 2.
        val p = msgAdapter.getPosition(message)
        val lastItem = if (p != 0) msgAdapter.getItem(p - 1) else null
        val nextItem = if (p + 1 < msgAdapter.dataSize) msgAdapter.getItem(p + 1) else null

        val tip1 = lastItem?.let { isSameDirect(it, message) && !isTip(it) && !msgAdapter.needShowTime(message) } ?: false
        val tip2 = nextItem?.let { isSameDirect(it, message) && !isTip(it) && !msgAdapter.needShowTime(it) } ?: false

        return if (tip1 && tip2) {
            3
        } else if (tip1) {
            2
        } else if (tip2) {
            1
        } else {
            0
        }


    }

    /**
     * Both the direction and the sender account must match; a received and a sent message never
     * join a run.
     */
    private fun isSameDirect(msg1: IMMessage, msg2: IMMessage) =
        msg1.direct == msg2.direct && msg1.fromAccount == msg2.fromAccount

    /**
     * Image messages count as tips when their remote extension holds a messageType other than 12.
     * Tip and notification messages always count. Custom messages count when their attachment's
     * type is 2, 800, 901 or 902. A parse failure is logged and gives false.
     */
    protected fun isTip(msg: IMMessage): Boolean {
        val type = msg.msgType
        if (type == MsgTypeEnum.image) {
            return msg.remoteExtension?.get("messageType")
                .let { it != null && it != 12 }
        } else if (type == MsgTypeEnum.tip || type == MsgTypeEnum.notification) {
            return true
        } else if (type == MsgTypeEnum.custom) {
            try {
                // The attachment is serialized and parsed back so its type field can be read
                // without knowing its class.
                val json = JSON.parseObject(JSON.toJSONString(msg.attachment))
                return when (json.getInteger("type")) {
                    2, 800, 901, 902 -> true
                    else -> false
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * A 24dp top margin is added when a previous non-tip item exists and this message shows no
     * time header. A 24dp bottom margin is added when the next item shows no time header. Unlike
     * backgroundType, direction and sender are ignored here.
     */
    fun setTipLayout() {
        tipLayout.visibility = View.VISIBLE
        val p = msgAdapter.getPosition(message)
        val lastItem = if (p != 0) msgAdapter.getItem(p - 1) else null
        val nextItem = if (p + 1 < msgAdapter.dataSize) msgAdapter.getItem(p + 1) else null

        val tip1 = lastItem?.let { !isTip(it) && !msgAdapter.needShowTime(message) } ?: false
        val tip2 = nextItem?.let { !msgAdapter.needShowTime(nextItem) } ?: false

        val layoutParams = tipLayout.layoutParams as RelativeLayout.LayoutParams

        layoutParams.topMargin = if (tip1) ScreenUtil.dip2px(24F) else 0
        layoutParams.bottomMargin = if (tip2) ScreenUtil.dip2px(24F) else 0
    }

    /**
     * The list is padded in place with 0x1a1a1a up to two entries, so the caller's own list is
     * changed. The first two entries become the gradient ends. For example, null gives two default
     * colours, and [c] gives c to 0x1a1a1a.
     */
    private fun chatBackgroundType(
        target: View,
        backgroundColor: ArrayList<Int>?,
        type: Int,
        isLeft: Boolean
    ) {
        if ((isLeft && leftBackground() == -1) || (!isLeft && rightBackground() == -1)) return
        val list = backgroundColor ?: ArrayList()
        if (list.size == 0) list.add(0x1a1a1a)
        if (list.size == 1) list.add(0x1a1a1a)
        val from = ColorUtils.intToColorIntWithAlpha80(list[0])
        val to = ColorUtils.intToColorIntWithAlpha80(list[1])
        target.background = DrawableUtils.getChatMessageBackground(from, to, type, isLeft)
    }


}
