/*
 * Tracks @-mentions inside an EditText by acting as its TextWatcher: the edit position and lengths
 * captured in the before and on callbacks are passed, in afterTextChanged, to AtUserProfileModel
 * so stored mention positions shift with the text. A lone typed "@" opens UserSearchByAtActivity
 * tagged with timeFlag, and the chosen profile returns as an EventBus event that is inserted at
 * curPos. Deleting one character at a mention's end removes the whole mention.
 * AtTextChangeListener performs the actual text edits and repaints mentions as ClickableSpans,
 * while ignoreTextChange suppresses the watcher's own handling during those edits. onCreate must
 * run first to register on EventBus and start caret polling, and onDestroy reverses both.
 */
package com.rentevio.android.ui.module.user.utils.ait

import com.rentevio.android.http.response.model.RealUser
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.rentevio.android.R
import com.rentevio.android.http.response.model.AtUser
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.module.user.activity.UserSearchByAtActivity
import com.rentevio.android.utils.ResourceUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * isFeed and isComment are only forwarded to the search screen's Params.
 */
class AtManager(
        val context: Context,
        val isFeed: Boolean = false,
        val isComment: Boolean = false
) : TextWatcher {

    /**
     * Tag built from the creation time in milliseconds; the search screen carries it back so
     * eventReceive can drop results meant for another AtManager.
     */
    val timeFlag: String = "timeFlag_${System.currentTimeMillis()}"
    /**
     * Delayed main-thread tasks from addJob, kept so onDestroy can cancel those still pending.
     */
    private val jobs = ArrayList<Job>()
    private val aitUserProfileModel = AtUserProfileModel()
    private var selectionJob: Job? = null
    /**
     * Where the next picked mention is inserted; written by afterTextChanged and by the
     * caret-polling loop in onCreate.
     */
    var curPos = 0
    /**
     * Values from onTextChanged are stored here because afterTextChanged receives only the
     * Editable.
     */
    private var editTextStart = 0
    private var editTextCount = 0
    private var editTextBefore = 0
    private var delete = false
    var listener: AtTextChangeListener? = null

    /** The whole text of the listener's input, mentions included. */
    val fullText: String
        get() = listener?.editText()?.text?.toString() ?: ""
    /**
     * Set around every edit the listener makes so the watcher callbacks it triggers skip model
     * updates; curPos is still updated.
     */
    var ignoreTextChange = false

    fun onCreate() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Polls the caret position and remembers it unless it lies inside a mention
        selectionJob = GlobalScope.launch {
            if (!isActive) return@launch
            delay(500)
            while (true) {
                withContext(Dispatchers.Main) {
                    val selectionStart = listener?.editText()?.selectionStart ?: -1
                    // Leaving withContext only skips this tick; the loop keeps running until
                    // cancelled.
                    if (selectionStart < 0) return@withContext
                    var isSegment = false
                    for (aitUser in getAtUsers()) {
                        if (selectionStart > aitUser.start && selectionStart < aitUser.end) {
                            isSegment = true
                            break
                        }
                    }
                    if (isSegment) return@withContext
                    curPos = selectionStart
                }
                if (!isActive) return@launch
                delay(500)
            }
        }
    }

    /**
     * Runs job on the main thread after delay milliseconds; the job outlives the caller unless
     * onDestroy cancels it.
     */
    fun addJob(delay: Long = 0L, job: () -> Unit = {}) {
        jobs.add(
                GlobalScope.launch {
                    delay(delay)
                    withContext(Dispatchers.Main) { job() }
                }
        )
    }

    fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        try {
            selectionJob?.cancel()
            selectionJob = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        jobs.forEach { try { it.cancel() } catch (e: Throwable) {} }
    }

    /**
     * Backspace gives count 1 and after 0, so delete is true; typing gives 0 and 1.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        delete = count > after
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        editTextStart = start
        editTextCount = count
        editTextBefore = before
    }

    override fun afterTextChanged(s: Editable) {
        // For a delete the length passed is the removed length (before), otherwise the inserted
        // length (count).
        afterTextChanged(s, editTextStart, if (delete) editTextBefore else editTextCount, delete)
    }

    private fun afterTextChanged(editable: Editable?, start: Int, count: Int, isDelete: Boolean) {
        if (editable == null) return
        // Runs before the ignoreTextChange check so the caret is tracked during programmatic edits
        // too.
        curPos = if (isDelete) start else start + count
        if (ignoreTextChange) return
        if (isDelete) {
            // start + count is the end of the removed range in the old text; a backspace at index
            // 7 gives end 8.
            if (deleteSegment(start + count, count)) return
            aitUserProfileModel.onDeleteText(start + count, count)
            listener?.let {
                ignoreTextChange = true
                it.afterTextChanged()
                ignoreTextChange = false
            }
        } else {
            // Skips empty inserts and ranges that no longer fit the current text.
            if (count <= 0 || editable.length < start + count) return
            val insertContent = editable.subSequence(start, start + count)
            // Only an insert of exactly "@" opens search; pasting "a@" does not.
            if (insertContent.toString() == "@") {
                gotoSearchAt()
            }
            aitUserProfileModel.onInsertText(start, insertContent.toString())
        }
    }

    fun gotoSearchAt(needInsertAtInText: Boolean = false) {
        listener?.onSearchAt()
        UserSearchByAtActivity.newInstance(
                context,
                UserSearchByAtActivity.Params().apply {
                    this.timeFlag = this@AtManager.timeFlag
                    this.needInsertAtInText = needInsertAtInText
                    this.isFeed = this@AtManager.isFeed
                    this.isComment = this@AtManager.isComment
                }
        )
    }

    /**
     * Only single-character deletions qualify. For a mention spanning 3..8, a backspace at 7 gives
     * end 8 and realCount 5. onTextDelete(3, 5) removes the remaining four characters, then the
     * model drops the span.
     */
    private fun deleteSegment(end: Int, count: Int): Boolean {
        if (count != 1) return false
        val deleteSegment = aitUserProfileModel.findAitSegmentByEndPos(end)
        return if (deleteSegment != null) {
            val realCount = end - deleteSegment.start
            listener?.let {
                ignoreTextChange = true
                it.onTextDelete(deleteSegment.start,realCount)
                ignoreTextChange = false
            }
            aitUserProfileModel.onDeleteText(end, realCount)
            listener?.let {
                ignoreTextChange = true
                it.afterTextChanged()
                ignoreTextChange = false
            }
            true
        } else false
    }

    /**
     * Inserts nickname plus a trailing space, prefixed with "@" when the text lacks one.
     */
    private fun insertAitMemberInner(atUserProfile: UserProfile, pos: Int, needInsertAitInText: Boolean) {
        var insertAit = atUserProfile.info.nickname + " "
        if (needInsertAitInText) insertAit = "@$insertAit"
        listener?.let {
            ignoreTextChange = true
            // onTextAdd reports whether the text actually changed; the model is only updated on
            // success.
            val result = it.onTextAdd(insertAit, pos, insertAit.length)
            ignoreTextChange = false
            if (result) {
                aitUserProfileModel.onInsertText(pos, insertAit)
                // Without a prefix, the typed "@" sits just before pos. For "hi @" with caret 4
                // and nickname "Ann", "Ann " goes in at 4 and the mention starts at 3.
                val startPos = if (!needInsertAitInText) pos - 1 else pos
                aitUserProfileModel.addAtMember(atUserProfile, startPos)
                ignoreTextChange = true
                it.afterTextChanged()
                ignoreTextChange = false
            }
        }
    }

    /**
     * Registers mentions at their given starts without touching the text; spans appear only after
     * the listener's afterTextChanged runs.
     */
    fun setAtUsers(at_users: ArrayList<AtUser>) {
        at_users.forEach {
            aitUserProfileModel.addAtMember(it.userProfile, it.start)
        }
    }

    fun getAtUsers(): ArrayList<AtUser> {
        return aitUserProfileModel.getAtUsers()
    }

    /** Focuses the listener's input and brings up the keyboard. */
    fun showKeyboard() {
        listener?.editText()?.apply {
            requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun clearAtUsers() {
        aitUserProfileModel.clearAtUser()
    }

    /**
     * Bridge between the manager and the host EditText; subclasses supply editText() and may
     * override the hooks.
     */
    abstract class AtTextChangeListener(val atManager: AtManager) {

        abstract fun editText(): EditText?

        open fun onTextAdd(content: String, start: Int, length: Int): Boolean {
            // Refocuses the field and forces the keyboard after 200 ms.
            atManager.addJob(200L) {
                editText()?.apply {
                    this.requestFocus()
                    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.showSoftInput(this, InputMethodManager.SHOW_FORCED)
                }
            }
            // The text before the insert is read first and compared with the text after, so
            // success means the text changed; a missing EditText gives "null" on both sides and so
            // false.
            return editText()?.editableText.toString() != editText()?.editableText?.insert(start, content).toString()
        }

        open fun onTextDelete(start:Int, length:Int) {
            atManager.addJob(200L) {
                editText()?.apply {
                    this.requestFocus()
                    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.showSoftInput(this, InputMethodManager.SHOW_FORCED)
                }
            }
            // Removes length - 1 characters, because the keystroke that triggered this already
            // removed one.
            editText()?.editableText?.replace(start,start + length -1, "")
        }

        /**
         * Rebuilds spans from scratch: every ClickableSpan is removed, then one is added per
         * mention from the model.
         */
        open fun afterTextChanged() {
            editText()?.let { editText ->
                val spannable = editText.text as Spannable
                val spans = spannable.getSpans(0, spannable.length, ClickableSpan::class.java)
                for (span in spans) {
                    spannable.removeSpan(span)
                }
                atManager.getAtUsers().forEach { atUser ->
                    val uidClick =object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            editText()?.apply {
                                clearFocus()
                            }
                            // Tapping a mention clears focus and opens that user's page.
                            RouterActivity.toUser(editText.context,atUser.uid,"")
                        }

                        override fun updateDrawState(textPaint: TextPaint) {
                            // Mentions are drawn in the app colour without an underline.
                            textPaint.color = ResourceUtils.getColor(R.color._1FFF91_70)
                            textPaint.isUnderlineText = false
                        }
                    }
                    // A mention whose positions fall outside the text is logged and skipped
                    // instead of aborting the repaint.
                    try {
                        spannable.setSpan(uidClick, atUser.start, atUser.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }
                }
            }
        }

        open fun onSearchAt() {
        }

        /** A user was picked for a mention at startPos. */
        open fun onAtUserSuccess(startPos: Int, user: RealUser) {
        }

    }

    /**
     * Expects object as [timeFlag: String, UserProfile, needInsertAitInText: Boolean]. A first
     * element that is not a String is not checked against timeFlag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        if (eventModel.eventCode == EventCode.AtUserProfile) {
            var needInsertAitInText = false
            if (eventModel.`object` != null && eventModel.`object`!!.isNotEmpty()) {
                val timeFlag = eventModel.`object`!![0]
                if (timeFlag is String && timeFlag != this.timeFlag) return
            }
            val userProfile = if (eventModel.`object`!!.size > 1) {
                val obj = eventModel.`object`!![1]
                if (obj is UserProfile) obj
                else null
            } else null
            if (eventModel.`object`!!.size > 2) {
                val obj = eventModel.`object`!![2]
                if (obj is Boolean) needInsertAitInText = obj
            }
            userProfile ?: return
            // The mention goes in at the last recorded caret position, not necessarily where the
            // "@" was typed.
            insertAitMemberInner(userProfile, curPos,needInsertAitInText)
        }
    }

}
