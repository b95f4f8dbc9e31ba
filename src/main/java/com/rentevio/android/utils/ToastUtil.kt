/*
 * Shows brief on-screen messages in a custom dark, rounded text view. Each public entry point gets
 * its text, looking it up through ResourceUtils when given a string ID, and passes it to
 * showToast. showToast drops null or empty text and moves the work onto the main thread. realToast
 * then cancels the toast held in the shared toast field before it builds and shows a new one, so a
 * new message replaces the old one instead of waiting behind it.
 */
package com.rentevio.android.utils

import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.rentevio.android.R
import com.rentevio.android.ui.application.IslandApplication

object ToastUtil {
    /**
     * Holds the most recently shown toast so the next call can cancel it; it is only read and
     * written inside realToast, which runs on the main thread.
     */
    private var toast: Toast? = null

    fun errorToast(message: String?, code: Int) {
        // errors with code -101 are not shown
        if (code == -101) return

        showToast(message, Toast.LENGTH_SHORT)
    }

    fun toast(text: String?) {
        showToast(text, Toast.LENGTH_SHORT)
    }

    fun toast(stringId: Int, time: Int) {
        showToast(ResourceUtils.getString(stringId), time)
    }

    fun toast(stringId: Int) {
        showToast(ResourceUtils.getString(stringId), Toast.LENGTH_SHORT)
    }

    fun toastLong(text: String) {
        showToast(text, Toast.LENGTH_LONG)
    }

    fun toastLong(stringId: Int) {
        showToast(ResourceUtils.getString(stringId), Toast.LENGTH_LONG)
    }

    private fun showToast(content: String?, length: Int) {
        if (content.isNullOrEmpty()) return

        // Runs directly when already on the main thread; from any other thread the work is posted
        // to the main looper, since the view must be built there.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            realToast(content, length)
        } else {
            Handler(Looper.getMainLooper()).post {
                realToast(content, length)
            }
        }
    }

    private fun showToast(id: Int, length: Int) {
        val str = ResourceUtils.getString(id)
        showToast(str, length)
    }

    private fun realToast(content: String?, length: Int) {
        if (content.isNullOrEmpty()) return

        toast?.cancel()
        toast = Toast(IslandApplication.instance.applicationContext).apply {
            view = TextView(IslandApplication.instance).apply {
                setBackgroundResource(R.drawable.solid_black_radius_8)
                setPadding(
                    ScreenUtils.dpToPx(16),
                    ScreenUtils.dpToPx(12.5f),
                    ScreenUtils.dpToPx(16),
                    ScreenUtils.dpToPx(12.5f)
                )
                text = content
                setTextColor(ResourceUtils.getColor(R.color.white_70))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                gravity = Gravity.CENTER
            }
            duration = length
            show()
        }
    }
}
