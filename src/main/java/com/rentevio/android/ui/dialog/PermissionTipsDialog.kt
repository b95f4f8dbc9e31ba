/*
 * Centered tips dialog with a message and OK/Cancel buttons. The private constructor means it is
 * built only through showDialog. showDialog sets cancelability, wraps the two lambdas in an
 * OnClickListener, shows the dialog, then sets its text. Each button calls the listener before
 * dismissing.
 */
package com.rentevio.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius

import java.io.Serializable

class PermissionTipsDialog private constructor(context: Context) : BaseDialog(context) {

    var onClickListener: OnClickListener? = null

    override var layoutId: Int = R.layout.permission_dialog_tips

    override fun initialize() {
        findViewById<LinearLayout>(R.id.layout_dialog)?.setOnClickListener {
            // 空实现，是为了不关闭弹窗
        }
        findViewById<LinearLayout>(R.id.layout_content)?.radius(12)
        // A tap anywhere on the content panel is forwarded to btn_ok, so it runs the ok callback
        // and dismisses just like the OK button.
        findViewById<LinearLayout>(R.id.layout_content)?.click {
            findViewById<TextView>(R.id.btn_ok)?.performClick()
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            // With no listener set, the button only dismisses.
            onClickListener?.cancel()
            dismiss()
        }
        findViewById<TextView>(R.id.btn_ok)?.click {
            onClickListener?.ok()
            dismiss()
        }
    }

    /**
     * Subclasses must implement ok. cancel is optional and does nothing by default.
     */
    abstract class OnClickListener : Serializable {
        open fun cancel() {
        }

        abstract fun ok()
    }

    override fun gravity(): Int = Gravity.CENTER

    fun setContent(text: String?) {
        findViewById<TextView>(R.id.tv_text)?.text = text
    }

    companion object {

        fun showDialog(
            context: Context,
            content: String,
            cancelable: Boolean = true,
            cancelCallback: () -> Unit = {},
            okCallback: () -> Unit
        ): PermissionTipsDialog {
            val dialog = PermissionTipsDialog(context)
            dialog.setCancelable(cancelable)
            // One flag drives both back-press and outside-tap cancelling, so cancelable = false
            // blocks both.
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.onClickListener = object : OnClickListener() {
                override fun ok() {
                    okCallback()
                }

                override fun cancel() {
                    cancelCallback()
                }
            }
            dialog.show()
            // setContent runs after show(), so tv_text is looked up in the dialog already on
            // screen.
            dialog.setContent(content)
            // The shown dialog is returned so the caller can dismiss it later.
            return dialog
        }
    }
}
