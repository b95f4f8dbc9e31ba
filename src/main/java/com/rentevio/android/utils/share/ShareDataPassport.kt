/*
 * Share payload carrying a user profile, null until the caller sets it.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.UserProfile

class ShareDataPassport : ShareData {
    // 用户普通信息
    var userProfile: UserProfile? = null
}
