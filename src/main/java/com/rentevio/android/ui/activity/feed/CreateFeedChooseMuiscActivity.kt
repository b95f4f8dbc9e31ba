/*
 * Lets the user type or paste a music link, checks it with WangyiMusicUtil.parseUrl, and sends the
 * resulting Feed.MusicLink back over EventBus. onResume reads the clipboard and, if it holds text,
 * shows it in a copy prompt. The copy button moves that text into the input field, and the field's
 * text watcher then switches the add button, the clear icon and the prompt. Tapping add disables
 * the button and shows the loading spinner before checkMusicUrl runs. The parse callback turns the
 * button back on, hides the spinner, and then either shows an error toast or posts
 * EventCode.CreateFeedChooseMusic and closes the screen.
 */
package com.rentevio.android.ui.activity.feed

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.rentevio.android.R
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.wangyimusic.MusicParseingCallback
import com.rentevio.android.utils.wangyimusic.WangyiMusicUtil

import org.greenrobot.eventbus.EventBus

class CreateFeedChooseMuiscActivity : BaseActivity() {
    companion object {
        /**
         * Starts the screen with no extras; the chosen link returns as an EventBus event rather
         * than an activity result.
         */
        fun newInstance(activity: Activity) {
            val intent = Intent(activity, CreateFeedChooseMuiscActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initViewData() {
        // The SwipeRefreshLayout serves only as a spinner: refreshing is switched off by pull
        // gestures being disabled, it is drawn 200 dp down, and it stays hidden until add is
        // tapped.
        findViewById<SwipeRefreshLayout>(R.id.loading)?.isRefreshing = false
        findViewById<SwipeRefreshLayout>(R.id.loading)?.isEnabled = false
        findViewById<SwipeRefreshLayout>(R.id.loading)?.setProgressViewEndTarget(false, ScreenUtils.dpToPx(200))
        findViewById<SwipeRefreshLayout>(R.id.loading)?.visibility = View.GONE
        // Swallow clicks on the loading overlay
        findViewById<SwipeRefreshLayout>(R.id.loading)?.setOnClickListener {}
        findViewById<EditText>(R.id.inputEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty input, including after the clear icon sets it to "", shows the copy prompt
            // again, disables add at 20% opacity and hides the clear icon. Any text reverses all
            // four.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isEmpty()) {
                    findViewById<LinearLayout>(R.id.chooseMusicCopyLayout)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.addMusic)?.isEnabled = false
                    findViewById<TextView>(R.id.addMusic)?.alpha = 0.2f
                    findViewById<ImageView>(R.id.clearInput)?.visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.chooseMusicCopyLayout)?.visibility = View.GONE
                    findViewById<ImageView>(R.id.clearInput)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.addMusic)?.isEnabled = true
                    findViewById<TextView>(R.id.addMusic)?.alpha = 1.0f
                }
            }

        })
        // Reads the clipboard again at tap time rather than reusing what onResume saw, so clipText
        // is refreshed. setText fires the watcher, which hides the prompt and enables add, and the
        // selection puts the cursor at the end.
        findViewById<TextView>(R.id.copy)?.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Null or empty clipboard text leaves the field untouched.
            cm.text?.let {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.clipText)?.text = "$it"
                    findViewById<EditText>(R.id.inputEditText)?.setText(it)
                    findViewById<EditText>(R.id.inputEditText)?.setSelection(it.length)
                }
            }
        }
        findViewById<TextView>(R.id.cancel)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.clearInput)?.setOnClickListener {
            findViewById<EditText>(R.id.inputEditText)?.setText("")
        }
        // The button is disabled before parsing so repeated taps cannot start a second parse, and
        // only the parse callback turns it back on.
        findViewById<TextView>(R.id.addMusic)?.setOnClickListener {
            findViewById<TextView>(R.id.addMusic)?.isEnabled = false
            findViewById<SwipeRefreshLayout>(R.id.loading)?.isRefreshing = true
            findViewById<SwipeRefreshLayout>(R.id.loading)?.visibility = View.VISIBLE
            checkMusicUrl()
        }
    }

    override fun initViewBindClick() {

    }

    /**
     * The clipboard is checked on every resume, so text copied in another app while this screen
     * was in the background is offered on return.
     */
    override fun onResume() {
        super.onResume()
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val text = cm.text
        if (text == null || text.isEmpty()) {
            findViewById<TextView>(R.id.chooseMusicTipText)?.setText(R.string.createFeedChooseMusicNoCopy)
            findViewById<LinearLayout>(R.id.chooseMusicCopyLayout)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.chooseMusicTipText)?.setText(R.string.createFeedChooseMusicHasCopy)
            findViewById<LinearLayout>(R.id.chooseMusicCopyLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.clipText)?.text = "$text"
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_create_feed_choose_muisc
    }

    private fun checkMusicUrl() {
        val input = findViewById<EditText>(R.id.inputEditText)?.text?.trim()
        WangyiMusicUtil.parseUrl(input.toString(), object : MusicParseingCallback {
            // Both outcomes first restore the add button and hide the spinner. A link with a null
            // or empty source_url counts as a failure, the same as a null link. On success the
            // event carries the MusicLink and the screen finishes.
            override fun onFinished(musicLink: Feed.MusicLink?) {
                findViewById<TextView>(R.id.addMusic)?.isEnabled = true
                findViewById<SwipeRefreshLayout>(R.id.loading)?.visibility = View.GONE
                if (musicLink == null || musicLink.source_url.isNullOrEmpty()) {
                    ToastUtil.toast(R.string.musicParseError)
                } else {
                    EventBus.getDefault().post(EventModel(EventCode.CreateFeedChooseMusic, musicLink))
                    finish()
                }
            }

        }, this)
    }
}
