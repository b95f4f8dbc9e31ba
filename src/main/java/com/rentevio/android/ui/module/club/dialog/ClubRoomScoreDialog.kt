/*
 * Lets the user enter an extra score for a club room in a centred dialog and reports it through
 * OnClickListener. The companion show sets the listener and shows the dialog, then calls
 * setClubRoom, which asks ClubRoomPresenter for the room by id and writes its current score into
 * the label. The OK button parses the field and passes the number to ok, and the cancel button
 * calls cancel. Both buttons then dismiss, and dismiss hides the keyboard before closing.
 */
package com.rentevio.android.ui.module.club.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.base.BaseDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.ClubRoomPresenter
import java.io.Serializable
import kotlin.math.abs

class ClubRoomScoreDialog : BaseDialog {
    companion object {
        fun show(context: Context, clubRoom: ClubRoom, listener: OnClickListener?) {
            val dialog = ClubRoomScoreDialog(context)
            dialog.onClickListener = listener
            dialog.show()
            dialog.setClubRoom(clubRoom)
        }
    }

    var onClickListener: OnClickListener? = null

    private val clubRoomPresenter = ClubRoomPresenter()

    override var layoutId = R.layout.dialog_club_room_score

    constructor(context: Context) : super(context)

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override fun initialize() {
        // allow the soft keyboard to show for the input field
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        addPresenters(clubRoomPresenter)

        // swallow clicks on the dialog area
        findViewById<LinearLayout>(R.id.layout_dialog)?.setOnClickListener {}

        findViewById<LinearLayout>(R.id.layout_content)?.radius(12)

        findViewById<TextView>(R.id.btn_cancel)?.click {
            onClickListener?.cancel()
            dismiss()
        }
        findViewById<TextView>(R.id.btn_ok)?.click {
            onClickListener?.let {
                // The field is read only when a listener is set. A blank, non-numeric or
                // out-of-Int-range entry gives 0, so " 15 " gives 15, "-3" gives -3 and "abc"
                // gives 0.
                val score = findViewById<EditText>(R.id.et_ext_score)?.textTrim()?.toIntOrNull() ?: 0
                it.ok(score)
            }
            dismiss()
        }

        // Forces the keyboard open for the score field from a job queued with addJob(200).
        addJob(200) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.et_ext_score), InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * Focus is cleared and the keyboard hidden with the field's window token before the base
     * dismiss runs.
     */
    override fun dismiss() {
        findViewById<EditText>(R.id.et_ext_score)?.let {
            it.clearFocus()
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        super.dismiss()
    }

    fun setClubRoom(clubRoom: ClubRoom) {
        // If the call succeeds with a null room, or fails, the label falls back to the clubRoom
        // passed in, so it is filled in every case.
        clubRoomPresenter.clubRoom(clubRoom.id, { room ->
            refreshUI(room ?: clubRoom)
        }, {
            refreshUI(clubRoom)
        })
    }

    private fun refreshUI(clubRoom: ClubRoom) {
        val score = clubRoom.score
        val extScore = clubRoom.ext_score
        // A positive ext_score is shown as " + n" and a negative one as " - |n|", and zero adds
        // nothing. For example, score 100 with ext_score -5 gives "100 - 5", not "100 + -5".
        val text = "当前分：$score${if (extScore > 0) " + $extScore" else if (extScore < 0) " - ${abs(extScore)}" else ""}"
        findViewById<TextView>(R.id.tv_text)?.text = text
    }

    /**
     * Serializable callback: cancel does nothing by default, and ok receives the parsed score.
     */
    abstract class OnClickListener : Serializable {
        open fun cancel() {}
        abstract fun ok(ext_score: Int)
    }
}
