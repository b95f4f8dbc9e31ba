/*
 * A success callback for a report that ignores the response and shows a fixed toast.
 */
package com.rentevio.android.ui.module.club.activity

internal class ReportSuccessCallback(private val activity: ClubRoomActivity) : (Any?) -> Unit {
  override fun invoke(data: Any?) {
    activity.toast("举报成功")
  }
}
