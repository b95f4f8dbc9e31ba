/*
 * Shows a bottom-anchored dialog holding a block of rules text that the caller supplies, closed
 * only through its close icon.
 */
package com.rentevio.android.ui.module.club.dialog

import android.app.Activity
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseDialog

class CreateClubRoomRulesDialog(val activity: Activity) : BaseDialog(activity) {

    override var layoutId: Int = R.layout.dialog_create_club_room_rules

    override fun initialize() {
        findViewById<ImageView>(R.id.btn_close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Replaces the rules text; if tv_content is not in the layout, the safe call leaves the dialog
     * unchanged.
     */
    fun setContent(content: String) {
        findViewById<TextView>(R.id.tv_content)?.text = content
    }

    override fun windowAnimations(): Int {
        return R.style.BottomPopupDialogAnimation
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
