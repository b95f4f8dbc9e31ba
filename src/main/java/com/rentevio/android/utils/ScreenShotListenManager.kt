/*
 * Registers one ContentObserver for each media store images table; each change calls checkNewest.
 * checkNewest reads the newest row of that table and checks its time, its path keywords and the
 * last reported path before it calls the listener. Both observers share startTime, set by
 * startListen, and lastPath, and they all run on the main thread through handler.
 */
package com.rentevio.android.utils

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.blankj.utilcode.util.Utils
import java.util.Locale

/**
 * Notices screenshots: while listening, it watches the media store for new pictures and reports
 * one that was added in the last few seconds and whose path names it a screenshot.
 */
class ScreenShotListenManager private constructor() {

    interface OnScreenShotListener {
        fun onShot(imagePath: String)
    }

    private var listener: OnScreenShotListener? = null
    private var startTime = 0L
    private var lastPath = ""
    /**
     * Observers deliver onChange on this main-thread handler, so the query in checkNewest and the
     * listener also run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val observers = listOf(
        MediaStore.Images.Media.INTERNAL_CONTENT_URI,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    ).associateWith { uri ->
        object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                checkNewest(uri)
            }
        }
    }

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun startListen() {
        startTime = System.currentTimeMillis()
        val resolver = Utils.getApp().contentResolver
        // true also reports changes below each uri, such as to single image rows.
        observers.forEach { (uri, observer) -> resolver.registerContentObserver(uri, true, observer) }
    }

    /**
     * Unregisters only this instance's observers.
     */
    fun stopListen() {
        val resolver = Utils.getApp().contentResolver
        observers.values.forEach { resolver.unregisterContentObserver(it) }
    }

    private fun checkNewest(uri: Uri) {
        // Only the newest row by DATE_ADDED is read; with no cursor or no row, the check ends
        // here.
        val (path, addedMillis) = try {
            Utils.getApp().contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                if (cursor.moveToFirst()) (cursor.getString(0) ?: "") to cursor.getLong(1) * 1000 else null
            } ?: return
        } catch (e: Exception) {
            // Without read access to the media store there is nothing to see.
            LogUtils.e(e)
            return
        }
        // DATE_ADDED is in whole seconds, hence the second of slack before the start.
        if (addedMillis + 1000 < startTime || System.currentTimeMillis() - addedMillis > MAX_AGE) return
        // One new picture can cause several changes, seen by both observers, so a path already
        // reported is skipped.
        if (path.isEmpty() || path == lastPath || !isScreenshot(path)) return
        lastPath = path
        listener?.onShot(path)
    }

    private fun isScreenshot(path: String): Boolean {
        // Locale.ROOT lowercases the same way whatever the device language is.
        val lower = path.lowercase(Locale.ROOT)
        return KEYWORDS.any { lower.contains(it) }
    }

    companion object {
        /** A picture added longer ago than this (ms) is not a screenshot just taken. */
        private const val MAX_AGE = 10_000L

        private val KEYWORDS = listOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screencap", "截屏", "截图")

        fun newInstance(): ScreenShotListenManager = ScreenShotListenManager()
    }
}
