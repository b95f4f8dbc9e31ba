/*
 * A singleton no-argument function object; invoking it runs no statements.
 */
package com.rentevio.android.ui.module.tv.activity

private object VideoErrorRetryLambda : () -> Unit {
    override fun invoke() {
    }
}
