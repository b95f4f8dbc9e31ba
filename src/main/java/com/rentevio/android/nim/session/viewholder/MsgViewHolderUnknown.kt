/*
 * Fallback holder for messages without a dedicated view: it shows a fixed layout and binds nothing
 * from the message.
 */
package com.rentevio.android.nim.session.viewholder

import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 收发栏目的布局item, 未知消息样式
 */

class MsgViewHolderUnknown(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    override fun getContentResId(): Int = com.rentevio.android.R.layout.item_chat_impl_unknown

    override fun inflateContentView() {
    }

    override fun bindContentView() {
    }

    /**
     * Avatars are hidden only in chat rooms.
     */
    override fun isShowHeadImage(): Boolean =
            message.sessionType != SessionTypeEnum.ChatRoom
}
