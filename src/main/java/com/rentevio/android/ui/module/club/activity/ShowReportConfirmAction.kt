package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.dialog.TipsDialog

/**
 * The dialog here only supplies a context; the report is sent only if OK is tapped.
 */
internal class ShowReportConfirmAction(private val dialog: MenuDialog, private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    // Only the content, cancel text, ok text and ok callback are given; the rest keep their defaults
    TipsDialog.showTipsDialog(dialog.context,
            "是否要举报这个房间？",
            cancel = "不了",
            ok = "好的",
            okCallback = ReportClubRoomAction(activity)
    )
  }
}
