/*
 * Renders a chat message that shares a user profile, with a fixed label, the shared text and a
 * circular avatar, and opens that user's page when tapped.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.SharePassportContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ImageThumbnailUtils

open class MsgViewHolderSharePassport(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun inflateContentView() {}
    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享岛友"
        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // The raw image URL is first turned into an avatar thumbnail URL. The default avatar
        // stands in both while loading and on error.
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(ImageThumbnailUtils.passportAvatar(content.image), circle = true, placeholderResId = R.drawable.default_avatar, errorResId = R.drawable.default_avatar)
    }

    override fun onItemClick() {
        // Unlike the other share holders shown, this navigates from the holder's own context
        // rather than from the adapter's container activity.
        RouterActivity.toUser(context, content.passportId, "聊天")
    }

    override fun getContentResId() = R.layout.im_message_item_share_passport

    /**
     * Throws ClassCastException if the attachment is not a CustomMessageShell, since the generic
     * type argument is erased.
     */
    protected val content: SharePassportContent
        get() = (message.attachment as CustomMessageShell<SharePassportContent>).content
}
