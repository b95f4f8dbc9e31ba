/*
 * Wraps userView.hideGuideFollow() as a suspend block taking a CoroutineScope, and never uses the
 * scope argument.
 */
package com.rentevio.android.ui.module.user.view

import kotlinx.coroutines.CoroutineScope

private class HideGuideFollowBlock(private val userView: UserView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        userView.hideGuideFollow()
    }
}
