/*
 * Lets a user change their username through UpdateUserUsernamePresenter. Input is screened as it
 * is typed by a filter that drops any chunk holding characters other than letters, digits or
 * underscore, and then defers to NameLengthFilter with a limit of 15. Each edit refreshes the
 * submit icon. isEnteredAll holds the shared rule and is called silently for the icon and with
 * toasts on submit. Submitting swaps the icon for a progress bar until the presenter's finish
 * callback restores it.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UpdateUserUsernameParams
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.UpdateUserUsernamePresenter
import com.rentevio.android.ui.view.widget.NameLengthFilter
import kotlinx.android.synthetic.main.activity_update_username.*
import java.util.regex.Pattern

class UpdateUsernameActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    UpdateUsernameActivity::class.java
                )
            )
        }
    }

    /**
     * One presenter instance, registered in initViewData and reused for every submit on this
     * screen.
     */
    private val updateUserUsernamePresenter = UpdateUserUsernamePresenter()

    override fun layoutContentResID(): Int {
        return R.layout.activity_update_username
    }

    override fun initViewBindClick() {
        btn_back?.click {
            finish()
        }

        // Assigning filters replaces any filters already set on the field, so this single-element
        // array is all the filtering the field applies.
        et_username?.filters =
            arrayOf(object : NameLengthFilter(15, false, "字数超过15") {
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): CharSequence {
                    // An empty source is a deletion; returning empty text lets it go through
                    // unchanged.
                    if (source.isEmpty()) {
                        return ""
                    }

                    // The whole inserted chunk must match, so pasting "ab-c" is dropped entirely,
                    // not just the hyphen; only chunks that pass reach NameLengthFilter's length
                    // handling.
                    return if (!Pattern.compile("([a-zA-Z]|[0-9]|[\\_])+")
                            .matcher(source.toString()).matches()
                    ) {
                        toast("只可以输入字母、数字、下划线")
                        ""
                    } else {
                        super.filter(source, start, end, dest, dstart, dend)
                    }
                }
            })

        et_username?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                refreshBtnSubmit()
            }
        })

        // Returning false leaves the action unconsumed; Done only triggers submit while the button
        // is enabled.
        et_username?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (btn_submit?.isEnabled == true) btn_submit?.performClick()
            }
            false
        }

        btn_submit?.click {
            submit()
        }
    }

    override fun initViewData() {
        addPresenters(updateUserUsernamePresenter)

        addJob(200) {
            showSoftKeyboard(et_username)
        }
    }

    private val username: String
        get() {
            return et_username?.textTrim() ?: ""
        }

    /**
     * Only changes the icon's alpha; the button stays clickable and submit checks again with
     * toasts.
     */
    private fun refreshBtnSubmit() {
        if (isEnteredAll(false)) {
            icon_btn_submit?.alpha = 1f
        } else {
            icon_btn_submit?.alpha = 0.1f
        }
    }

    /**
     * true while a request runs: shows the progress bar, hides the icon and disables btn_submit;
     * false reverses all three.
     */
    private fun progressbarBtnLoginVisibility(isVisibility: Boolean) {
        progressbar_btn_submit?.radius(24)
        progressbar_btn_submit?.visibility =
            if (isVisibility) View.VISIBLE else View.GONE
        btn_submit?.isEnabled = !isVisibility
        icon_btn_submit?.visibility =
            if (isVisibility) View.GONE else View.VISIBLE
    }

    /**
     * Same flow as the password screen's submit, but it sends the trimmed username as it stands
     * and no token.
     */
    private fun submit() {
        if (!isEnteredAll(true)) {
            return
        }

        progressbarBtnLoginVisibility(true)

        val params = UpdateUserUsernameParams()
        params.username = username

        updateUserUsernamePresenter.updateUserUsername(
            params,
            {
                toast("修改成功")
                finish()
            },
            finish = {
                progressbarBtnLoginVisibility(false)
            }
        )
    }

    private fun isEnteredAll(isToast: Boolean): Boolean {
        // Lengths are of the trimmed text: "abc12" (5) fails here, while "abc_12" (6) goes on to
        // the character-type check.
        if (username.length < 6 || username.length > 15) {
            if (isToast) {
                toast("限6-15位，字母、数字、下划线任意两种组合")
            }

            return false
        }

        // 字母、数字、下划线
        val list = mutableListOf<String>()

        if (Pattern.compile("([a-zA-Z])+")
                .matcher(username).matches()
        ) {
            list.add("a")
        }

        if (Pattern.compile("[a-zA-Z]")
                .matcher(username).find()
        ) {
            list.add("a")
        }

        if (Pattern.compile("[0-9]").matcher(username)
                .find()
        ) {
            list.add("1")
        }

        if (Pattern.compile("[\\_]").matcher(username)
                .find()
        ) {
            list.add("_")
        }

        // Each character type found adds an entry; "abc_12" adds one each for letters, digits and
        // underscore, giving 3 and passing, while "123456" gives only 1 and fails.
        if (list.size < 2) {
            if (isToast) {
                toast("限6-15位，字母、数字、下划线任意两种组合")
            }

            return false
        }

        return true
    }

}
