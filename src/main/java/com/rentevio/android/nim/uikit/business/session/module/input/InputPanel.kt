package com.rentevio.android.nim.uikit.business.session.module.input

import android.view.View
import android.widget.EditText
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.rentevio.android.R
import com.rentevio.android.nim.uikit.business.session.actions.BaseAction
import com.rentevio.android.nim.uikit.business.session.module.Container
import com.rentevio.android.nim.uikit.common.ui.widget.InputPanelMorePopupWindow

/**
 * The chat's input bar: a text field whose text the send button sends as a text message, and a
 * "more" button opening the actions (camera, gallery, background, in that order).
 */
class InputPanel(private val container: Container, view: View, private val actions: List<BaseAction>) {

    private val bar: View = view.findViewById(R.id.nim_input_bar)
    private val editText: EditText = view.findViewById(R.id.nim_input_edit)
    private val moreButton: View = view.findViewById(R.id.nim_input_more)
    private var morePopup: InputPanelMorePopupWindow? = null

    init {
        view.findViewById<View>(R.id.nim_input_send).setOnClickListener { sendText() }
        moreButton.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
        moreButton.setOnClickListener { showMore() }
    }

    /** The text typed and not sent yet. */
    var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
            editText.setSelection(value.length)
        }

    /** The bar is drawn solid while the keyboard shows, and see-through otherwise. */
    fun setMessageInputBarBackground(keyboardVisible: Boolean) {
        bar.setBackgroundResource(if (keyboardVisible) R.color._1A1A1A else R.color.transparent)
    }

    /** Closes the actions menu; false if it was not open. */
    fun collapse(): Boolean {
        val popup = morePopup
        if (popup != null && popup.isShowing) {
            popup.dismiss()
            return true
        }
        return false
    }

    private fun sendText() {
        val text = editText.text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        val message = MessageBuilder.createTextMessage(container.account, container.sessionType, text)
        message.remoteExtension = hashMapOf<String, Any>(MESSAGE_TYPE to TEXT_MESSAGE_TYPE)
        if (container.proxy.sendMessage(message)) {
            editText.setText("")
        }
    }

    private fun showMore() {
        val popup = morePopup ?: InputPanelMorePopupWindow(moreButton.context).also {
            it.setOnItemClickListener(object : InputPanelMorePopupWindow.OnItemClickListener {
                override fun camera() {
                    actions.getOrNull(0)?.onClick()
                }

                override fun gallery() {
                    actions.getOrNull(1)?.onClick()
                }

                override fun background() {
                    actions.getOrNull(2)?.onClick()
                }
            })
            morePopup = it
        }
        popup.showUp2(moreButton)
    }

    private companion object {
        /** The remote extension key the app reads a message's kind from; 0 is plain text. */
        const val MESSAGE_TYPE = "messageType"
        const val TEXT_MESSAGE_TYPE = 0
    }
}
