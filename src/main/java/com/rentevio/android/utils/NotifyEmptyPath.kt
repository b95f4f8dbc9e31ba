/*
 * Invokes the callback with an empty string, meaning no path.
 */
package com.rentevio.android.utils

suspend fun notifyEmptyPath(callback: ((path: String) -> Unit)) {

    callback.invoke("")
}
