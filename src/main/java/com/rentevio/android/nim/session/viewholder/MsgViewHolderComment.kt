/*
 * Shows a chat message whose attachment wraps a ThreadActionContent. isSystem() checks whether the
 * conversation account is one of the system conversations listed by the NimUIKit options callback.
 * Both the layout choice and the binding branch on it. System conversations use the unknown-item
 * layout, with both avatars hidden and the left margin cleared. Other conversations get the
 * comment layout, which shows an optional image, the digested text and the digested original text.
 * Tapping the message opens the feed named by the content's feedId.
 */
package com.rentevio.android.nim.session.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.message.model.ThreadActionContent
import com.rentevio.android.nim.uikit.api.NimUIKit
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.utils.DigestUtils
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage

open class MsgViewHolderComment(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    protected fun getContent(): ThreadActionContent {
        // The cast throws ClassCastException if the attachment is not a MessageShell; its type
        // argument is not checked at runtime.
        return (message.attachment as MessageShell<ThreadActionContent>).content
    }

    override fun inflateContentView() {}

    /**
     * Gives false when there is no callback or no system conversation list. The account comparison
     * is case-sensitive.
     */
    protected fun isSystem() = NimUIKit.getOptions().customCallback?.systemConversations()?.any {
        it.equals(
            (msgAdapter.container.account),
            ignoreCase = false
        )
    } ?: false

    override fun getContentResId(): Int {
        return if (isSystem()) R.layout.item_chat_impl_unknown else R.layout.im_message_item_comment
    }

    override fun bindContentView() {
        if (isSystem()) {
            refreshSystemStyle()
        } else {
            refreshP2PStyle()
        }
    }

    private fun refreshSystemStyle() {
        avatarLeft.visibility = View.GONE
        avatarRight.visibility = View.GONE
        val param1 = contentContainer.layoutParams as LinearLayout.LayoutParams
        param1.leftMargin = 0
    }

    private fun refreshP2PStyle() {
        // The image container and cover are hidden at the start of every bind. The container is
        // shown again only when the content has an image URL; the cover stays hidden.
        view.findViewById<RelativeLayout>(R.id.layout_image).visibility = View.GONE
        view.findViewById<android.widget.ImageView>(R.id.iv_image_cover).visibility = View.GONE
        if (!TextUtils.isEmpty(getContent().image)) {
            view.findViewById<RelativeLayout>(R.id.layout_image).visibility = View.VISIBLE
            refreshImageView(view.findViewById<ImageView>(R.id.iv_image))
        }
        view.findViewById<TextView>(R.id.tv_text).text = DigestUtils.digest(getContent().text).regexRN()

        val original = DigestUtils.digest(getContent().original).regexRN()
        // An empty original text is set as a single space instead of an empty string.
        if (TextUtils.isEmpty(original)) {
            view.findViewById<TextView>(R.id.tv_original).text = " "
        } else {
            view.findViewById<TextView>(R.id.tv_original).text = original
        }
    }

    private fun refreshImageView(imageView: ImageView) {
        imageView.setImage(
            getContent().image,
            radiusDp = 8,
            placeholderResId = Int.MAX_VALUE,
            errorResId = R.drawable.shape_defalut_feedimage_placeholder
        )
    }

    override fun onItemClick() {
        val content = (message.attachment as MessageShell<ThreadActionContent>).content
        // The attachment is read the same way as in getContent(), and a fixed source label is
        // passed along with the feed id.
        RouterActivity.toFeed(context, content.feedId, from = "聊天")
    }
}
