/*
 * Lets the user fill in a user ID, mostly by pasting from the clipboard, and then open that user's
 * page through RouterActivity or start a one-to-one chat with them. The ID text view is the only
 * state: onResume copies the clipboard into it, the paste button does the same on demand, and both
 * actions read it back through getUid. Both actions do nothing while the trimmed ID is empty.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.nim.session.SessionHelper
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius

class UserSearchActivity : BaseActivity() {
    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, UserSearchActivity::class.java))
        }
    }

    override fun initViewBindClick() {
        findViewById<TextView>(R.id.btn_paste)?.radius(14)
        findViewById<TextView>(R.id.btn_paste)?.click {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val text = clipboard.text
            // An empty or null clipboard leaves the field as it is, whereas onResume writes the
            // clipboard text without this check.
            if (text.isNullOrEmpty()) return@click
            findViewById<TextView>(R.id.tv_user_id)?.text = text
        }
        findViewById<TextView>(R.id.tv_user_id)?.radius(4)
        findViewById<TextView>(R.id.btn_go)?.radius(14)
        findViewById<TextView>(R.id.btn_go)?.click {
            // getUid trims, so an ID of only spaces counts as empty here.
            if (getUid().isEmpty()) return@click
            RouterActivity.toUser(this, getUid(), "搜索")
        }
        findViewById<ImageView>(R.id.btn_chat)?.click {
            if (getUid().isEmpty()) return@click
            try {
                // The source label is stored before the session starts; any Throwable from
                // startP2PSession is caught and dropped, so the screen stays open.
                MemoryStaticObject.chatPageFrom = "搜索"
                SessionHelper.startP2PSession(it.context, getUid())
            } catch (e: Throwable) {
            }
        }
    }

    override fun initViewData() {}

    override fun onResume() {
        super.onResume()
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This runs on every return to the screen, so it replaces whatever the field held.
        findViewById<TextView>(R.id.tv_user_id)?.text = clipboard.text
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_user_search
    }

    /**
     * Gives "" when the view or its text is missing, so "  123 " becomes "123".
     */
    private fun getUid() = findViewById<TextView>(R.id.tv_user_id)?.text?.trim()?.toString() ?: ""


}
