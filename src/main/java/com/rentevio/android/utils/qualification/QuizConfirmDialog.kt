/*
 * Centered confirmation dialog built from its layout resource. Cancel only closes it, ok notifies
 * the single registered listener and then closes it, and help opens a community page without
 * closing it. If no listener is set before ok is pressed, ok just closes the dialog.
 */
package com.rentevio.android.utils.qualification

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius

class QuizConfirmDialog(context: Context) : BaseDialog(context) {
    override var layoutId = R.layout.dialog_quiz_confirm
    private var onItemListener: OnItemListener? = null

    override fun initialize() {

        findViewById<TextView>(R.id.btn_cancel)?.click {
            dismiss()
        }

        findViewById<TextView>(R.id.btn_ok)?.radius(24)
        findViewById<TextView>(R.id.btn_ok)?.click {
            // The listener runs before dismiss(), so a dismiss listener set by the caller sees the
            // ok handling already done.
            onItemListener?.ok()
            dismiss()
        }

        findViewById<TextView>(R.id.btn_help)?.radius(16)
        findViewById<TextView>(R.id.btn_help)?.click {
            BrowserActivity.newInstanceCommunity(context)
        }

    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnItemListener(onItemListener: OnItemListener) {
        this.onItemListener = onItemListener
    }

    interface OnItemListener {
        fun ok()
    }

    override fun gravity(): Int = Gravity.CENTER
}
