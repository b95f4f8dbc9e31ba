/*
 * Wires the chat's input views to the session through the Container. Every send, typed text or
 * picked sticker, goes through container.proxy.sendMessage, and the menu items call actions by
 * position. The sticker picker and the menu popup open from their buttons and close through
 * collapse, which the fragment uses for back presses. The fragment reads and writes the draft
 * through text.
 */
package com.rentevio.android.nim.uikit.business.session.module.input

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.nim.emoji.PassportEmoticonActivity
import com.rentevio.android.nim.emoji.widget.EmoticonPickerView
import com.rentevio.android.nim.emoji.widget.IEmoticonPickListener
import com.rentevio.android.nim.message.MessageGender
import com.rentevio.android.nim.message.model.EmoticonContent
import com.rentevio.android.nim.uikit.business.session.actions.BaseAction
import com.rentevio.android.nim.uikit.business.session.module.Container
import com.rentevio.android.nim.uikit.common.ui.widget.InputPanelMorePopupWindow

/**
 * The chat's input bar: a text field whose text the send button sends as a text message, a
 * "more" button opening the actions (camera, gallery, background, in that order), and a sticker
 * button showing or hiding the picker of emoji and the user's stickers; a picked sticker is sent
 * at once.
 */
class InputPanel(private val container: Container, view: View, private val actions: List<BaseAction>) :
    IEmoticonPickListener {

    private val bar: View = view.findViewById(R.id.nim_input_bar)
    private val editText: EditText = view.findViewById(R.id.nim_input_edit)
    private val moreButton: View = view.findViewById(R.id.nim_input_more)
    private val emoticonPicker: EmoticonPickerView = view.findViewById(R.id.emoticon_picker_view)
    private var morePopup: InputPanelMorePopupWindow? = null

    init {
        view.findViewById<View>(R.id.nim_input_send).setOnClickListener { sendText() }
        // With no actions the more button is hidden, since every menu item would find nothing.
        moreButton.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
        moreButton.setOnClickListener { showMore() }
        view.findViewById<View>(R.id.nim_input_emoticon).setOnClickListener { toggleEmoticonPicker() }
    }

    /** The text typed and not sent yet. */
    var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
            // Moves the cursor to the end of the new text, such as a restored draft.
            editText.setSelection(value.length)
        }

    /** The bar is drawn solid while the keyboard shows, and see-through otherwise. */
    fun setMessageInputBarBackground(keyboardVisible: Boolean) {
        bar.setBackgroundResource(if (keyboardVisible) R.color._1A1A1A else R.color.transparent)
    }

    /** Closes the sticker picker or the actions menu; false if neither was open. */
    fun collapse(): Boolean {
        // The picker is checked first and only one thing closes per call, so with both open two
        // back presses are needed.
        if (emoticonPicker.visibility == View.VISIBLE) {
            emoticonPicker.visibility = View.GONE
            return true
        }
        val popup = morePopup
        if (popup != null && popup.isShowing) {
            popup.dismiss()
            return true
        }
        return false
    }

    private fun sendText() {
        // Surrounding whitespace is dropped before sending, and text that is only whitespace sends
        // nothing.
        val text = editText.text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        val message = MessageBuilder.createTextMessage(container.account, container.sessionType, text)
        // Marks the message as plain text through the same messageType key the fragment reads when
        // picking backgrounds.
        message.remoteExtension = hashMapOf<String, Any>(MESSAGE_TYPE to TEXT_MESSAGE_TYPE)
        // The field is cleared only when the proxy accepted the message, so refused text stays for
        // the user.
        if (container.proxy.sendMessage(message)) {
            editText.setText("")
        }
    }

    /** The picker builds its pages on the first show; the keyboard goes while it shows. */
    private fun toggleEmoticonPicker() {
        if (emoticonPicker.visibility == View.VISIBLE) {
            emoticonPicker.visibility = View.GONE
            return
        }
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
        // show is called on every opening, with this panel as the pick listener.
        emoticonPicker.show(this)
        emoticonPicker.visibility = View.VISIBLE
    }

    override fun onEmojiPick(key: String) {
        // selectionStart is -1 when the field has no cursor; clamping to 0 then inserts the emoji
        // at the start.
        editText.text.insert(editText.selectionStart.coerceAtLeast(0), key)
    }

    /** Sends the sticker as the app's sticker message, which the sticker cell shows. */
    override fun onEmoticonPick(emoticon: UserEmoticon) {
        // The sender's uid comes from AppToken; the rest copies the sticker's fields into the
        // message content.
        val content = EmoticonContent(
            AppToken.getInstance().uid, emoticon.emoticon, emoticon.digest, emoticon.imageDigest,
            emoticon.format, emoticon.width, emoticon.height, emoticon.color, emoticon.size
        )
        // The send result is ignored here; a refused sticker is simply not sent.
        container.proxy.sendMessage(
            MessageGender.createCustomMessage4Emoticon(container.account, container.sessionType, content)
        )
    }

    /** The picker's add cell opens the user's stickers, where pictures are added. */
    override fun onEmoticonAdd() {
        PassportEmoticonActivity.newInstance(container.activity)
    }

    private fun showMore() {
        // The popup is built on the first tap and reused; its items call actions 0, 1 and 2, and
        // an item whose action is missing does nothing.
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
