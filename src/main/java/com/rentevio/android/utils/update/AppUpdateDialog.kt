/*
 * Update prompt dialog whose texts and cancel visibility are kept in fields and pushed into the
 * views by refresh(). Setters called before initialize() only store their values, because created
 * is still false. initialize() wires the two buttons, sets created and applies everything stored
 * so far.
 */
package com.rentevio.android.utils.update

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click

/**
 * Tells of a new version (title, description, button text from the upgrade check) and offers to
 * update; the cancel button is there only when the update may wait. The texts can be set before
 * or after show().
 */
class AppUpdateDialog(context: Context) : BaseDialog(context) {

    override var layoutId: Int = R.layout.dialog_app_update

    private var title: CharSequence? = null
    private var desc: CharSequence? = null
    private var btnUpdateText: CharSequence? = null
    private var btnCancelVisible = true
    private var updateCallback: () -> Unit = {}
    private var created = false

    override fun gravity() = Gravity.CENTER

    override fun initialize() {
        // The dialog is dismissed first, and then updateCallback runs; by default the callback
        // does nothing.
        findViewById<TextView>(R.id.btn_update)?.click {
            dismiss()
            updateCallback()
        }
        findViewById<TextView>(R.id.btn_update_cancel)?.click {
            dismiss()
        }
        created = true
        refresh()
    }

    private fun refresh() {
        if (!created) return
        // An empty title or button text keeps the layout's own text. The description is always
        // overwritten, even with null.
        if (!title.isNullOrEmpty()) findViewById<TextView>(R.id.tv_update_title)?.text = title
        findViewById<TextView>(R.id.tv_update_desc)?.text = desc
        if (!btnUpdateText.isNullOrEmpty()) findViewById<TextView>(R.id.btn_update)?.text = btnUpdateText
        findViewById<TextView>(R.id.btn_update_cancel)?.visibility =
            if (btnCancelVisible) View.VISIBLE else View.GONE
    }

    fun setUpdateCallback(callback: () -> Unit) {
        updateCallback = callback
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
        refresh()
    }

    fun setDesc(desc: CharSequence?) {
        this.desc = desc
        refresh()
    }

    fun setBtnUpdateText(text: CharSequence?) {
        btnUpdateText = text
        refresh()
    }

    fun setBtnCancelVisibility(visible: Boolean) {
        btnCancelVisible = visible
        refresh()
    }
}
