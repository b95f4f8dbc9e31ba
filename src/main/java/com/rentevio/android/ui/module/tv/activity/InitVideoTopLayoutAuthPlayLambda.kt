/*
 * Wraps the activity's initAuthPlay call as a no-argument function object.
 */
package com.rentevio.android.ui.module.tv.activity

private class InitVideoTopLayoutAuthPlayLambda(private val activity: TVPlayActivity) :
        () -> Unit {
    override fun invoke() {
        activity.initAuthPlay()
    }
}
