/*
 * Opens the find-friends page from the fragment's activity.
 */
package com.rentevio.android.ui.module.homepage.fragment

import com.rentevio.android.ui.activity.RouterActivity

/**
 * Opens FindFriends page.
 */
internal class OpenFindFriendsAction(private val fragment: HomePageFragment) : () -> Unit {
    override fun invoke() {
        // Does nothing when the fragment has no activity attached.
        val activity = fragment.activity ?: return
        RouterActivity.toFindFriends(activity)
    }

}
