/*
 * Renders a chat message that shares a club room as a card with a fixed caption, the shared text
 * and an image, and opens that room when tapped. The base holder supplies the message and view.
 * bindContentView and onItemClick both read the payload through the content getter. A tap first
 * records a tracking event and then routes to the room.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareClubRoomContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

/**
 * Desc:分享语聊房间
 *
 */

class MsgViewHolderShareClubRoom(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return R.layout.im_message_item_share_club_room
    }

    override fun inflateContentView() {

    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享语聊房间"

        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // The chosen drawable is both placeholder and error image: a null or empty URL shows
        // no_image, and any other URL shows the generic placeholder while loading or if loading
        // fails.
        val placeHolderImgResId = if(content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_feedimage_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById(R.id.iv_image),  4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolderImgResId, errorResId = placeHolderImgResId)
    }

    /**
     * 消息体 CustomMessageShell’content ShareClubRoomContent
     */
    protected val content: ShareClubRoomContent
        get() {
            // Unwraps the payload from the message attachment on every access; nothing is cached.
            val attachment = message.attachment as CustomMessageShell<ShareClubRoomContent>
            return attachment.content
        }

    override fun onItemClick() {
        // The tap does nothing when the adapter, its container or the activity is null.
        msgAdapter?.container?.activity?.let {
            val room = ClubRoom().apply {
               id = content.roomId
            }
            GrowingIOTrackHelper.club_participate(room ,clubJoinInFrom = "IM岛友分享" )
            RouterActivity.toClubRoom(it, content.roomId, "聊天")
        }
    }
}
