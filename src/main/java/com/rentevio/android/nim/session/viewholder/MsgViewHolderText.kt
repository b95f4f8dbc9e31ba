/*
 * Shows plain text and custom-message digests in chat. System conversations use a bare layout with
 * no avatars and no left margin. Other conversations use a text layout with emoji, clickable
 * links, and click and long-click handling. `isSystem` is recomputed on each read by scanning the
 * configured system conversation ids, and getContentResId and bindContentView both rely on it, so
 * the chosen layout and the styling branch always agree.
 */
package com.rentevio.android.nim.session.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.api.UIKitOptions
import com.rentevio.android.nim.uikit.business.session.emoji.MoonUtil
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.view.widget.AutolinkSpan
import com.rentevio.android.utils.ResourceUtils
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

open class MsgViewHolderText(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    override fun inflateContentView() {}

    override fun bindContentView() {
        if (isSystem) {
            refreshSystemStyle()
        } else {
            refreshP2PStyle()
        }
    }

    private fun refreshSystemStyle() {
        // Both avatars are hidden so the system row spans without sender marks.
        avatarLeft.visibility = View.GONE
        avatarRight.visibility = View.GONE
        // 删去左边距
        val layoutParams = contentContainer.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = 0
    }

    private fun refreshP2PStyle() {
        layoutDirection()
        // This view comes from im_message_item_text and is used without a null check, so that
        // layout must contain it.
        val bodyTextView = view.findViewById<TextView>(R.id.nim_message_item_text_body)
        bodyTextView.setOnClickListener { onItemClick() }
        // The emoji parsing receives the display text after regexRN has been applied and the
        // result converted to a String.
        MoonUtil.identifyFaceExpression(
            NimUIKit.getContext(),
            bodyTextView as View,
            displayText.regexRN().toString(),
            0
        )
        // LinkMovementMethod makes spans clickable; the URL spans are then replaced with white
        // AutolinkSpans.
        bodyTextView.movementMethod = LinkMovementMethod.getInstance()
        AutolinkSpan.replaceURLSpan(bodyTextView, ResourceUtils.getColor(R.color.white))
        // The view is tagged as long-clicked before the shared listener runs, and the listener's
        // result decides whether the event is consumed.
        bodyTextView.setOnLongClickListener {
            bodyTextView.setTag(R.id.long_click, true)
            longClickListener.onLongClick(it)
        }
    }

    private fun layoutDirection() {
    }

    override fun getContentResId() =
        if (isSystem) {
            R.layout.item_chat_impl_unknown
        } else {
            R.layout.im_message_item_text
        }

    /**
     * Zero is returned for both bubble backgrounds, so no side-specific background is supplied.
     */
    override fun rightBackground() = 0

    override fun leftBackground() = 0

    /**
     * Text messages use their content, and custom messages use the digest of a MessageShell
     * attachment. Anything else, including a null digest or a non-MessageShell attachment, yields
     * "".
     */
    protected val displayText: String
        get() {
            var text = ""
            when (message.msgType) {
                MsgTypeEnum.text -> text = message.content
                MsgTypeEnum.custom -> text = (message.attachment as? MessageShell<*>)?.digest ?: ""
                else -> {}
            }
            return text
        }

    /**
     * Returns true only when a custom callback exists, its list is non-null and one id exactly
     * matches the container account, case-sensitively. For example, with the list ["a","b"], the
     * account "b" gives true and "B" gives false.
     */
    val isSystem: Boolean
        get() {
            var isSystem = false
            val callback: UIKitOptions.CustomCallback? = NimUIKit.getOptions().customCallback
            if (callback != null) {
                val lists = NimUIKit.getOptions().customCallback.systemConversations()
                if (lists != null) {
                    for (id in lists) {
                        if (id.equals(msgAdapter.container.account, ignoreCase = false)) {
                            isSystem = true
                            break
                        }
                    }
                }
            }
            return isSystem
        }
}
