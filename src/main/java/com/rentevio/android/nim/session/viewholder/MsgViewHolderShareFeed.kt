/*
 * Renders a chat message that shares a feed post as a card with a caption, text and image, and
 * opens the post when tapped. The placeholder and an optional play overlay depend on the post's
 * unit type. bindContentView reads the payload through the content getter, which unwraps the
 * message attachment on every access. onItemClick reads it again for the feed id.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareFeedContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ViewUtils

/**
 * Desc:分享岛记
 *
 */

class MsgViewHolderShareFeed(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return R.layout.im_message_item_share_feed
    }

    override fun inflateContentView() {

    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享岛记"

        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // Hidden first so that a view last bound to a video or music share loses its overlay; only
        // the video and music branches below show it again.
        view.findViewById<RelativeLayout>(R.id.layout_image_cover)?.visibility = View.GONE
        // The default comes from the URL: null or empty gives no_image, otherwise the share
        // placeholder. The branches below replace it for the four listed unit types.
        var placeHolderImgResId = if(content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_im_share_image_placeholder
        try {
            // Unit type wins over the URL check: an image unit with an empty URL gets the share
            // placeholder, not no_image. An unlisted or null type keeps the URL-based default.
            when(content.feedUnitType) {
                "FeedImageUnit" -> {
                    placeHolderImgResId = R.drawable.shape_defalut_im_share_image_placeholder
                }
                "FeedVideoUnit" -> {
                    placeHolderImgResId = R.drawable.shape_defalut_im_share_image_placeholder
                    try {
                        view.findViewById<RelativeLayout>(R.id.layout_image_cover)?.visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_image_cover)?.setImageResource(R.mipmap.im_image_cover_play_video)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "FeedMusicUnit" -> {
                    // Music uses its own default image as placeholder and error image and shows
                    // the play-music overlay instead of the video one.
                    placeHolderImgResId = R.drawable.default_music
                    try {
                        view.findViewById<RelativeLayout>(R.id.layout_image_cover)?.visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_image_cover)?.setImageResource(R.mipmap.im_image_cover_play_music)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                "FeedUrlUnit" -> {
                    placeHolderImgResId = R.drawable.defalut_url
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ViewUtils.setClipViewCornerRadius(view.findViewById(R.id.iv_image),  4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolderImgResId, errorResId = placeHolderImgResId)
    }

    /**
     * 消息体 CustomMessageShell’content ShareFeedContent
     */
    protected val content: ShareFeedContent
        get() {
            val attachment = message.attachment as CustomMessageShell<ShareFeedContent>
            return attachment.content
        }

    override fun onItemClick() {
        RouterActivity.toFeed(context, content.feedId, from = "聊天")
    }
}
