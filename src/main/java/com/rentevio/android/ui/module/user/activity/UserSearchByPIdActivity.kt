/*
 * Looks up one user by the ID typed into a search field and shows either a tappable result card or
 * an empty-state view. Editing the text hides both views, and the keyboard's search action sends
 * the trimmed text to UserProfilePresenter. The presenter's success and failure callbacks both end
 * in refreshUserProfileContent, with failure passing null. initViewData registers the presenter
 * and, after a short delay, raises the keyboard. The screen fades in and out with the same pair of
 * alpha animations.
 */
package com.rentevio.android.ui.module.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * by pid
 */
class UserSearchByPIdActivity : BaseActivity() {

    /**
     * Created with the activity but only registered through addPresenters in initViewData, before
     * any search can run.
     */
    private val userProfilePresenter = UserProfilePresenter()

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, UserSearchByPIdActivity::class.java)
            context.startActivity(intent)
            if (context is Activity) {
                // overridePendingTransition exists only on Activity, so a plain Context opens the
                // screen without the fade.
                context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
            }
        }
    }

    override fun initViewBindClick() {
        findViewById<EditText>(R.id.et_pid)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit hides the previous result and gives the card an empty click handler,
                // so a stale card cannot open the previously found user.
                findViewById<LinearLayout>(R.id.layout_user_content)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_user_content)?.click {

                }
                findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.GONE
                // The clear button is shown only while the field has text.
                findViewById<ImageView>(R.id.btn_clean)?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Only the search action triggers a lookup; returning false reports the action as
        // unhandled, so the editor's default handling still runs.
        findViewById<EditText>(R.id.et_pid)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                getUserProfileByPId()
            }
            false
        }

        findViewById<ImageView>(R.id.btn_clean)?.click {
            // Setting empty text fires afterTextChanged, which hides the result views and the
            // clear button.
            findViewById<EditText>(R.id.et_pid)?.setText("")
        }
        findViewById<TextView>(R.id.btn_cancel)?.click {
            finish()
        }
    }

    override fun initViewData() {
        addPresenters(userProfilePresenter)
        // The job is handed to addJob, and it waits 200 ms on the main thread before showing the
        // soft keyboard for the ID field.
        addJob(GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            showSoftKeyboard(findViewById(R.id.et_pid))
        })
    }

    private fun refreshUserProfileContent(userProfile: UserProfile?) {
        // A null profile, or one whose uid is null or empty, is shown as not found: the card is
        // hidden, its click is cleared and the empty view appears.
        if (userProfile == null || userProfile.uid.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_user_content)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_user_content)?.click {

            }
            findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.VISIBLE
            return
        }
        findViewById<LinearLayout>(R.id.layout_user_content)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_user_content)?.click {
            // The tracking event carries pid and uid and is sent before UserActivity opens with
            // the whole profile.
            GrowingIOTrackHelper.search_result_click("找朋友", "关键词搜索", "用户", userProfile.pid.toString(), userProfile.uid.toString())
            UserActivity.newInstance(it.context, UserActivity.Params().apply {
                this.userProfile = userProfile
                from = "其他"
            })
        }
        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)
        val icon: String? = userProfile.identity.icon
        // The badge image is shown and loaded with Glide, center-cropped, only when the identity
        // icon URL is non-empty; otherwise it is hidden.
        if (icon.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
            Glide.with(findViewById<ImageView>(R.id.view_avatar_v_flag))
                    .load(icon).centerCrop().into(findViewById<ImageView>(R.id.view_avatar_v_flag))
        }
        findViewById<TextView>(R.id.tv_nickname)?.text = userProfile.info.nickname.toString()
        // The fixed label prefix is followed by the pid, so pid 123 shows the prefix and then 123.
        findViewById<TextView>(R.id.tv_pid)?.text = "岛ID：" + userProfile.pid
        findViewById<LinearLayout>(R.id.layout_empty)?.visibility = View.GONE
    }

    private fun getPid(): String {
        // Gives "" when the field is missing, and that empty string is still sent to the
        // presenter.
        return findViewById<EditText>(R.id.et_pid)?.textTrim() ?: ""
    }

    private fun getUserProfileByPId() {
        // The search term is tracked before the request is made, whatever the result turns out to
        // be.
        GrowingIOTrackHelper.search_text_input(getPid(), "找朋友")
        userProfilePresenter.getUserProfileByPId(getPid(), {
            refreshUserProfileContent(it)
        }, {
            refreshUserProfileContent(null)
        })
    }

    /**
     * Every way of closing, including the cancel button, goes through here and uses the same fade
     * as opening.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_user_search_by_pid
    }


}
