/*
 * Renders a chat message that shares an island ranking list as a card with a caption, text and
 * image, and opens the ranking screen for that island when tapped. Binding and click both read the
 * payload through the content getter, which unwraps the message attachment on each access.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareIslandRankContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.island.activity.IslandRankActivity
import com.rentevio.android.utils.ViewUtils

/**
 * Desc:分享岛榜单
 *
 */

class MsgViewHolderShareIslandRank(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return R.layout.im_message_item_share_island_rank
    }

    override fun inflateContentView() {

    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享岛榜单"

        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // Placeholder and error image are the same drawable: no_image for a null or empty URL, the
        // share placeholder otherwise.
        val placeHolderImgResId = if(content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_im_share_image_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById(R.id.iv_image),  4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolderImgResId, errorResId = placeHolderImgResId)
    }

    /**
     * 消息体 CustomMessageShell’content ShareIslandRankContent
     */
    protected val content: ShareIslandRankContent
        get() {
            val attachment = message.attachment as CustomMessageShell<ShareIslandRankContent>
            return attachment.content
        }

    override fun onItemClick() {
        // Opens the ranking only when the adapter, its container and its activity are all
        // non-null; otherwise the tap does nothing.
        msgAdapter?.container?.activity?.let {
            IslandRankActivity.newInstance(it, content.islandId)
        }
    }
}
