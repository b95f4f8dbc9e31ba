/*
 * Renders an emoticon message as a bare image, sized from the emoticon's width and height with
 * imageMaxEdge as the cap. Binding sizes the thumbnail, shows the loading state, then starts a
 * Glide load whose callbacks call refreshStatus again to settle the alert button and progress
 * views. Whenever refreshStatus ends with no loading shown, it posts Extension.Event.background on
 * the default EventBus.
 */
package com.rentevio.android.nim.session.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.rentevio.android.R
import com.rentevio.android.nim.emoji.PassportEmoticonWatcherActivity
import com.rentevio.android.nim.message.Extension
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.uikit.common.ui.imageview.MsgThumbImageView
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.uikit.common.util.media.ImageUtil
import com.rentevio.android.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import org.greenrobot.eventbus.EventBus

class MsgViewHolderEmoticon(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    protected var thumbnail: MsgThumbImageView? = null
    protected var progressCover: View? = null
    protected var progressLabel: TextView? = null

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_picture
    }

    override fun inflateContentView() {
        thumbnail = findViewById(R.id.message_item_thumb_thumbnail)
        progressBar = findViewById(R.id.message_item_thumb_progress_bar)
        progressCover = findViewById(R.id.message_item_thumb_progress_cover)
        progressLabel = findViewById(R.id.message_item_thumb_progress_text)
    }

    override fun bindContentView() {
        // Clearing the container background leaves the emoticon without a bubble behind it.
        contentContainer!!.background = null
        // Precondition: the attachment must be a CustomMessageShell with non-null EmoticonContent,
        // otherwise the cast or a later !! throws.
        loadThumbnailImage(message.attachment as CustomMessageShell<EmoticonContent>)
    }

    private fun loadThumbnailImage(msgShell: CustomMessageShell<EmoticonContent>) {

        // The size comes from the content's reported width and height with imageMaxEdge (135dp) as
        // the cap; the same size feeds both the layout params and Glide's override, so the decoded
        // image matches the view.
        val displaySize = ImageUtil.getThumbnailDisplaySize(
            msgShell.content!!.width,
            msgShell.content!!.height,
            imageMaxEdge
        )

        if (null != thumbnail) {
            thumbnail!!.layoutParams.width = displaySize.width
            thumbnail!!.layoutParams.height = displaySize.height
        }
        // Shows the pending state before the request starts: a received message gets its progress
        // views, while an outgoing one gets them only while its status is sending.
        refreshStatus(true, false)

        Glide.with(thumbnail!!)
            .load(msgShell.content!!.emoticon)
            .apply(RequestOptions().override(displaySize.width, displaySize.height).centerCrop())
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load shows the alert button, and because lazyLoading is false it
                    // also hides progress and posts the background event.
                    refreshStatus(false, true)
                    // Returning false lets Glide still apply its normal failure handling to the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Example: a received emoticon starts with progress shown by
                    // refreshStatus(true, false); when the image is ready, this call hides it and
                    // posts the background event.
                    refreshStatus(false, false)
                    return false
                }
            })
            .into(thumbnail!!)
    }

    private fun refreshStatus(lazyLoading: Boolean, fail: Boolean) {
        if (message.status == MsgStatusEnum.fail || fail) {
            alertButton.setVisibility(View.VISIBLE)
        } else {
            alertButton.setVisibility(View.GONE)
        }
        // Progress stays visible for an outgoing message still sending, or for a received one
        // while its image loads; the text label is hidden in both branches.
        if (message.status == MsgStatusEnum.sending || (isReceivedMessage && lazyLoading)) {
            if (null != progressCover) {
                progressCover!!.visibility = View.VISIBLE
            }
            if (null != progressBar) {
                progressBar!!.visibility = View.VISIBLE
            }
            if (null != progressLabel) {
                progressLabel!!.visibility = View.GONE
            }
            if (null != tipProgressBar) {
                tipProgressBar!!.visibility = View.VISIBLE
            }
        } else {
            if (null != progressCover) {
                progressCover!!.visibility = View.GONE
            }
            if (null != progressBar) {
                progressBar!!.visibility = View.GONE
            }
            if (null != progressLabel) {
                progressLabel!!.visibility = View.GONE
            }
            if (null != tipProgressBar) {
                tipProgressBar!!.visibility = View.GONE
            }
            // This is posted after every bind or load callback that ends with no loading shown, so
            // rebinding the same row posts it again.
            EventBus.getDefault().post(Extension.Event.background)
        }
    }

    /**
     * Opens the emoticon viewer only when the adapter, its container and that container's activity
     * are all present; otherwise the tap is ignored.
     */
    override fun onItemClick() {
        val msgAdapter = msgAdapter
        if (null != msgAdapter) {
            val container = msgAdapter.container
            if (null != container && null != container.activity) {
                PassportEmoticonWatcherActivity.newInstance(
                    container.activity!!,
                    message.attachment as CustomMessageShell<EmoticonContent>
                )
            }
        }
    }

    override fun leftBackground(): Int {
        return -1
    }

    override fun rightBackground(): Int {
        return -1
    }

    companion object {
        val imageMaxEdge: Int
            get() = ScreenUtil.dip2px(135f)

        val imageMinEdge: Int
            get() = 0
    }
}
