/*
 * Shows a banner pinned to the top of the screen on a transparent, undimmed window, and the banner
 * dismisses itself 3000 ms after show. Callers chain setData(type, message) and then call show().
 * show() calls refreshUI, which maps the type to a background color, an icon and a text color.
 */
package com.rentevio.android.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.utils.ResourceUtils
import kotlinx.android.synthetic.main.dialog_top_notification.*

class TopAlert(context: Context) : AlertDialog(context) {

    // Any value other than TYPE_NONE, TYPE_ERROR or TYPE_SUCCESS is styled the same way as
    // TYPE_NORMAL.
    var type = TYPE_NONE
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_top_notification)
        window?.setWindowAnimations(R.style.TopAlertDialogAnimation)
    }

    // Returns this for chaining, and the new values reach the views only on the next show().
    fun setData(type: Int, message: String): TopAlert {
        this.type = type
        this.message = message
        return this
    }

    // For example, TYPE_ERROR gives the error background, the error icon and black text, while
    // TYPE_NONE gives the normal background, a hidden icon and white text.
    private fun refreshUI() {
        layout_top_alert?.setBackgroundColor(ResourceUtils.getColor(when (type) {
            TYPE_ERROR -> R.color.topNotificationError
            TYPE_SUCCESS -> R.color.topNotificationSuccess
            else -> R.color.topNotificationNormal
        }))
        iv_icon?.visibility = if (type == TYPE_NONE) View.GONE else View.VISIBLE
        iv_icon?.setImageResource(if (type == TYPE_ERROR) R.drawable.notification_error else R.drawable.notification_success)
        tv_message?.setTextColor(ResourceUtils.getColor(if (type == TYPE_NONE) R.color.white else R.color.black))
        tv_message?.text = message
    }

    override fun show() {
        super.show()
        // This runs after super.show(), which triggers onCreate and setContentView on the first
        // show, so the views exist by then.
        refreshUI()
        if (window == null) return
        val attributes = window?.attributes
        attributes?.gravity = Gravity.TOP
        window?.attributes = attributes
        window?.setBackgroundDrawable(ColorDrawable(ResourceUtils.getColor(R.color.transparent)))
        window?.setDimAmount(0.0f)
        // The timer is posted on the banner view, so if layout_top_alert is null the alert never
        // dismisses itself.
        layout_top_alert?.postDelayed({
            dismiss()
        }, 3000)
    }

    companion object {
        val TYPE_NONE = 0
        val TYPE_NORMAL = 1
        val TYPE_ERROR = 2
        val TYPE_SUCCESS = 3
    }
}
