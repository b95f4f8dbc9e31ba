/*
 * Verifies the user's identity by mobile number plus either an SMS captcha or a password, then
 * opens the mobile-change or password-change screen chosen by the Params passed in the intent. The
 * screen starts in SCENE_NONE, where only the mobile number is shown; a successful captcha request
 * moves it to SCENE_VERIFY, and mode switches between the captcha and password inputs. The shared
 * state is scene, mode and the countdown subscription. Any code that changes scene or mode must
 * then call refreshUI and refreshBtnLogin so the layouts and the button dimming match that state.
 * verify() builds the request from the current fields and hands it to the presenter.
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
import com.rentevio.android.http.request.gateway.UserIdentAuthCaptchaParams
import com.rentevio.android.http.request.gateway.UserIdentAuthParams
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isMobile
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.login.activity.SelectAreaCodeActivity
import com.rentevio.android.ui.mvp.UserInentAuthPresenter
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_verify_mobile.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VerifyMobileActivity : BaseActivity() {


    /**
     * Subscription of the resend countdown. It is disposed when the countdown restarts or when the
     * screen falls back to SCENE_NONE, so an old countdown never updates the send button.
     */
    private var captchaDisposable : Disposable? = null
    /**
     * Starts at 1, which is MODE_CAPTCHA.
     */
    private var mode = 1

    /**
     * Holds this screen's own SCENE_NONE/SCENE_VERIFY values. These are a different set from
     * Params.scene, which uses SCENE_MODIFY_MOBILE/SCENE_MODIFY_PASSWORD.
     */
    var scene = SCENE_NONE
    private val userInentAuthPresenter = UserInentAuthPresenter()
    /**
     * Fallback whose scene stays -1, so neither isModifyMobile nor isModifyPassword is true for
     * it.
     */
    private val params = Params()

    override fun layoutContentResID(): Int = R.layout.activity_verify_mobile

    /**
     * Reads the intent extra again on every call. A missing or non-Params extra yields the
     * fallback, and then a successful verification just closes the screen.
     */
    private fun resolveParams() : Params{
        val params = intent.getSerializableExtra(KEY_PARAMS) as? Params
        return params ?: this.params
    }

    /**
     * Sent through the intent as a Serializable extra; scene selects which screen opens after
     * verification.
     */
    class Params : Serializable {
        /**目的：修改手机号或修改密码*/
        var scene: Int = -1

        val isModifyMobile: Boolean
            get() = scene == SCENE_MODIFY_MOBILE

        val isModifyPassword: Boolean
            get() = scene == SCENE_MODIFY_PASSWORD

        companion object{
            const val SCENE_MODIFY_MOBILE =  0
            const val SCENE_MODIFY_PASSWORD =  1
        }
    }

    /**
     * 国家代码
     */
    private val countryCode get() = tv_country_code?.text?.toString()?.let { it.subSequence(1, it.length) }?.toString().orEmpty()
    /**
     * 手机号码
     */
    private val mobile get() = et_mobile?.textTrim().orEmpty()
    /**
     * 验证码
     */
    private val captcha get() = et_captcha?.textTrim().orEmpty()
    /**
     * 密码
     */
    private val password get() = et_password?.textTrim().orEmpty()

    companion object {
        private const val KEY_PARAMS = "params"

        /**输入手机号码*/
        private const val SCENE_NONE = 0
        /**输入验证码或密码*/
        private const val SCENE_VERIFY = 1

        /**默认验证方式：验证码*/
        private const val MODE_CAPTCHA = 1
        private const val MODE_PASSWORD = 2


        /**最多的手机号码位数*/
        private const val MAX_PHONE_NUMBER_LENGTH = 11
        /**验证码最大位数*/
        private const val MAX_VERIFICATION_CODE_LENGTH = 4
        /**密码最大位数*/
        private const val MAX_PASSPORT_LENGTH = 16

        
        // Starts the screen with params stored under KEY_PARAMS, which resolveParams reads back.
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, VerifyMobileActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
        }
    }

    override fun initViewBindClick() {

        btn_back?.click {
            finish()
        }

        /**
         * 选择区号
         */
        layout_country_code?.click { view ->
            SelectAreaCodeActivity.newInstance(
                view.context,
                SelectAreaCodeActivity.Params().apply {
                    // Passes the country code text exactly as displayed, including the leading
                    // character that the countryCode getter drops.
                    code  = tv_country_code?.text?.toString().orEmpty()
                }
            )
        }

        /**
         * 输入手机号码动态监听
         */
        et_mobile?.addTextChangedListener(object : TextWatcher {

            // Caps the number at 11 characters and resets the verification step when it gets
            // shorter. For example, typing a 12th digit gives len 12: the extra text is deleted
            // and the field shakes. The scene is kept, because 12 is not below 11. Deleting back
            // to 10 digits puts the screen in SCENE_NONE, clears both secrets and stops the
            // countdown through refreshUI.
            override fun afterTextChanged(s: Editable?) {
                val len = s?.textTrim()?.length ?: 0
                if (len > MAX_PHONE_NUMBER_LENGTH) {
                    s?.delete(MAX_PHONE_NUMBER_LENGTH, len)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(et_mobile)
                }
                if (len < MAX_PHONE_NUMBER_LENGTH) {
                    scene = SCENE_NONE
                    // Clearing these fields fires their own watchers, which refresh the verify
                    // button as well.
                    et_captcha?.setText("")
                    et_password?.setText("")
                    refreshUI()
                }
                refreshBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // The keyboard's send action only clicks the verify button while it is enabled, so it is
        // blocked during a request. Returning false leaves the default editor handling in place.
        et_mobile?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (btn_verify?.isEnabled == true) btn_verify?.performClick()
            }
            false
        }

        /**
         * 验证码
         */
        et_captcha?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val len = s.toString().trim().length
                // Caps the captcha at 4 characters. With the minimum of 4 in isEnteredCaptcha, a
                // valid captcha has exactly 4.
                if (len > MAX_VERIFICATION_CODE_LENGTH) {
                    s.delete(MAX_VERIFICATION_CODE_LENGTH, len)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(layout_captcha)
                }
                refreshBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        et_captcha?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (btn_verify?.isEnabled == true) btn_verify?.performClick()
            }
            false
        }

        /**
         * 发送获取验证码
         */
        btn_send_captcha?.click {
            // Requests a captcha only for a number that passes isMobile, showing a toast
            // otherwise. The country code comes from the displayed text without its first
            // character.
            if (isEnteredMobile(true)){

                val requestParams = UserIdentAuthCaptchaParams().apply {
                    mobile = this@VerifyMobileActivity.mobile
                    country_code = this@VerifyMobileActivity.countryCode
                }

                // The success callback moves to SCENE_VERIFY, focuses the captcha field and starts
                // the 60-second countdown. The finish callback redraws the layout and the button
                // state.
                userInentAuthPresenter.userIdentAuthCaptcha(requestParams,{

                    //设置场景为「验证码验证」
                    scene = SCENE_VERIFY
                    showSoftKeyboard(et_captcha)
                    //开启倒计时
                    startTimer()

                }, finish = {
                    refreshUI()
                    refreshBtnLogin()
                })
            }else{
                ShakeAndVibrateUtil.defaultShakeAndVibrate(et_mobile)
            }

        }


        et_password?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val len = s.toString().trim().length
                // Caps the password at 16 characters. With the minimum of 8 in isEnteredPassword,
                // a valid password has 8 to 16 characters.
                if (len > MAX_PASSPORT_LENGTH) {
                    s.delete(MAX_PASSPORT_LENGTH, len)
                    toast("密码最多16位")
                }
                refreshBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        et_password?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (btn_verify?.isEnabled == true) btn_verify?.performClick()
            }
            false
        }

        // The password starts masked; the checkbox swaps between masked and plain display.
        et_password?.transformationMethod = PasswordTransformationMethod.getInstance()
        ckb_password_visibility?.setOnCheckedChangeListener { buttonView, isChecked ->
            et_password?.transformationMethod = if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            // Switching the transformation can move the cursor, so it is put back at the end of
            // the text.
            et_password?.setSelection(et_password.length())
        }


        // Flips between captcha and password mode. In SCENE_NONE, refreshUI keeps both inputs
        // hidden, so the new mode only matters for the next verify step.
        btn_verify_mode?.click {
            when(mode){
                //验证码验证切换为密码验证
                MODE_CAPTCHA -> mode = MODE_PASSWORD
                //密码验证切换为验证码验证
                MODE_PASSWORD -> mode = MODE_CAPTCHA
            }
            hideSoftKeyboard()
            refreshUI()
        }


        btn_verify?.click {
            verify()
        }
    }

    /**
     * Registers the presenter and shows the keyboard on the mobile field after a 200 ms delay.
     */
    override fun initViewData() {
        addPresenters(userInentAuthPresenter)
        addJob(200L){
            showSoftKeyboard(et_mobile)
        }
    }


    /**
     * 刷新界面
     */
    fun refreshUI(){
        // Redraws the inputs from scene and mode. Callers change those fields first and then call
        // this.
        when(scene){
            /**
             * 输入手机号码
             */
            SCENE_NONE -> {
                layout_captcha?.visibility = View.GONE
                // Returning to number entry stops any countdown and restores the send button so a
                // new captcha can be requested.
                captchaDisposable?.let { if (!it.isDisposed) it.dispose() }
                btn_send_captcha?.apply {
                    isEnabled = true
                    text = "获取"
                    setTextColor(ResourceUtils.getColor(R.color.white))
                }
                layout_password?.visibility = View.GONE
                btn_verify_mode?.visibility = View.GONE
            }

            /**
             * 输入验证码或是密码
             */
            SCENE_VERIFY -> {
                when(mode){
                    MODE_CAPTCHA -> {
                        layout_captcha?.visibility = View.VISIBLE
                        layout_password?.visibility = View.GONE
                        btn_verify_mode?.text = "使用密码验证"
                    }
                    MODE_PASSWORD -> {
                        layout_captcha?.visibility = View.GONE
                        layout_password?.visibility = View.VISIBLE
                        btn_verify_mode?.text = "使用验证码验证"
                    }
                }
                et_password?.hint = "输入密码"
                btn_verify_mode?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 刷新登录按钮
     */
    fun refreshBtnLogin(){
        // Runs validation without toasts and only dims the icon to 0.1 alpha; the button itself
        // stays enabled.
        val isAll = isEnteredAll(false)
        icon_btn_verify?.alpha = if (isAll) 1f else 0.1f
    }

    /**登录按钮 progressBar 可见性*/
    private fun progressbarBtnLoginVisibility(isVisibility: Boolean) {
        // While a request runs, the verify button is disabled and its icon is swapped for a
        // spinner. The keyboard send actions also check isEnabled, so a second submission is
        // blocked.
        progressbar_btn_verify?.radius(24)
        progressbar_btn_verify?.visibility = if (isVisibility) View.VISIBLE else View.GONE
        btn_verify?.isEnabled = !isVisibility
        icon_btn_verify?.visibility = if (isVisibility) View.GONE else View.VISIBLE
    }

    fun startTimer() {
        captchaDisposable?.let { if (!it.isDisposed) it.dispose() }
        // The label shows 60s at once. interval then emits ticks 0 to 59, one per second, and the
        // label shows 59 minus the tick: tick 0 gives 59s and tick 58 gives 1s. Tick 59 re-enables
        // the button with the retry text. The subscription ends with the activity's DESTROY event.
        btn_send_captcha?.text = ResourceUtils.getString(R.string.loginVeriCodeCountdown, "60s")
        this.captchaDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(60)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { second ->

                if (second == null || second != 59L){
                    btn_send_captcha?.isEnabled = false
                    btn_send_captcha?.text = ResourceUtils.getString(R.string.loginVeriCodeCountdown, "${59 - second}s")
                    btn_send_captcha?.setTextColor(ResourceUtils.getColor(R.color.white_15))

                }else {
                    btn_send_captcha?.isEnabled = true
                    btn_send_captcha?.text = ResourceUtils.getString(R.string.loginVeriCodeButtonRetry)
                    btn_send_captcha?.setTextColor(ResourceUtils.getColor(R.color.white))
                }

            }

    }

    /**
     * Checks the inputs for the current scene with toasts before doing anything else.
     */
    private fun verify(){
        if (!isEnteredAll(true)){
            return
        }

        when(scene){
            SCENE_NONE ->{
                when(mode){
                    // In captcha mode the first step is the same as tapping the send-captcha
                    // button.
                    MODE_CAPTCHA -> btn_send_captcha?.performClick()
                    // In password mode no request is made: the screen moves to SCENE_VERIFY and
                    // focuses the password field after 200 ms.
                    MODE_PASSWORD -> {
                        scene = SCENE_VERIFY
                        refreshUI()
                        refreshBtnLogin()
                        addJob(200L){
                            showSoftKeyboard(et_password)
                        }
                    }
                }
            }
            SCENE_VERIFY ->{

                // The spinner goes up before the request, and the presenter's finish callback
                // takes it down.
                progressbarBtnLoginVisibility(true)

                val requestParams = UserIdentAuthParams().apply {
                    when(mode){
                        /**以验证码方式*/
                        MODE_CAPTCHA -> {
                            // The "sms" auth type carries the mobile number, the country code and
                            // the 4-character captcha.
                            auth_type = "sms"
                            sms = UserIdentAuthParams.Sms().apply {
                                mobile = this@VerifyMobileActivity.mobile
                                country_code = this@VerifyMobileActivity.countryCode
                                captcha = this@VerifyMobileActivity.captcha
                            }
                        }
                        /**以密码方式*/
                        MODE_PASSWORD -> {
                            auth_type = "passwd"
                            passwd = UserIdentAuthParams.Passwd().apply {
                                mobile = this@VerifyMobileActivity.mobile
                                country_code = this@VerifyMobileActivity.countryCode
                                // The password is sent as an MD5 hex digest rather than as typed.
                                password = this@VerifyMobileActivity.password.md5Hex()
                            }
                        }
                    }

                }

                // On success, the result passed to the callback goes into the next screen's
                // Params. This screen then closes even when the scene matches neither case.
                userInentAuthPresenter.userIdentAuth(requestParams,{

                    when {
                        resolveParams().isModifyMobile -> UpdateMobileActivity.newInstance(this, UpdateMobileActivity.Params().apply {
                            userIdentAuth = it
                        })
                        resolveParams().isModifyPassword -> UpdatePasswordActivity.newInstance(this, UpdatePasswordActivity.Params().apply {
                            userIdentAuth = it
                        })
                    }

                    finish()
                }, finish = {
                    progressbarBtnLoginVisibility(false)
                })

            }
        }
    }

    /**
     * 是否已经输入正确的手机号码
     */
    private fun isEnteredMobile(isToast: Boolean) : Boolean{
        if (!mobile.isMobile()) {
            if (isToast){
                toast(R.string.loginInvalidPhoneNumber)
            }
            return false
        }

        return true
    }

    private fun isEnteredCaptcha(isToast: Boolean) : Boolean{
        // Fewer than 4 characters is rejected; the watcher already stops input beyond 4.
        if (captcha.length < 4) {
            if (isToast){
                toast(R.string.registerCodeCantLess4)
            }
            return false
        }

        return true
    }

    private fun isEnteredPassword(isToast: Boolean) : Boolean{
        // Fewer than 8 characters is rejected; the watcher already caps input at 16.
        if (password.length < 8) {
            if (isToast){
                toast(R.string.registerPasswordCantLess8)
            }
            return false
        }
        return true
    }


    /**
     * In SCENE_NONE only the mobile number is checked. In SCENE_VERIFY the captcha or the password
     * is also checked, depending on mode.
     */
    private fun isEnteredAll(isToast: Boolean) : Boolean{
        /**
         * 手机号码输入正确性验证
         */
        if (!isEnteredMobile(isToast)){
            return false
        }

        /**
         * 验证码或密码输入正确性验证
         */
        if (scene == SCENE_VERIFY){
            when(mode){
                MODE_CAPTCHA -> {
                    if (!isEnteredCaptcha(isToast)) return false
                }
                MODE_PASSWORD -> {
                    if (!isEnteredPassword(isToast)) return false
                }
            }
        }

        return true
    }

    /**
     * Receives the chosen area code on the main thread. The first payload item is cast to String
     * and shown, and the countryCode getter later drops its first character.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel){

        when(eventModel.eventCode){

            EventCode.SelectAreaCode -> {
                val code = eventModel.getObject()[0] as String
                tv_country_code?.text = code
            }
            else -> {}
        }
    }


}
