/*
 * Handles the guide dialog's confirm action by opening feed creation for the held activity. It
 * passes a fixed source string as the from value.
 */
package com.rentevio.android.ui.module.homepage.fragment

import androidx.fragment.app.FragmentActivity
import com.rentevio.android.ui.module.feed.utils.CreateFeedUtils
import com.rentevio.android.ui.module.user.dialog.GuideCreateFeedDialog

internal class GuideCreateFeedItemListener(
        private val activity: FragmentActivity
) : GuideCreateFeedDialog.OnItemListener {

    override fun ok() {
        CreateFeedUtils.gotoCreateFeed(context = activity, from = "新手引导弹窗")
    }
}
