/*
 * Single shared handler for comment deletion that ignores any value it receives.
 */
package com.rentevio.android.ui.module.tv.activity

internal object DeleteCommentCallback : ((Any?) -> Unit) {
    override fun invoke(it: Any?) {
    }
}
