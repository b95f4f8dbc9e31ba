/*
 * Shows a centered guide dialog with an image loaded through Glide, a create button and a cancel
 * button. Create calls onItemListener's ok() and then dismisses. Cancel only dismisses, so the
 * caller gets no callback for it.
 */
package com.rentevio.android.ui.module.user.dialog

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import kotlinx.android.synthetic.main.dialog_guide_create_feed.*

class GuideCreateFeedDialog(context: Context) : BaseDialog(context) {
    override var layoutId: Int = R.layout.dialog_guide_create_feed

    var onItemListener: OnItemListener? = null

    interface OnItemListener {
        fun ok()
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override fun initialize() {
        // Outside taps and the back key cannot close the dialog, so only the two buttons end it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<ImageView>(R.id.image_guide_create_feed)?.radius(10)
        Glide.with(context).load(R.raw.image_guide_create_feed).into(image_guide_create_feed)
        findViewById<TextView>(R.id.btn_create)?.radius(22)
        findViewById<TextView>(R.id.btn_create)?.click {
            // If no listener was set before the tap, nothing is notified, but the dialog still
            // closes.
            onItemListener?.ok()
            dismiss()
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            dismiss()
        }
    }
}
