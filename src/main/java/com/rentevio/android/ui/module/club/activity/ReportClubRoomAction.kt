/*
 * Reports the current room. It logs a tracking event, then sends a report for the room id with
 * target type "4", and ReportSuccessCallback shows a toast on success.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.request.gateway.ReportParams
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

internal class ReportClubRoomAction(private val activity: ClubRoomActivity) : () -> Unit {
  override fun invoke() {
    GrowingIOTrackHelper.yuliao_report(activity.clubRoom)
    activity.reportPresenter.report(ReportParams().apply {
      target_id = activity.clubRoom.id
      target_type = "4"
    }, ReportSuccessCallback(activity))
  }
}
