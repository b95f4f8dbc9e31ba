/*
 * Share payload carrying a club room, null until the caller sets it.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.ClubRoom

class ShareDataClubRoom : ShareData {
    // 俱乐部房间
    var clubRoom: ClubRoom? = null
}
