package com.rentevio.android.nim.uikit.api.model.recent

import com.netease.nimlib.sdk.msg.model.RecentContact

/** How the recent contacts list describes a session's latest message. */
abstract class RecentCustomization {
    /** The digest shown for the recent contact; isHasDraft asks to show a saved draft first. */
    abstract fun getDefaultDigest(recent: RecentContact, isHasDraft: Boolean): String
}
