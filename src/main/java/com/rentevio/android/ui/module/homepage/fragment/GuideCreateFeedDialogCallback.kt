/*
 * Clears the stored create-feed guide flag, then shows the create-feed guide dialog only when the
 * Boolean argument is false. The dialog's item listener sends the user on to feed creation.
 */
package com.rentevio.android.ui.module.homepage.fragment

import androidx.fragment.app.FragmentActivity
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.ui.module.user.dialog.GuideCreateFeedDialog

internal class GuideCreateFeedDialogCallback(
        private val activity: FragmentActivity
) : (Boolean) -> Unit {
    override fun invoke(network: Boolean) {
        // Runs before the check, so the guide flag is switched off even when true arrives and no
        // dialog is shown.
        DbHelper.setGuideCreateFeedDialog(false)
        if (network) {
            return
        }
        GuideCreateFeedDialog(context = activity).also { dialog ->
            dialog.onItemListener = GuideCreateFeedItemListener(activity = activity)
        }.show()
    }
}
