/*
 * Shows a centered tips dialog with a rounded guide image loaded by Glide and with OK and cancel
 * buttons. Callers fill it with one of two text sets, and only OK reports back, through
 * OnItemListener.
 */
package com.rentevio.android.ui.module.club.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius

class ClubNoticeSubscribeTipsDialog(context: Context) : BaseDialog(context) {
    var onItemListener: OnItemListener? = null

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override var layoutId: Int = R.layout.dialog_club_notice_subscribe_tips

    override fun initialize() {
        // The dialog can only be closed with its buttons, not with back or by touching outside.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<ImageView>(R.id.image_guide_create_feed)?.radius(10)
        Glide.with(context).load(R.raw.image_club_notice_subscribe_tips).into(findViewById<ImageView>(R.id.image_guide_create_feed))
        findViewById<TextView>(R.id.btn_ok)?.radius(22)
        // OK closes the dialog first and then notifies the listener, if one is set. Cancel only
        // closes it.
        findViewById<TextView>(R.id.btn_ok)?.click {
            dismiss()
            onItemListener?.ok()
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            dismiss()
        }
    }

    /**
     * Both setters use safe calls, so they change nothing until the layout's views exist. This one
     * hides the description and the cancel button, leaving OK alone.
     */
    fun setGeneralTips() {
        findViewById<TextView>(R.id.tv_title)?.text = "已收录至“我的通告”\n我们会在开聊后提醒你"
        findViewById<TextView>(R.id.tv_desc)?.text = ""
        findViewById<TextView>(R.id.tv_desc)?.visibility = View.GONE
        findViewById<TextView>(R.id.btn_ok)?.text = "好的"
        findViewById<TextView>(R.id.btn_cancel)?.visibility = View.GONE
    }

    /**
     * Sets text on the title, the description and both buttons, but changes no visibility.
     */
    fun setNotificationTips() {
        findViewById<TextView>(R.id.tv_title)?.text = "已收录至“我的通告”"
        findViewById<TextView>(R.id.tv_desc)?.text = "开启推送提醒，不错过精彩开场"
        findViewById<TextView>(R.id.btn_ok)?.text = "开启通知"
        findViewById<TextView>(R.id.btn_cancel)?.text = "下次再说"
    }

    interface OnItemListener {
        fun ok()
    }
}
