/*
 * Renders image and video messages as a rounded thumbnail bubble with an upload or download
 * progress overlay. The base holder calls inflateContentView to look up the views. bindContentView
 * then picks the best local file, sizes and rounds the thumbnail, may start an attachment
 * download, and finally refreshes the alert and progress state. The nullable view fields are
 * filled in inflateContentView and dereferenced with !! later, so binding depends on inflation
 * having run first. Subclasses supply the layout and thumbFromSourceFile.
 */
package com.rentevio.android.nim.session.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.nim.message.Extension
import com.rentevio.android.nim.uikit.common.ui.imageview.MsgThumbImageView
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.uikit.common.util.media.BitmapDecoder
import com.rentevio.android.nim.uikit.common.util.media.ImageUtil
import com.rentevio.android.nim.uikit.common.util.string.StringUtil
import com.rentevio.android.nim.uikit.common.util.sys.ScreenUtil
import com.rentevio.android.ui.extensions.setRoundCornerImage
import com.rentevio.android.utils.ResourceUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * 消息收发栏目的缩略图样式item基类, 用于图片、视频消息的展示
 */

abstract class MsgViewHolderThumbBase(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    /**
     * Image view that receives the rounded thumbnail; it is null until inflateContentView runs.
     */
    protected var thumbnail: MsgThumbImageView? = null

    /**
     * Overlay shown over the thumbnail while the message is sending or its received attachment is
     * transferring.
     */
    protected var progressCover: View? = null

    /**
     * Percentage text drawn on the cover, filled from the adapter's progress for this message.
     */
    protected var progressLabel: TextView? = null

    override fun inflateContentView() {
        thumbnail = findViewById(com.rentevio.android.R.id.message_item_thumb_thumbnail)
        // progressBar is declared in the base holder but is looked up from this layout.
        progressBar = findViewById(com.rentevio.android.R.id.message_item_thumb_progress_bar)
        progressCover = findViewById(com.rentevio.android.R.id.message_item_thumb_progress_cover)
        progressLabel = findViewById(com.rentevio.android.R.id.message_item_thumb_progress_text)
    }

    /**
     * The full file wins over the thumbnail, and the thumbnail is skipped for GIFs, so a GIF
     * without its full file gets a null path instead of a static preview. A download is considered
     * only in that null-path case, and only when the attachment status is transferred or def;
     * other statuses such as transferring or fail do not trigger it here.
     */
    override fun bindContentView() {
        val file = message.attachment as FileAttachment
        var thumbPath = file.thumbPath
        val path = file.path
        // GIF detection uses only the attachment's file extension.
        val isGif = ImageUtil.isGif(file.extension)

        // 如果已下载，显示之。如果下载过但文件被删除，则显示“已过期”
        if (!path.isNullOrEmpty()) {
            // 显示原图
            loadThumbnailImage(path, isGif)
        } else if (!isGif && !thumbPath.isNullOrEmpty()) {
            // 显示缩略图， 如果本地图被删除，显示缩略图
            loadThumbnailImage(thumbPath, isGif)
        } else {
            // 显示'已过期'
            loadThumbnailImage(null, isGif)

            // 判断是否需要自动下载
            if (isDownloadAttachment()) {
                // 当前消息未自动下载或下载失败
                if (message.attachStatus == AttachStatusEnum.transferred || message.attachStatus == AttachStatusEnum.def) {
                    // 下载原始图片
                    NIMClient.getService(MsgService::class.java).downloadAttachment(message, !isGif)
                }
            }
        }

        // 状态变化(发送 或 接收)
        refreshStatus()
    }

    /**
     * Returns false only for an image whose messageType extra is 10 or 11 while the adapter holds
     * another image message, with a different uuid, also tagged 10 or 11; every other case returns
     * true. Example: with loaded items [A(11), B(11)], binding B skips B itself, reaches A with a
     * different uuid and returns false; binding A stops at B at once.
     */
    protected fun isDownloadAttachment(): Boolean {
        if (message.msgType == MsgTypeEnum.image) {
            // 图片消息判断图片类型
            try {
                // A missing extra gives null and skips the check; a non-numeric value makes
                // parseInt throw, and the catch below falls through to returning true.
                val messageType =
                    message.remoteExtension?.get("messageType")?.toString()?.let { Integer.parseInt(it) }

                if (messageType == 10 || messageType == 11) {
                    // 判断消息体是否已存在gif消息
                    for (i in msgAdapter.data.indices.reversed()) {
                        if ((msgAdapter.data[i] as IMMessage).msgType == MsgTypeEnum.image) {
                            val msgType = (msgAdapter.data[i] as IMMessage).remoteExtension?.get("messageType")?.toString()
                                ?.let { Integer.parseInt(it) }
                            if (msgType == 10 || msgType == 11) {
                                if (!TextUtils.equals((msgAdapter.data[i] as IMMessage).uuid, message.uuid)) {
                                    return false
                                }
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                // Any failure inside the check is logged and the method still allows the download.
                exception.printStackTrace()
            }
            return true
        } else {
            // 非图片消息自动下载
            return true
        }
    }


    // 设置外发送/接收状态
    private fun refreshStatus() {
        // The attachment is cast without a check, so subclasses must only bind messages whose
        // attachment is a FileAttachment.
        val file = message.attachment as FileAttachment

        // 尚未下载原图或预览图时，显示alert
        if (file.path.isNullOrEmpty() && file.thumbPath.isNullOrEmpty()) {
            // The alert is changed only when neither the full file nor the thumbnail exists
            // locally; otherwise its visibility is left unchanged here.
            if (message.attachStatus == AttachStatusEnum.fail || message.status == MsgStatusEnum.fail) {
                alertButton.visibility = View.VISIBLE
            } else {
                alertButton.visibility = View.GONE
            }
        }

        // 发送中或接收中，显示进度条，否则不显示
        if (message.status == MsgStatusEnum.sending || (isReceivedMessage() && message.attachStatus == AttachStatusEnum.transferring)) {
            // The overlay shows for any sending message, but for transfers only when the message
            // was received, so an outgoing message whose attachment is transferring shows no
            // overlay.
            progressCover!!.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressLabel!!.visibility = View.VISIBLE
            progressLabel!!.text = StringUtil.getPercentString(msgAdapter.getProgress(message))
            tipProgressBar.visibility = View.VISIBLE
        } else {
            progressCover!!.visibility = View.GONE
            progressBar.visibility = View.GONE
            progressLabel!!.visibility = View.GONE
            tipProgressBar.visibility = View.GONE
            // Posted on every refresh that ends outside the in-progress state, not only on the
            // transition, so subscribers may receive it repeatedly.
            EventBus.getDefault().post(Extension.Event.background)
        }
    }

    /**
     * Sizes the view first, then picks per-corner radii from backgroundType and direction; a null
     * path is still passed on to setRoundCornerImage at the computed size.
     */
    private fun loadThumbnailImage(thumbPath: String?, isGif: Boolean) {
        // 图像消息体大小
        val imageSize = setImageSize(thumbPath)

        // 显示缩略图
        val defaultRadius =
            (ResourceUtils.getResources().getDimension(com.rentevio.android.R.dimen.messageBackgroundBigRadius) + 0.5)
                .toInt()
        // Adding 0.5 before toInt rounds the pixel dimension to the nearest integer, e.g. 11.6
        // becomes 12 and 11.4 becomes 11.
        val smallRadius =
            (ResourceUtils.getResources().getDimension(com.rentevio.android.R.dimen.messageBackgroundSmallRadius) + 0.5)
                .toInt()
        var topLeftRadius = 0
        var topRightRadius = 0
        var bottomLeftRadius = 0
        var bottomRightRadius = 0
        val bubbleType: Int = backgroundType()
        // Type 1 makes one bottom corner small, type 2 one top corner, and type 3 both corners on
        // one side. Received messages use the left corners and sent ones the right. Any other type
        // rounds all four corners with the default radius. Example: a received type 3 bubble gets
        // small top-left and bottom-left corners.
        when (bubbleType) {
            1 -> if (isReceivedMessage()) {
                topLeftRadius = defaultRadius
                topRightRadius = defaultRadius
                bottomRightRadius = defaultRadius
                bottomLeftRadius = smallRadius
            } else {
                topLeftRadius = defaultRadius
                topRightRadius = defaultRadius
                bottomRightRadius = smallRadius
                bottomLeftRadius = defaultRadius
            }
            2 -> if (isReceivedMessage()) {
                topLeftRadius = smallRadius
                topRightRadius = defaultRadius
                bottomRightRadius = defaultRadius
                bottomLeftRadius = defaultRadius
            } else {
                topLeftRadius = defaultRadius
                topRightRadius = smallRadius
                bottomRightRadius = defaultRadius
                bottomLeftRadius = defaultRadius
            }
            3 -> if (isReceivedMessage()) {
                topLeftRadius = smallRadius
                topRightRadius = defaultRadius
                bottomRightRadius = defaultRadius
                bottomLeftRadius = smallRadius
            } else {
                topLeftRadius = defaultRadius
                topRightRadius = smallRadius
                bottomRightRadius = smallRadius
                bottomLeftRadius = defaultRadius
            }
            else -> {
                topLeftRadius = defaultRadius
                topRightRadius = defaultRadius
                bottomLeftRadius = defaultRadius
                bottomRightRadius = defaultRadius
            }
        }

        // Radii are passed clockwise from top-left, an order that differs from the one in which
        // they are declared above.
        thumbnail!!.setRoundCornerImage(
            thumbPath, isGif,
            imageSize.width, imageSize.height, ImageView.ScaleType.CENTER_CROP,
            topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius
        )
    }

    /**
     * 设置图像的宽高
     *
     * @param thumbPath 图像路径
     */
    private fun setImageSize(thumbPath: String?): ImageUtil.ImageSize {
        // 将图像的宽高设置不小于最小值
        var imageSize = thumbPath?.let { BitmapDecoder.decodeBound(File(it)) }

        // imageSize is null when there is no path or the file bounds cannot be decoded; the width
        // and height stored on the image or video attachment are used instead.
        if (imageSize == null) {
            // 下载过但文件被删除，显示“已失效”占位图
            if (message.msgType == MsgTypeEnum.image) {
                val attachment = message.attachment as ImageAttachment
                imageSize = intArrayOf(attachment.width, attachment.height)
            } else if (message.msgType == MsgTypeEnum.video) {
                val attachment = message.attachment as VideoAttachment
                imageSize = intArrayOf(attachment.width, attachment.height)
            }
        }

        // Fallback returned when no dimensions are known; in that case the thumbnail's layout
        // params are not touched here.
        var size = ImageUtil.getDefaultImageSize(imageMinEdge.toInt())

        // 以正常比例设置图像宽高
        if (imageSize != null) {
            // Index 0 holds the width and index 1 the height, matching the intArrayOf order above.
            val width = imageSize[0]
            val height = imageSize[1]
            // Scales the source dimensions against the two edge limits from the companion, and the
            // result is applied to the thumbnail's layout params.
            size = ImageUtil.getThumbnailDisplaySize(width, height, imageMaxEdge.toInt(), imageMinEdge.toInt())
            setLayoutParams(size.width, size.height, thumbnail)
        }

        return size
    }

    private fun maskBg(): Int {
        return com.rentevio.android.R.drawable.nim_message_item_round_bg
    }

    /**
     * 根据原始图片路径得到略缩图路径。
     *
     * @param sourceFile 源文件全路径
     * @return 略缩图全路径
     */
    protected abstract fun thumbFromSourceFile(sourceFile: String): String?

    companion object {

        // Evaluated by ScreenUtil.dip2px on every access rather than cached; 135f bounds the
        // largest thumbnail edge and 45f the smallest.
        val imageMaxEdge: Int
            get() = ScreenUtil.dip2px(135f)

        val imageMinEdge: Int
            get() = ScreenUtil.dip2px(45f)
    }
}
