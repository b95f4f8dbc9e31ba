/*
 * Receives images shared from other apps. With no layout, it checks that the intent is ACTION_SEND
 * with an image MIME type, resolves the stream URI to a local file path, and passes that path to
 * ShareToFriendActivity as a ShareDataImage. Every path ends in finish().
 */
package com.rentevio.android.utils.share

import android.content.Intent
import android.net.Uri

import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.utils.LocalMediaUtils

import java.io.File

class ShareByThirdActivity : BaseActivity() {

    override fun layoutContentResID(): Int = 0

    override fun initViewBindClick() {
    }

    override fun initViewData() {

        val action = intent.action
        if (action == null || action.isEmpty()) {
            finish()
            return
        }

        // Other actions, including multi-item sends, fall through to finish().
        if (action == Intent.ACTION_SEND) {

            val type = intent.type
            if (type == null || type.isEmpty()) {
                finish()
                return
            }

            // 分享一张图片
            if (type.startsWith("image/")) {
                handleSendImage()
                return
            }

        }

        finish()
    }

    private fun handleSendImage() {
        try {
            val extras = intent.extras
            val imageUri: Uri? = extras?.getParcelable(Intent.EXTRA_STREAM)

            val filePath = LocalMediaUtils.contentUri2FilePath(imageUri)
            // A null URI, an empty path or a missing file ends here without sharing.
            if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
                finish()
                return
            }

            ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
                override fun getShareData(): ShareData {
                    val data = ShareDataImage()
                    data.url = filePath
                    return data
                }

                override fun onShare() {

                }
            })

        } catch (e: Throwable) {
            // Errors are only logged, and finish() below still runs.
            e.printStackTrace()
        }

        finish()
    }
}
