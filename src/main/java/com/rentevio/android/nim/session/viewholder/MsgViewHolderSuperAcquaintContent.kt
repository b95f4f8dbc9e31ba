/*
 * Renders a custom chat card whose data is read from the message attachment on every access. The
 * card shows an optional image sized to its own width and height, and a text that depends on
 * whether the message was received or sent. Clicking the card looks up the peer's profile by
 * session id and follows that user, tagging the follow with a label chosen by direction.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.SuperAcquaintContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.HotImageView

/**
 * 自定义消息ViewHolder：超想结识卡片
 */
class MsgViewHolderSuperAcquaintContent(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    override fun inflateContentView() {}

    override fun bindContentView() {
        // The container background is cleared so only the card's own layout styling shows.
        contentContainer?.background = null

        view.findViewById<FixedRatioFrameLayout>(R.id.layout_message_item_super_acquaint_image)?.run {
            // The image frame is hidden when the image is null or empty, but the ratio is still
            // applied either way.
            visibility = if (content.image.isNullOrEmpty()) { View.GONE } else { View.VISIBLE }
            setRatio(content.imageWidth, content.imageHeight)
        }
        view.findViewById<HotImageView>(R.id.iv_message_item_super_acquaint_image)?.setData(content.image, 0)
        view.findViewById<TextView>(R.id.tv_message_item_super_acquaint_content)?.run {
            // Received messages show contentTo and sent ones show contentFrom; a null or empty
            // result hides the text view.
            val text = if (isReceivedMessage) {
                content.contentTo
            } else {
                content.contentFrom
            }
            visibility = if (text.isNullOrEmpty()) { View.GONE } else { View.VISIBLE }
            setText(text)
        }
    }

    override fun onItemClick() {
        // This label is passed as the follow source, so the two directions can be told apart.
        val target = if (isReceivedMessage) {
            "对方超想认识我IM消息"
        } else {
            "我超想认识对方IM消息"
        }
        // Without an adapter, container or activity the click does nothing.
        val activity = msgAdapter?.container?.activity ?: return
        val sessionId = message.sessionId
        UserProfilePresenter().getUserProfile(sessionId, {
            // A null profile from the lookup ends the callback without following.
            it ?: return@getUserProfile
            UserFollowUtils.follow(activity, it, from = target)
        })
    }

    override fun getContentResId() = R.layout.im_message_item_super_acquaint

    override fun isMiddleItem() = true

    override fun getContentType() = CONTENT_TYPE_LINEAR

    /**
     * The attachment is cast afresh on each read, so a null attachment or one of another class
     * throws here; the generic type is unchecked.
     */
    protected val content: SuperAcquaintContent
        get() {
            val attachment = message.attachment
            val customMessageShell = attachment as CustomMessageShell<SuperAcquaintContent>
            return customMessageShell.content
        }
}
