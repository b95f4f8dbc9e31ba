/*
 * Hides the follow guide by calling the activity's hideGuideFollow on each invoke.
 */
package com.rentevio.android.ui.module.island.activity

internal class GuideFollowStep(private val activity: IslandActivity) {
    operator fun invoke() {
        activity.hideGuideFollow()
    }
}
