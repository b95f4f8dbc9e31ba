/*
 * Lets a user set a new password with a single field that is capped in length and must reach eight
 * characters. The trimmed text is passed through md5Hex and sent, together with a token, through
 * UpdateUserPasswordPresenter. The token comes from a Params object carried in the launching
 * Intent, and an empty Params is used when that extra is missing. Each edit refreshes the submit
 * icon's alpha, and the checkbox toggles masking. Submitting swaps the icon for a progress bar
 * until the presenter's finish callback restores it.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UpdateUserPasswordParams
import com.rentevio.android.http.response.model.UserIdentAuth
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.mvp.UpdateUserPasswordPresenter
import kotlinx.android.synthetic.main.activity_update_password.*
import java.io.Serializable

class UpdatePasswordActivity : BaseActivity() {

    companion object {
        /**
         * Upper bound enforced in afterTextChanged, where extra characters are cut out of the
         * editable rather than refused as they are typed.
         */
        private const val MAX_PASSPORT_LENGTH: Int = 16

        private const val KEY_PARAMS = "params"

        /**
         * Params is Serializable so it can travel in the Intent extra that currentParams reads
         * back; give it a userIdentAuth, since its token is what submit sends.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(
                    context,
                    UpdatePasswordActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
        }
    }

    class Params : Serializable {
        var userIdentAuth: UserIdentAuth? = null
    }

    private val updateUserPasswordPresenter = UpdateUserPasswordPresenter()
    private val params: Params = Params()

    /**
     * Reads the extra on each access; when it is absent or of another type, the empty params field
     * is used and submit sends an empty token.
     */
    private val currentParams: Params
        get() {
            return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
        }

    override fun layoutContentResID(): Int {
        return R.layout.activity_update_password
    }

    override fun initViewBindClick() {
        btn_back?.click {
            finish()
        }

        et_password?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, so both the cap and the submit icon's state follow each
            // keystroke; s.delete changes the text in place, which calls this watcher again with
            // the shortened text.
            override fun afterTextChanged(s: Editable) {
                val len = s.toString().trim().length

                if (len > MAX_PASSPORT_LENGTH) {
                    s.delete(MAX_PASSPORT_LENGTH, len)
                    toast("密码最多16位")
                }

                refreshBtnSubmit()
            }
        })

        // Returning false leaves the action unconsumed; Done only clicks submit while the button
        // is enabled, which it is not while a request is running.
        et_password?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (btn_submit?.isEnabled == true) btn_submit?.performClick()
            }
            false
        }

        // Starts masked; the checkbox listener below switches between this method and
        // HideReturnsTransformationMethod.
        et_password?.transformationMethod =
            PasswordTransformationMethod.getInstance()

        ckb_password_visibility?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_password?.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                et_password?.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            et_password?.setSelection(et_password.length())
        }

        btn_submit?.click {
            submit()
        }
    }

    override fun initViewData() {
        addPresenters(updateUserPasswordPresenter)

        addJob(200) {
            showSoftKeyboard(et_password)
        }
    }

    private val password: String
        get() {
            return et_password?.textTrim() ?: ""
        }

    /**
     * Only dims or brightens the icon and leaves the button clickable, so submit runs the same
     * check again with toasts turned on.
     */
    private fun refreshBtnSubmit() {
        if (isEnteredAll(false)) {
            icon_btn_submit?.alpha = 1f
        } else {
            icon_btn_submit?.alpha = 0.1f
        }
    }

    /**
     * true while a request runs: shows the progress bar, hides the icon and disables btn_submit,
     * which also blocks the Done shortcut; false reverses all three.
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
     * Validates with toasts, locks the button, then sends the token and the md5Hex of the trimmed
     * password; the success lambda shows a toast and closes the screen, and the finish lambda
     * unlocks the button.
     */
    private fun submit() {
        if (!isEnteredAll(true)) {
            return
        }

        progressbarBtnLoginVisibility(true)

        val params = UpdateUserPasswordParams()
        params.token = currentParams.userIdentAuth?.token ?: ""
        params.password = password.md5Hex()

        updateUserPasswordPresenter.updateUserPassword(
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

    private fun isEnteredPassword(isToast: Boolean): Boolean {
        // Length is taken from the trimmed text, so "abc1234 " with a trailing space counts as 7
        // and fails.
        if (password.length < 8) {
            if (isToast) {
                toast(R.string.registerPasswordCantLess8)
            }
            return false
        }

        return true
    }

    /**
     * Single gate shared by the silent icon refresh and the toasting submit path, so both always
     * apply the same rule.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (!isEnteredPassword(isToast)) {
            return false
        }

        return true
    }

}
