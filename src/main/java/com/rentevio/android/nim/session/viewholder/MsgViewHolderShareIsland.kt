/*
 * Renders a chat message that shares an island as a card with a fixed caption, the shared text and
 * an image, and opens that island when tapped. The content getter unwraps the attachment on each
 * access and feeds both bindContentView and onItemClick.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareIslandContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ViewUtils

/**
 * Desc:分享岛
 *
 */

class MsgViewHolderShareIsland(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return R.layout.im_message_item_share_island
    }

    override fun inflateContentView() {

    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享岛"

        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // A null or empty URL uses no_image, otherwise the share placeholder. The same drawable is
        // passed as the error image, so a failed load looks like the placeholder.
        val placeHolderImgResId = if(content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_im_share_image_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById(R.id.iv_image),  4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolderImgResId, errorResId = placeHolderImgResId)
    }

    /**
     * 消息体 CustomMessageShell’content ShareIslandContent
     */
    protected val content: ShareIslandContent
        get() {
            val attachment = message.attachment as CustomMessageShell<ShareIslandContent>
            return attachment.content
        }

    override fun onItemClick() {
       // Uses the holder's context directly, with no activity lookup, and passes the source label
       // "聊天".
       RouterActivity.toIsland(context, content.islandId , from = "聊天")
    }
}
