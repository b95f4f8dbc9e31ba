/*
 * Picks the join path once the room token arrives. Roles that can talk first send a talking update
 * for the current user, then load the room and join. Other roles load the room and join directly.
 */
package com.rentevio.android.ui.module.club.activity

import com.rentevio.android.http.AppToken
import com.rentevio.android.http.request.gateway.ClubRoomTalkingParams
import com.rentevio.android.http.response.model.ClubRoomToken

internal class InitClubRoomTokenListener(private val activity: ClubRoomActivity) : (ClubRoomToken) -> Unit {
  override fun invoke(data: ClubRoomToken) {
    // This reads the token already stored on the activity, not the data argument.
    if (activity.clubRoomToken.isRoleCanTalk()) {
      activity.clubRoomTalking(ClubRoomTalkingParams().apply {
        id = activity.clubRoom.id
        talking = 2
        uid = AppToken.getInstance().uid
      }, InitClubRoomTalkingDone(activity))
    } else {
      activity.clubRoom(InitClubRoomJoinOnLoad(activity))
    }
  }
}
