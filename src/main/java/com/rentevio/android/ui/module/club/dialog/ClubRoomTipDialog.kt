/*
 * Collects a message type and message content in a centred dialog and hands both to
 * OnClickListener.ok as one ClubRoomTipParams. Two check boxes, each also checked by tapping its
 * row, uncheck each other, so at most one is checked at a time. OK checks that a type is chosen
 * and the trimmed content is not empty. If either is missing, it shows a toast and leaves the
 * dialog open. Cancel notifies the listener and closes. The keyboard is forced open for the
 * content field by a queued job and hidden again in dismiss.
 */
package com.rentevio.android.ui.module.club.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.ClubRoomTipParams
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.utils.ToastUtil
import java.io.Serializable

class ClubRoomTipDialog : BaseDialog {
    companion object {
        fun show(context: Context, listener: OnClickListener?) {
            val dialog = ClubRoomTipDialog(context)
            dialog.onClickListener = listener
            dialog.show()
        }
    }

    var onClickListener: OnClickListener? = null
    
    override var layoutId = R.layout.dialog_club_room_tip

    constructor(context: Context) : super(context)

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override fun initialize() {
        // allow the soft keyboard to show for the input field
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        // swallow clicks on the dialog area
        findViewById<LinearLayout>(R.id.layout_dialog)?.setOnClickListener {}

        findViewById<LinearLayout>(R.id.layout_content)?.radius(12)

        // the two check boxes act as a radio group
        findViewById<LinearLayout>(R.id.layout_warning)?.click {
            // A row tap only ever checks its box and never unchecks it, so tapping a selected row
            // again keeps it selected.
            findViewById<CheckBox>(R.id.checkbox_warning)?.isChecked = true
        }
        // Checking warning sets normal to false. That fires normal's listener with false, which
        // does nothing, so the two listeners cannot call each other in a loop.
        findViewById<CheckBox>(R.id.checkbox_warning)?.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) findViewById<CheckBox>(R.id.checkbox_normal)?.isChecked = false
        }

        findViewById<LinearLayout>(R.id.layout_normal)?.click {
            findViewById<CheckBox>(R.id.checkbox_normal)?.isChecked = true
        }
        // Mirror of the warning listener: checking normal unchecks warning.
        findViewById<CheckBox>(R.id.checkbox_normal)?.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) findViewById<CheckBox>(R.id.checkbox_warning)?.isChecked = false
        }

        findViewById<TextView>(R.id.btn_cancel)?.click {
            onClickListener?.cancel()
            dismiss()
        }
        findViewById<TextView>(R.id.btn_ok)?.click {
            // Warning is tested first. If neither box is checked, type is the empty string.
            val type = if(findViewById<CheckBox>(R.id.checkbox_warning)?.isChecked == true) "warning"
            else if (findViewById<CheckBox>(R.id.checkbox_normal)?.isChecked == true) "normal"
            else ""
            // Returning from the click lambda skips dismiss, so the dialog stays open for the user
            // to correct the input.
            if(type.isEmpty()) {
                ToastUtil.toast("选择消息类型")
                return@click
            }
            // This local context holds the trimmed text and hides the dialog's Context inside this
            // lambda. Input made only of spaces therefore counts as empty.
            val context = findViewById<EditText>(R.id.et_context)?.textTrim() ?: ""
            if(context.isEmpty()) {
                ToastUtil.toast("输入消息内容")
                return@click
            }
            // With no listener, the input is dropped but the dialog still closes.
            onClickListener?.let {
                it.ok(ClubRoomTipParams().also { param ->
                    param.type = type
                    param.context = context
                })
            }
            dismiss()
        }

        // Forces the keyboard open for the content field from a job queued with addJob(200).
        addJob(200) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.et_context), InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * Focus is cleared and the keyboard hidden with the content field's window token before the
     * base dismiss runs.
     */
    override fun dismiss() {
        findViewById<EditText>(R.id.et_context)?.let {
            it.clearFocus()
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        super.dismiss()
    }

    /**
     * Serializable callback: cancel does nothing by default, and ok receives the checked type and
     * content.
     */
    abstract class OnClickListener : Serializable {
        open fun cancel() {}
        abstract fun ok(params: ClubRoomTipParams)
    }
}
