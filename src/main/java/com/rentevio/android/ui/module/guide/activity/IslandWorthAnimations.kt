/*
 * Runs the staggered slide-and-fade of a worth page's elements in the order of worthElementIds.
 * Each step restarts one element's ViewPropertyAnimator and then suspends for the stagger. The
 * functions must therefore be called from a coroutine on the main thread, and they return once the
 * last element has started, not when it has finished.
 */
package com.rentevio.android.ui.module.guide.activity

import android.content.Context
import android.view.View
import com.rentevio.android.R
import kotlinx.coroutines.delay

/**
 * Page transitions of IslandWorthActivity. The five elements of a worth page (see genWorthView)
 * slide sideways and fade, one after another, 60 ms apart.
 */
private val worthElementIds = intArrayOf(R.id.iv_logo, R.id.iv_worth, R.id.tv_title, R.id.tv_memo, R.id.tv_memo_1)

private const val WORTH_SLIDE_DP = 40
private const val WORTH_DURATION = 300L
private const val WORTH_STAGGER = 60L

/** Slides the elements in from [fromDp] (negative: from the left) while fading them to opaque. */
private suspend fun worthViewIn(view: View, context: Context, fromDp: Int) {
    // The dp distance becomes pixels through density: 40 dp at density 3 is 120 px.
    val offset = fromDp * context.resources.displayMetrics.density
    for (id in worthElementIds) {
        // An element missing from the page is skipped without waiting, so the stagger counts only
        // the elements that exist.
        val child = view.findViewById<View>(id) ?: continue
        // Cancelling first stops an animation still running on the element, so the new one starts
        // from its current alpha and position.
        child.animate().cancel()
        child.translationX = offset
        child.animate().alpha(1f).translationX(0f).setDuration(WORTH_DURATION).start()
        // With all five elements present, each call suspends for 5 × 60 = 300 ms. The last
        // element's animation runs on until 240 + 300 = 540 ms.
        delay(WORTH_STAGGER)
    }
}

/** Slides the elements out towards [toDp] (negative: to the left) while fading them out. */
private suspend fun worthViewOut(view: View, context: Context, toDp: Int) {
    val offset = toDp * context.resources.displayMetrics.density
    for (id in worthElementIds) {
        val child = view.findViewById<View>(id) ?: continue
        child.animate().cancel()
        child.animate().alpha(0f).translationX(offset).setDuration(WORTH_DURATION).start()
        delay(WORTH_STAGGER)
    }
}

/** The page enters from the left (going back). */
internal suspend fun worthViewInLeftAnimation(view: View, context: Context) = worthViewIn(view, context, -WORTH_SLIDE_DP)

/** The page enters from the right (going forward). */
internal suspend fun worthViewInRightAnimation(view: View, context: Context) = worthViewIn(view, context, WORTH_SLIDE_DP)

/** The page leaves to the left (going forward). */
internal suspend fun worthViewOutLeftAnimation(view: View, context: Context) = worthViewOut(view, context, -WORTH_SLIDE_DP)

/** The page leaves to the right (going back). */
internal suspend fun worthViewOutRightAnimation(view: View, context: Context) = worthViewOut(view, context, WORTH_SLIDE_DP)
