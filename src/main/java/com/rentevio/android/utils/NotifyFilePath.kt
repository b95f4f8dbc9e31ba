/*
 * Invokes the callback with the given path on the caller's dispatcher.
 */
package com.rentevio.android.utils

suspend fun notifyFilePath(callback: ((path: String) -> Unit), filePath: String) {

    callback.invoke(filePath)
}
