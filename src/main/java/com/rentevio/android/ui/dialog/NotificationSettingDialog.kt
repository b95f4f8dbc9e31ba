/*
 * Centered dialog asking whether to allow notifications, which the user must answer with a button.
 * OK dismisses it and then calls NotificationManage.gotoOpenNotice with the dialog's context.
 * Cancel only dismisses. show() builds and displays it in one call.
 */
package com.rentevio.android.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.island.NotificationManage

/**
 * 是否允许通知弹窗
 */
class NotificationSettingDialog(context: Context) : BaseDialog(context) {


    override var layoutId: Int = R.layout.dialog_notification_setting

    override fun initialize() {
        // Back presses and outside taps are both disabled, so only the two buttons can close it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<TextView>(R.id.btn_ok)?.click {
            dismiss()
            NotificationManage.gotoOpenNotice(context)
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            dismiss()
        }
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    companion object {
        fun show(context: Context){
            NotificationSettingDialog(context).show()
        }
    }
}
