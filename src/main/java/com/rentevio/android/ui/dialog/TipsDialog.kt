/*
 * Builds a centered confirmation dialog with a text body and up to two buttons, where a button
 * click runs the matching listener callback and then dismisses the dialog. The showTipsDialog
 * factory creates the dialog and wraps the two lambdas in an OnClickListener. It then calls show()
 * and only after that sets the body text and the button labels and colors. Each setter uses safe
 * calls on its views, so a call that finds a view missing does nothing.
 */
package com.rentevio.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.utils.ResourceUtils
import kotlinx.android.synthetic.main.dialog_tips.*
import java.io.Serializable

class TipsDialog private constructor(context: Context) : BaseDialog(context) {

    override var layoutId: Int = R.layout.dialog_tips

    override fun initialize() {
        // Swallows clicks on the dialog area
        layout_dialog?.setOnClickListener { }
        layout_content?.radius(12)
        // The listener is read when the click happens, not when it is bound, so assigning
        // onClickListener after initialize still takes effect. With a null listener a click only
        // dismisses.
        btn_cancel?.click {
            onClickListener?.cancel()
            dismiss()
        }
        btn_ok?.click {
            onClickListener?.ok()
            dismiss()
        }
    }

    override fun gravity(): Int = Gravity.CENTER

    fun setContent(text: String?) {
        tv_text?.text = text
    }

    /**
     * A textColor of 0 keeps the button's current color. A null or empty text hides the cancel
     * button and the view_split divider together, so cancel = "" leaves only the ok button.
     */
    fun setCancelText(text: String?, textColor: Int = 0) {
        btn_cancel?.text = text
        if (textColor != 0) {
            btn_cancel?.setTextColor(textColor)
        }
        btn_cancel?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        view_split?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A textColor of 0 keeps the current color, and a null or empty text hides the ok button.
     */
    fun setOkText(text: String?, textColor: Int = 0) {
        btn_ok?.text = text
        if (textColor != 0) {
            btn_ok?.setTextColor(textColor)
        }
        btn_ok?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    var onClickListener: OnClickListener? = null

    companion object {

        fun showTipsDialog(
            context: Context, content: String,
            cancelable: Boolean = true,
            cancel: String = "取消",
            cancelColor: Int = ResourceUtils.getColor(R.color.white_70),
            cancelCallback: () -> Unit = {},
            ok: String = "确定",
            okColor: Int = ResourceUtils.getColor(R.color.white_85),
            okCallback: () -> Unit
        ): TipsDialog {
            val dialog = TipsDialog(context)
            dialog.setCancelable(cancelable)
            // One flag controls both back-key cancellation and outside-touch cancellation.
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.onClickListener = object : OnClickListener() {
                override fun cancel() {
                    cancelCallback.invoke()
                }

                override fun ok() {
                    okCallback.invoke()
                }
            }
            // The dialog is shown before the text setters run.
            dialog.show()
            dialog.setContent(content)
            dialog.setCancelText(cancel, cancelColor)
            dialog.setOkText(ok, okColor)
            return dialog
        }
    }

    /**
     * cancel defaults to a no-op, so subclasses only have to implement ok.
     */
    abstract class OnClickListener : Serializable {
        open fun cancel() {}
        abstract fun ok()
    }
}
