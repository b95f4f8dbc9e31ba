/*
 * Shows a fixed app-update layout in the chat and, when tapped, routes to the upgrade screen; no
 * message content is bound.
 */
package com.rentevio.android.nim.session.viewholder

import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.utils.RouterScheme
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 收发栏目的布局item, 用于展示app更新提示
 */

class MsgViewHolderUpdate(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    override fun getContentResId(): Int {
        return com.rentevio.android.R.layout.im_message_item_update
    }

    override fun inflateContentView() {
    }

    override fun isShowHeadImage(): Boolean =
            message.sessionType != SessionTypeEnum.ChatRoom

    override fun bindContentView() {
    }

    /**
     * Uses the adapter container's activity as the launch context and the upgrade scheme as the
     * route type.
     */
    override fun onItemClick() {
        val activity = msgAdapter.container.activity
        RouterActivity.newInstance(activity, RouterScheme.TYPE_APP_UPGRADE)
    }
}
