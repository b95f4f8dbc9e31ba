/*
 * Centered confirmation dialog that shows a nickname. show(nickname) opens it only for a non-empty
 * name, cancel closes it, and ok notifies the single registered listener before closing.
 */
package com.rentevio.android.utils.share

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.utils.ViewUtils

class ShareConfirmDialog(context: Context) : BaseDialog(context) {

    override var layoutId = R.layout.dialog_share_confirm

    private var onItemListener: OnItemListener? = null

    override fun initialize() {

        ViewUtils.clicks(findViewById<TextView>(R.id.btn_cancel)) {
            dismiss()
        }

        ViewUtils.clicks(findViewById<TextView>(R.id.btn_ok)) {
            onItemListener?.ok()
            dismiss()
        }

    }

    fun show(nickname: String?) {
        // A null or empty nickname leaves the dialog hidden. Otherwise it is shown and then filled
        // with the nickname passed through regexRN.
        if (nickname.isNullOrEmpty()) {
            return
        }
        show()
        findViewById<TextView>(R.id.tv_nickname)?.text = nickname.regexRN()
    }

    fun setOnItemListener(onItemListener: OnItemListener) {
        this.onItemListener = onItemListener
    }

    interface OnItemListener {
        fun ok()
    }

    override fun gravity(): Int = Gravity.CENTER
}
