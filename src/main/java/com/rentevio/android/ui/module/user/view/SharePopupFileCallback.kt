/*
 * Given a file path, passes userView.addJob the value 300 and a block that opens
 * SharePopupActivity from the view's context, with that path as the image and download enabled.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import com.rentevio.android.ui.activity.SharePopupActivity

private class SharePopupFileCallback(
    private val userView: UserView,
    private val view: View
) : (String) -> Unit {
    override fun invoke(filePath: String) {
        userView.addJob(300) {
            SharePopupActivity.newInstance(view.context, SharePopupActivity.Params().apply {
                image = filePath
                download = true
            })
        }
    }
}
