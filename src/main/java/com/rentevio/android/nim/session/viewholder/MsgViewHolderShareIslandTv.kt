/*
 * Renders a chat message that shares a video item, with a fixed label, the shared text and a
 * rounded cover image, and opens the video page when tapped. Exposure tracking needs the full feed
 * model, which the attachment does not carry. While the feed field is null, each bind looks the
 * model up through a presenter and reports exposure from the callback. Once a lookup succeeds,
 * later binds report from the cached model straight away.
 */
package com.rentevio.android.nim.session.viewholder

import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.ShareIslandTvContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.mvp.IVideosGetVideosPresenter
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

open class MsgViewHolderShareIslandTv(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    /**
     * Holds the cached lookup result. It is set only when the lookup returns a non-null model, so
     * a failed lookup leaves it null and the next bind tries again.
     */
    private var feed: IslandTvFeedModel? = null

    override fun inflateContentView() {
    }

    override fun bindContentView() {
        view.findViewById<TextView>(R.id.tv_from_memo)?.text = "分享岛TV"
        view.findViewById<TextView>(R.id.tv_content)?.text = content.content?.regexRN()
        // A null or empty image URL uses the no-image drawable as both placeholder and error
        // image. Otherwise the generic feed placeholder shows while loading and on error.
        val placeHolder = if (content.image.isNullOrEmpty()) R.drawable.no_image else R.drawable.shape_defalut_feedimage_placeholder
        ViewUtils.setClipViewCornerRadius(view.findViewById<ImageView>(R.id.iv_image), 4)
        view.findViewById<ImageView>(R.id.iv_image)?.setImage(content.image, placeholderResId = placeHolder, errorResId = placeHolder)
        // report exposure directly once the feed is known, otherwise load it first
        if (feed != null) {
            GrowingIOTrackHelper.iVideoExposure(view, feed, "im分享", "")
        } else {
            // The callback can receive null when the lookup finds nothing, and that null is passed
            // to the tracker unchanged.
            getVideosById {
                GrowingIOTrackHelper.iVideoExposure(view, it, "im分享", "")
            }
        }
    }

    override fun onItemClick() {
        msgAdapter?.container?.activity?.let { context ->
            RouterActivity.toIVideo(context, content.videoId, "聊天")
        }
    }

    /**
     * Does nothing when the adapter has no container activity, and in that case the callback is
     * never invoked. The presenter is registered with the activity only when the activity is a
     * BaseActivity, but the lookup runs either way.
     */
    private fun getVideosById(callback: (feed: IslandTvFeedModel?) -> Unit = {}) {
        (msgAdapter?.container?.activity)?.let {
            val impl = IVideosGetVideosPresenter()
            (it as? BaseActivity)?.addPresenter(impl)
            impl.getVideosById(content.videoId, { feedModel ->
                if (feedModel != null) {
                    feed = feedModel
                }
                callback(feedModel)
            })
        }
    }

    override fun getContentResId() = R.layout.im_message_item_share_island_tv

    /**
     * Throws ClassCastException if the attachment is not a CustomMessageShell. The generic type
     * argument is not checked at runtime.
     */
    protected val content: ShareIslandTvContent
        get() = (message.attachment as CustomMessageShell<ShareIslandTvContent>).content
}
