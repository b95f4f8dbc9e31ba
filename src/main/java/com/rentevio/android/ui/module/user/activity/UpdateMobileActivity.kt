/*
 * Lets a user replace the mobile number on their account in two steps: enter a number and request
 * a captcha, then enter the captcha and submit. The `scene` field switches between these steps.
 * Text watchers on both inputs clamp their length, fall back to the first step when the number
 * drops below 11 characters, and update the submit icon's opacity through `isEnteredAll`. A
 * successful captcha request moves to the submit step and starts a 60-second countdown on the send
 * button; submitting sends the number, country code, captcha and the token carried in the
 * launching `Params`. The country code arrives through an EventBus `SelectAreaCode` event, and a
 * clickable span in the footer text opens an account-deletion confirmation dialog.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UpdateUserMobileCaptchaParams
import com.rentevio.android.http.request.gateway.UpdateUserMobileParams
import com.rentevio.android.http.response.model.UserIdentAuth
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isMobile
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.login.activity.SelectAreaCodeActivity
import com.rentevio.android.ui.mvp.UpdateUserMobilePresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UpdateMobileActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which `newInstance` stores `Params` and `resolveParams` reads
         * them back.
         */
        private const val KEY_PARAMS = "params"
        
        /**
         * The number field is cut back to this many characters, and the number must reach this
         * length to stay in the captcha step.
         */
        private const val MAX_PHONE_NUMBER_LENGTH = 11
        private const val MAX_PASSPORT_LENGTH = 16
        /**
         * The captcha field is cut back to this length, while `isEnteredCaptcha` requires at least
         * 4, so a valid captcha is exactly 4 characters.
         */
        private const val MAX_VERIFICATION_CODE_LENGTH = 4

        private const val SCENE_NONE = 0         // 手机号
        private const val SCENE_SUBMIT = 1       // 输入验证码

        /**
         * `Params` travels as a `Serializable` extra, so it is copied into the intent rather than
         * shared with the caller.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                    Intent(context, UpdateMobileActivity::class.java)
                            .putExtra(KEY_PARAMS, params)
            )
        }
    }

    class Params : Serializable {
        var userIdentAuth: UserIdentAuth? = null
    }

    /**
     * Registered through `addPresenters` in `initViewData`; it makes both the captcha request and
     * the final update call.
     */
    private val updateUserMobilePresenter = UpdateUserMobilePresenter()

    /**
     * Fallback used only when the intent carries no usable `Params`; in that case the token sent
     * on submit is empty.
     */
    private val params: Params = Params()

    private fun resolveParams(): Params {
        // The safe cast gives null both for a missing extra and for an extra of another type.
        val p = intent.getSerializableExtra(KEY_PARAMS) as? Params
        return p ?: params
    }

    /**
     * Drops the first character of the shown label, e.g. a label of "+86" yields "86".
     */
    private fun getCountryCode(): String = findViewById<TextView>(R.id.tv_country_code)?.text?.let { text -> text.subSequence(1, text.length).toString() } ?: ""

    private fun getMobile(): String = findViewById<EditText>(R.id.et_mobile)?.textTrim() ?: ""

    private fun getCaptcha(): String = findViewById<EditText>(R.id.et_captcha)?.textTrim() ?: ""

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }

        // Passes the label with its first character included; the chosen code comes back later
        // through `eventReceive`, not as a result here.
        findViewById<LinearLayout>(R.id.layout_country_code)?.click {
            SelectAreaCodeActivity.newInstance(it.context, SelectAreaCodeActivity.Params().apply {
                code = findViewById<TextView>(R.id.tv_country_code)?.text?.toString() ?: ""
            })
        }

        findViewById<EditText>(R.id.et_mobile)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Length is measured on trimmed text before truncation. The `delete` keeps the
                // first 11 characters and fires this watcher again with the shorter text.
                val length = s?.textTrim()?.length ?: 0
                if (length > MAX_PHONE_NUMBER_LENGTH) {
                    s?.delete(MAX_PHONE_NUMBER_LENGTH, length)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(findViewById<EditText>(R.id.et_mobile))
                }

                // Any edit that leaves the number short returns to the first step and clears the
                // captcha. Editing the number after a captcha was sent therefore forces a new
                // request, and `refreshUI` stops the countdown.
                if (length < MAX_PHONE_NUMBER_LENGTH) {
                    scene = SCENE_NONE
                    findViewById<EditText>(R.id.et_captcha)?.setText("")

                    refreshUI()
                }

                // Runs on every edit, including at exactly 11 characters, so the submit icon's
                // opacity tracks the input.
                refreshBtnLogin()
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int,
                before: Int, count: Int
            ) {
            }
        })
        // The IME send action clicks submit only while it is enabled; the progress spinner
        // disables it. Returning false leaves the event unconsumed.
        findViewById<EditText>(R.id.et_mobile)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                findViewById<FrameLayout>(R.id.btn_submit)?.takeIf { it.isEnabled }?.performClick()
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.et_captcha)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Same clamp pattern as the number field: e.g. pasting "123456" deletes from index
                // 4 and shakes the captcha row.
                val length = s.toString().trim().length
                if (length > MAX_VERIFICATION_CODE_LENGTH) {
                    s.delete(MAX_VERIFICATION_CODE_LENGTH, length)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(findViewById<LinearLayout>(R.id.layout_captcha))
                }

                refreshBtnLogin()
            }
        })
        findViewById<EditText>(R.id.et_captcha)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                findViewById<FrameLayout>(R.id.btn_submit)?.takeIf { it.isEnabled }?.performClick()
            }
            return@setOnEditorActionListener false
        }
        // The number is checked with a toast before any request; an invalid number only shakes the
        // field.
        findViewById<TextView>(R.id.btn_send_captcha)?.click {
            if (isEnteredMobile(true)) {
                // The success lambda sets the scene and starts the countdown. `refreshUI` in the
                // last lambda is what reveals the captcha row once `scene` is `SCENE_SUBMIT`.
                updateUserMobilePresenter.updateUserMobileCaptcha(UpdateUserMobileCaptchaParams().apply {
                    mobile = getMobile()
                    country_code = getCountryCode()
                }, {
                    // 成功
                    scene = SCENE_SUBMIT
                    showSoftKeyboard(findViewById<EditText>(R.id.et_captcha))
                    startTimer()
                }, {

                }, {
                    refreshUI()
                    refreshBtnLogin()
                })
            } else {
                ShakeAndVibrateUtil.defaultShakeAndVibrate(findViewById<EditText>(R.id.et_mobile))
            }
        }

        // The click always reaches `submit`, even when the icon is dimmed, because
        // `refreshBtnLogin` only changes opacity.
        findViewById<FrameLayout>(R.id.btn_submit)?.click { submit() }

        // 账号注销
        "如果希望注销当前帐号，可以选择 帐号注销，一旦注销成功，账户内的所有个人资料和数据将被永久删除且无法恢复，请谨慎操作。".let {
            // The span covers the first occurrence of "帐号注销". If `indexOf` finds none, no span is
            // set and the text is plain.
            SpannableString(it).apply {
                val section = "帐号注销"
                it.indexOf(section, 0).let { index ->
                    if (index >= 0) {
                        setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // "确定注销" opens `BrowserActivity` through `newInstanceUserdelete`;
                                // "我再想想" only dismisses the dialog.
                                AlertDialog.Builder(this@UpdateMobileActivity)
                                        .setTitle("温馨提示")
                                        .setMessage("1.一旦注销成功，账户内的所有个人资料和数据将被永久删除且无法恢复\n" +
                                                "2.注销完成的账户，将默认放弃岛App此前所提供的所有功能和服务\n" +
                                                "3.若有疑问或建议，请先联系岛游AI咨询反馈")
                                        .setNegativeButton("确定注销") { _, _ ->
                                            BrowserActivity.newInstanceUserdelete(this@UpdateMobileActivity)
                                        }
                                        .setPositiveButton("我再想想") { dialog, _ -> dialog?.dismiss() }
                                        .show()
                            }

                            // Replaces the default link styling with a fixed colour and no
                            // underline.
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_50)
                                ds.isUnderlineText = false
                            }
                        }, index, index + section.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }

            }.let { string ->
                findViewById<TextView>(R.id.tv_delete_account)?.setText(string, TextView.BufferType.SPANNABLE)
            }
        }
        // Without `LinkMovementMethod`, taps on the `TextView` would not reach the
        // `ClickableSpan`.
        findViewById<TextView>(R.id.tv_delete_account)?.movementMethod = LinkMovementMethod.getInstance()

    }

    override fun initViewData() {
        addPresenters(updateUserMobilePresenter)

        // Shows the keyboard on the number field through `addJob(200)` rather than directly during
        // setup.
        addJob(200) {
            showSoftKeyboard(findViewById<EditText>(R.id.et_mobile))
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_update_mobile

    /**
     * Countdown subscription. `startTimer` replaces it, and returning to `SCENE_NONE` disposes it.
     */
    private var captchaDisposable: Disposable? = null

    /**
     * The current step; it drives `refreshUI`, the branch taken in `submit`, and whether
     * `isEnteredAll` checks the captcha.
     */
    private var scene: Int = SCENE_NONE

    /**
     * `SCENE_NONE` hides the captcha row with `INVISIBLE`, so the layout keeps its space, and
     * resets the send button to "获取". `SCENE_SUBMIT` only shows the row and leaves the send button
     * to the timer.
     */
    internal fun refreshUI() {
        when (scene) {
            SCENE_NONE -> {

                findViewById<LinearLayout>(R.id.layout_captcha)?.visibility = View.INVISIBLE
                captchaDisposable?.takeUnless { it.isDisposed }?.dispose()
                findViewById<TextView>(R.id.btn_send_captcha)?.isEnabled = true
                findViewById<TextView>(R.id.btn_send_captcha)?.text = "获取"
                findViewById<TextView>(R.id.btn_send_captcha)?.setTextColor(ResourceUtils.getColor(R.color.white))
            }

            SCENE_SUBMIT -> {
                findViewById<LinearLayout>(R.id.layout_captcha)?.visibility = View.VISIBLE
            }
        }
    }

    internal fun refreshBtnLogin() {
        // Passes false so typing never raises toasts; `submit` repeats the check with toasts.
        val isEnable = isEnteredAll(false)
        findViewById<ImageView>(R.id.icon_btn_submit)?.alpha = if (isEnable) 1f else 0.1f
    }

    /**
     * Shown while the update request runs. Disabling `btn_submit` also blocks the IME send path,
     * which checks `isEnabled`.
     */
    private fun progressbarBtnLoginVisibility(isVisibility: Boolean) {
        findViewById<FrameLayout>(R.id.progressbar_btn_submit)?.radius(24)
        findViewById<FrameLayout>(R.id.progressbar_btn_submit)?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.btn_submit)?.isEnabled = !isVisibility
        findViewById<ImageView>(R.id.icon_btn_submit)?.visibility = if (isVisibility) View.GONE else View.VISIBLE
    }

    internal fun startTimer() {

        // Disposes any running countdown first, so a repeated request does not leave two timers
        // writing to the button.
        captchaDisposable?.takeUnless { it.isDisposed }?.dispose()
        findViewById<TextView>(R.id.btn_send_captcha)?.text = ResourceUtils.getString(R.string.loginVeriCodeCountdown,
            "60s"
        )
        // `interval` emits 0, 1, 2… once per second, and `take(60)` ends after tick 59.
        // `bindUntilEvent` stops the timer when the activity is destroyed. Each tick shows 59
        // minus the tick: the first tick, after one second, shows "59s", and tick 58 shows "1s".
        captchaDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The final tick, 60 seconds after the start, re-enables the button with the
                    // retry text.
                    if (it != null && it == 59.toLong()) {
                        findViewById<TextView>(R.id.btn_send_captcha)?.isEnabled = true
                        findViewById<TextView>(R.id.btn_send_captcha)?.text = ResourceUtils.getString(R.string.loginVeriCodeButtonRetry)
                        findViewById<TextView>(R.id.btn_send_captcha)?.setTextColor(ResourceUtils.getColor(R.color.white))
                    } else {
                        findViewById<TextView>(R.id.btn_send_captcha)?.isEnabled = false
                        findViewById<TextView>(R.id.btn_send_captcha)?.isSelected = false
                        findViewById<TextView>(R.id.btn_send_captcha)?.text = ResourceUtils.getString(R.string.loginVeriCodeCountdown,
                            "${59 - it!!}s"
                        )
                        findViewById<TextView>(R.id.btn_send_captcha)?.setTextColor(ResourceUtils.getColor(R.color.white_15))
                    }
                }
    }

    private fun submit() {
        // Validation here shows toasts. In `SCENE_NONE` only the number is checked, because the
        // captcha is not yet required.
        if (!isEnteredAll(true)) {
            return
        }
        when (scene) {
            SCENE_NONE -> {
                // In the first step, submit acts as the send-captcha button, including its own
                // number check.
                findViewById<TextView>(R.id.btn_send_captcha)?.performClick()
            }

            SCENE_SUBMIT -> {

                // The spinner is shown before the request, so a second tap cannot send a duplicate
                // while it runs.
                progressbarBtnLoginVisibility(true)

                updateUserMobilePresenter.updateUserMobile(UpdateUserMobileParams().apply {
                    // The token comes from the launching `Params`, and an empty string is sent
                    // when none was passed.
                    token = resolveParams().userIdentAuth?.token ?: ""
                    mobile = getMobile()
                    country_code = getCountryCode()
                    captcha = getCaptcha()
                }, {
                    toast("修改成功")
                    finish()
                }) {
                    progressbarBtnLoginVisibility(false)
                }
            }
        }

    }

    private fun isEnteredMobile(isToast: Boolean): Boolean {
        // Validity is decided entirely by the `isMobile` extension on the trimmed text.
        if (!getMobile().isMobile()) {
            // The empty `else` branch only makes the `if` a complete expression; without a toast
            // the method just returns false.
            if (isToast) toast(R.string.loginInvalidPhoneNumber) else {}
            return false
        }
        return true
    }

    private fun isEnteredCaptcha(isToast: Boolean): Boolean {

        // Checks the raw captcha length against 4; combined with the watcher's cap, only a
        // 4-character captcha passes.
        if (getCaptcha().length < 4) {
            if (isToast) toast(R.string.registerCodeCantLess4) else {}
            return false
        }

        return true
    }

    private fun isEnteredAll(isToast: Boolean): Boolean {

        if (!isEnteredMobile(isToast)) {
            return false
        }

        // The captcha is required only after one has been requested, so in the first step a valid
        // number alone enables submit.
        if (scene == SCENE_SUBMIT && !isEnteredCaptcha(isToast)) {
            return false
        }

        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        eventModel.apply {
            when (eventModel.eventCode) {

                EventCode.SelectAreaCode -> {
                    // 国家区号
                    val code = eventModel.`object`[0] as String
                    findViewById<TextView>(R.id.tv_country_code)?.text = code

                }

                else -> {}
            }
        }
    }

}
