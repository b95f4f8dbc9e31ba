/*
 * Always renders as a centered tip naming the sender with a fixed suffix, with both avatars and
 * the content container hidden. It posts Extension.Event.background on every bind, and tapping
 * opens WatchMessagePictureActivity for the message.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import com.rentevio.android.R
import com.rentevio.android.nim.message.Extension
import com.rentevio.android.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.rentevio.android.nim.uikit.business.uinfo.UserInfoHelper
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.greenrobot.eventbus.EventBus

class MsgViewHolderPictureBackground(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun bindContentView() {
        avatarLeft.setVisibility(View.GONE)
        avatarRight.setVisibility(View.GONE)

        setTipLayout()

        tipTextView.setText(UserInfoHelper.getUserTitleName(getMessage().getFromAccount(), SessionTypeEnum.P2P) + "更换了聊天背景")
        // Because the event is posted from bindContentView, each rebind of the row posts it again.
        EventBus.getDefault().post(Extension.Event.background)

        contentContainer.visibility = View.GONE
    }

    override fun onItemClick() {
        WatchMessagePictureActivity.start(context, message)
    }

    /**
     * A layout is still supplied, although bindContentView hides the container and
     * inflateContentView looks up no views.
     */
    override fun getContentResId(): Int {
        return R.layout.nim_message_item_picture_background
    }

    override fun inflateContentView() {
    }
}
