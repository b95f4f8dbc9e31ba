/*
 * Supplies the text for a recent-contact row: the message digest passed through DigestUtils, and
 * an online-state line for P2P sessions when the UI kit has online state enabled.
 */
package com.rentevio.android.nim.recent.holder

import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter
import com.rentevio.android.nim.uikit.impl.NimUIKitImpl
import com.rentevio.android.nim.utils.DigestUtils
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

open class CommonRecentViewHolder(adapter: BaseQuickAdapter<*, *>) :
    RecentViewHolder(adapter) {

    override fun getContent(recent: RecentContact): String {
        return DigestUtils.digest(descOfMsg(recent))
    }

    override fun getOnlineStateContent(recent: RecentContact): String {
        // Team and other session types, or a disabled online state, use the base holder's text.
        return if (recent.sessionType != null && recent.sessionType == SessionTypeEnum.P2P && NimUIKitImpl.enableOnlineState()) {
            NimUIKitImpl.getOnlineStateContentProvider().getSimpleDisplay(recent.contactId)
        } else {
            super.getOnlineStateContent(recent)
        }
    }

    /**
     * Tip messages are checked first, then messages with attachments. In each case a null digest
     * from the callback falls back to the customization's default digest, which is also used for
     * every other message.
     */
    fun descOfMsg(recent: RecentContact): String {
        if ((recent.msgType == MsgTypeEnum.tip)) {
            val msgDigest: String? = callback.getDigestOfTipMsg(recent)
            return msgDigest ?: NimUIKitImpl.getRecentCustomization()
                .getDefaultDigest(recent, true)
        }
        if (recent.attachment != null) {
            val msgDigest: String? = callback.getDigestOfAttachment(recent, recent.attachment)
            return msgDigest ?: NimUIKitImpl.getRecentCustomization()
                .getDefaultDigest(recent, true)
        }

        return NimUIKitImpl.getRecentCustomization().getDefaultDigest(recent, true)
    }
}
