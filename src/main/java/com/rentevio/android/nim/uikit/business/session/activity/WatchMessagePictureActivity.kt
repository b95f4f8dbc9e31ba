/*
 * Displays one message's picture. start puts the message in the intent; initViewData reads it
 * back, finishes at once if it is missing, and loads pictureOf's answer into the image view with
 * Glide. For a file attachment, pictureOf takes the first non-empty of the local path, the
 * thumbnail path and the remote url. For a shell holding ImageContent, it takes the local path if
 * non-empty, else the url.
 */
package com.rentevio.android.nim.uikit.business.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.ImageContent
import com.rentevio.android.nim.message.model.MessageShell
import com.rentevio.android.nim.uikit.common.activity.UIKotlin

/**
 * Shows the picture of a message full screen: an image message's file, or the picture of a
 * picture message shell. A tap closes it.
 */
class WatchMessagePictureActivity : UIKotlin() {

    override fun layoutContentResID(): Int = R.layout.nim_watch_picture_activity

    override fun initViewData() {
        val message = intent.getSerializableExtra(EXTRA_MESSAGE) as? IMMessage
        if (message == null) {
            finish()
            return
        }
        val image = findViewById<ImageView>(R.id.nim_watch_picture_image)
        image.setOnClickListener { finish() }
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(pictureOf(message)).into(image)
    }

    private fun pictureOf(message: IMMessage): String? {
        val attachment = message.attachment
        if (attachment is FileAttachment) {
            return listOf(attachment.path, attachment.thumbPath, attachment.url).firstOrNull { !it.isNullOrEmpty() }
        }
        // Any other attachment, or a shell whose content is not ImageContent, gives null, and that
        // null is what Glide is then asked to load.
        val content = (attachment as? MessageShell<*>)?.content as? ImageContent ?: return null
        return content.local?.takeIf { it.isNotEmpty() } ?: content.url
    }

    companion object {
        private const val EXTRA_MESSAGE = "message"

        @JvmStatic
        fun start(context: Context, message: IMMessage) {
            val intent = Intent(context, WatchMessagePictureActivity::class.java)
                .putExtra(EXTRA_MESSAGE, message)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
