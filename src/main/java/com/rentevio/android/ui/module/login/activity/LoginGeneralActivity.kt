/*
 * Runs phone-number sign-in and sign-up in two stages: it first asks the server whether the
 * entered number has an account, then shows either a captcha-or-password login form or a
 * captcha-plus-password registration form. The pair mobileScene and loginMode decides which fields
 * refreshUI shows, which inputs isEnteredAll requires before the login button enables, and which
 * request login() sends. A login or registration result goes through
 * loginOrRegisterSuccessCallback, which fetches the profile and then opens either MainActivity or
 * UserPart1Activity. WeChat and QQ results come back as EventBus events tagged with this
 * instance's timeFlag, and userStatus turns them into a login or a phone-binding screen. toMain,
 * toCheckInvitationCode and otherLogin each post FinishLogin and then finish this activity.
 */
package com.rentevio.android.ui.module.login.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.PopupMenu

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.data.model.RegisterInfo
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.LoginParams
import com.rentevio.android.http.request.gateway.LoginParams.AliyunGetmobile
import com.rentevio.android.http.request.gateway.LoginParams.QQ
import com.rentevio.android.http.request.gateway.LoginParams.Wechat
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.AppConfig
import com.rentevio.android.http.response.model.User
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.dialog.TopAlert
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isMobile
import com.rentevio.android.ui.extensions.isPassword
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.AppConfigPresenter
import com.rentevio.android.ui.mvp.CaptchaPresenter
import com.rentevio.android.ui.mvp.LoginPresenter
import com.rentevio.android.ui.mvp.RegisterPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.mvp.UserStatusPresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.UMShareAPI

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login_general.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginGeneralActivity : BaseActivity() {

    companion object {
        /**
         * Length caps enforced by the text watchers, which delete anything past them. 11 also
         * marks a complete number: any shorter number sends the flow back to the existence check.
         */
        private const val MAX_PHONE_NUMBER_LENGTH = 11
        /**
         * Together with the minimum of 8 in isEnteredPassword, a password that enables login is 8
         * to 16 characters long.
         */
        private const val MAX_PASSPORT_LENGTH = 16
        /**
         * isEnteredCaptcha rejects fewer than 4 characters, so a captcha that passes is exactly 4
         * characters.
         */
        private const val MAX_VERIFICATION_CODE_LENGTH = 4

        /**
         * Starts the activity instead of returning an instance, and puts no extras on the intent.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, LoginGeneralActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_login_general
    }

    override fun showFloatingViewIfAvailable(): Boolean {
        return false
    }

    private val appConfigPresenter = AppConfigPresenter()
    private val userStatusPresenter = UserStatusPresenter()
    private val captchaPresenter = CaptchaPresenter()
    private val loginPresenter = LoginPresenter()
    private val registerPresenter = RegisterPresenter()
    private val userProfilePresenter = UserProfilePresenter()

    /**
     * Per-instance tag passed to LoginOtherActivity. eventReceive drops any LoginOtherData event
     * whose params carry a different tag, so results started from another login screen are ignored
     * here.
     */
    private val timeFlag = "timeFlag.${System.currentTimeMillis()}"

    /**
     * Stage of the phone flow. It starts at CHECK_USER_EXISTS, becomes LOGIN or REGISTER only
     * through the userstatus callbacks in login(), and returns to CHECK_USER_EXISTS whenever the
     * number drops below 11 characters.
     */
    private object MOBILE_SCENE {
        /**校验手机号是否存在*/
        const val CHECK_USER_EXISTS = 0

        /**登录*/
        const val LOGIN = 1

        /**注册*/
        const val REGISTER: Int = 2
    }

    /**
     * Used only while mobileScene is LOGIN, and switched by btn_login_mode. Resetting the scene
     * does not reset it, so the mode picked earlier still applies after the number is re-checked.
     */
    private object LOGIN_MODE {
        /**验证码登录*/
        const val CAPTCHA = 1

        /**密码登录*/
        const val PASSWORD: Int = 2
    }

    private var mobileScene: Int = MOBILE_SCENE.CHECK_USER_EXISTS
    private var loginMode: Int = LOGIN_MODE.CAPTCHA

    /**
     * Filled asynchronously by requestConfig. wxLogin and qqLogin refuse to go on while it is
     * still null.
     */
    private var appConfig: AppConfig? = null

    /**
     * The three getters return trimmed text, or "" when the view is absent, so the validators
     * never receive null.
     */
    private fun getMobile(): String {
        return et_mobile?.textTrim() ?: ""
    }

    private fun getCaptcha(): String {
        return et_captcha?.textTrim() ?: ""
    }

    private fun getPassword(): String {
        return et_password?.textTrim() ?: ""
    }

    override fun initViewBindClick() {
        btn_back?.click {
            finish()
        }

        // Hands the current code to the picker. The chosen code comes back as a SelectAreaCode
        // event, which rewrites this label, and getCountryCode reads the label.
        gotoSelectAreCode?.setOnClickListener {
            SelectAreaCodeActivity.newInstance(
                it.context,
                SelectAreaCodeActivity.Params().apply {
                    code = gotoSelectAreCode?.text?.toString() ?: ""
                })
        }

        // The icon reuses the label's click handler, so both open the same picker.
        gotoSelectAreCodeIcon!!.setOnClickListener {
            gotoSelectAreCode!!.performClick()
        }

        et_mobile?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Example: typing a 12th digit gives length 12 > 11, so characters 11..12 are deleted
            // and the field shakes. That edit runs the watcher again with length 11, which neither
            // truncates nor resets.
            override fun afterTextChanged(s: Editable?) {
                val mobile = s?.textTrim()
                val length = mobile?.length ?: 0
                if (length > MAX_PHONE_NUMBER_LENGTH) {
                    s?.delete(MAX_PHONE_NUMBER_LENGTH, length)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(et_mobile)
                }

                // A shorter number invalidates the earlier existence check. The scene resets and
                // the captcha and password typed for the old number are cleared, which hides both
                // fields again.
                if (length < MAX_PHONE_NUMBER_LENGTH) {
                    mobileScene = MOBILE_SCENE.CHECK_USER_EXISTS
                    et_captcha?.setText("")
                    et_password?.setText("")
                    refreshUI()
                }
                refreshBtnLogin()
            }
        })
        // The IME send action triggers the login button. Returning false leaves the editor's
        // default action handling in place.
        et_mobile?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                btn_login?.performClick()
            }
            false
        }

        et_captcha?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // A 5th captcha character is deleted and the captcha layout shakes.
            override fun afterTextChanged(s: Editable) {
                val length = s.toString().trim().length
                if (length > MAX_VERIFICATION_CODE_LENGTH) {
                    s.delete(MAX_VERIFICATION_CODE_LENGTH, length)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(layout_captcha)
                }
                refreshBtnLogin()
            }
        })

        et_captcha?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                btn_login?.performClick()
            }
            false
        }

        // Sends the captcha only for a number that passes isMobile; an invalid number shows a top
        // alert and makes the field shake. The mobile number is RSA-encrypted before sending. The
        // first lambda starts the 60-step countdown, and the last one makes the captcha field
        // focusable, focuses it and opens the keyboard.
        btn_send_captcha?.click {
            if (isEnteredMobile(true)) {
                captchaPresenter.captcha(
                    CryptoUtils.encryptWithRSA(getMobile()),
                    getCountryCode(),
                    {
                        startTimer()
                    },
                    {},
                    {
                        et_captcha?.isFocusable = true
                        et_captcha?.isFocusableInTouchMode = true
                        et_captcha?.requestFocus()
                        showSoftKeyboard(et_captcha)
                    })
            } else {
                ShakeAndVibrateUtil.defaultShakeAndVibrate(et_mobile)
            }
        }

        et_password?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // A password longer than 16 characters is cut back to 16 and a toast is shown instead
            // of a shake.
            override fun afterTextChanged(s: Editable) {
                val length = s.toString().trim().length
                if (length > MAX_PASSPORT_LENGTH) {
                    s.delete(MAX_PASSPORT_LENGTH, length)
                    toast("密码最多16位")
                }
                refreshBtnLogin()
            }
        })

        et_password?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                btn_login?.performClick()
            }
            false
        }

        // The password starts masked. The checkbox swaps between masked and plain display, and
        // setSelection puts the cursor back at the end of the text.
        et_password?.transformationMethod = PasswordTransformationMethod.getInstance()
        ckb_password_visibility?.setOnCheckedChangeListener { buttonView, isChecked ->
            et_password?.transformationMethod =
                if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
            et_password?.setSelection(et_password?.length() ?: 0)
        }

        // refreshUI shows this toggle only in the LOGIN scene. It flips between the two modes and
        // closes the keyboard before redrawing the fields.
        btn_login_mode?.click {
            if (loginMode == LOGIN_MODE.CAPTCHA) {
                loginMode = LOGIN_MODE.PASSWORD
            } else if (loginMode == LOGIN_MODE.PASSWORD) {
                loginMode = LOGIN_MODE.CAPTCHA
            }
            hideSoftKeyboard()
            refreshUI()
        }

        btn_login?.click {
            login()
        }

        //微信登录
        wechatLogin?.click {
            // Third-party login runs in LoginOtherActivity. Its result returns through a
            // LoginOtherData event carrying the same timeFlag and type.
            val params = LoginOtherActivity.Params()
            params.timeFlag = timeFlag
            params.type = "wechat"
            LoginOtherActivity.newInstance(this, params)
        }

        //QQ登录
        qqLogin?.click {
            val params = LoginOtherActivity.Params()
            params.timeFlag = timeFlag
            params.type = "qq"
            LoginOtherActivity.newInstance(this, params)
        }
    }

    /**
     * Registers every presenter before the first request, which is the config request.
     */
    override fun initViewData() {
        addPresenters(appConfigPresenter, userStatusPresenter, captchaPresenter, loginPresenter, registerPresenter, userProfilePresenter)
        requestConfig()

        //默认不可点击
        btn_login.isEnabled = false
        // The scene is still CHECK_USER_EXISTS here, so only the mobile field is visible.
        refreshUI()
        refreshBtnLogin()

        // The divider is hidden if either app is missing. The whole third-party section is hidden
        // when both are missing.
        if (!UmengHelper.isInstallWechat(this)) {
            wechatLogin?.visibility = View.GONE
            view_split?.visibility = View.GONE
        }

        if (!UmengHelper.isInstallQQ(this)) {
            qqLogin?.visibility = View.GONE
            view_split?.visibility = View.GONE
        }

        if (wechatLogin?.visibility == View.GONE && qqLogin?.visibility == View.GONE) {
            other_login_layout?.visibility = View.GONE
        }

        // Opens the keyboard on the mobile field after a delay of 200 passed to addJob.
        addJob(200) {
            showSoftKeyboard(et_mobile)
        }

        // Debug builds only. Stored indexes map to these labels: 0 test, 1 internal, 2 production,
        // 3 staging. The menu items below write the same indexes, and the toast tells the user to
        // kill the process and restart by hand.
        if (AppUtils.isDebug()) {
            innerChangeUser?.visibility = View.VISIBLE

            when (DbHelper.getDebugSelectIp()) {
                0 -> innerChangeUser?.text = "测试"
                1 -> innerChangeUser?.text = "内网"
                2 -> innerChangeUser?.text = "正式"
                3 -> innerChangeUser?.text = "Staging"
                else -> {
                }
            }

            innerChangeUser?.setOnClickListener {
                val popupMenu = PopupMenu(this, innerChangeUser)
                popupMenu.menuInflater
                    .inflate(R.menu.inner_change, popupMenu.menu)
                popupMenu.show()
                popupMenu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.local) {
                        DbHelper.setDebugSelectIp(1)
                    }

                    if (item.itemId == R.id.debug) {
                        DbHelper.setDebugSelectIp(0)
                    }

                    if (item.itemId == R.id.release) {
                        DbHelper.setDebugSelectIp(2)
                    }

                    if (item.itemId == R.id.staging) {
                        DbHelper.setDebugSelectIp(3)
                    }

                    login2()
                    ToastUtil.toast("请杀死进程手动重启")

                    true
                }
            }
        } else {
            innerChangeUser?.visibility = View.GONE
        }
    }

    //<editor-fold desc="辅助方法">

    private fun requestConfig() {
        // `this` inside the lambda is the loaded AppConfig, which is stored for the third-party
        // handlers.
        appConfigPresenter.appconfig({
            appConfig = this
        })
    }

    /**刷新UI显示*/
    private fun refreshUI() {
        // Summary of what each state shows: CHECK_USER_EXISTS shows only the number; LOGIN shows
        // captcha or password plus the mode toggle; REGISTER shows captcha, password and the
        // password tip, with no toggle.
        if (mobileScene == MOBILE_SCENE.CHECK_USER_EXISTS) {
            layout_captcha?.visibility = View.GONE
            layout_password?.visibility = View.GONE
            btn_login_mode?.visibility = View.GONE
        } else if (mobileScene == MOBILE_SCENE.LOGIN) {
            if (loginMode == LOGIN_MODE.CAPTCHA) {
                layout_captcha?.visibility = View.VISIBLE
                layout_password?.visibility = View.GONE
                btn_login_mode?.text = "使用密码登陆"
            } else if (loginMode == LOGIN_MODE.PASSWORD) {
                layout_captcha?.visibility = View.GONE
                layout_password?.visibility = View.VISIBLE
                tv_password_tip?.visibility = View.GONE
                btn_login_mode?.text = "使用验证码登陆"
            }
            // The same password field serves login and registration, so its hint switches between
            // entering a password and setting one.
            et_password?.hint = ResourceUtils.getString(R.string.loginHintInputPassword)
            btn_login_mode?.visibility = View.VISIBLE
        } else if (mobileScene == MOBILE_SCENE.REGISTER) {
            layout_captcha?.visibility = View.VISIBLE
            layout_password?.visibility = View.VISIBLE
            tv_password_tip?.visibility = View.VISIBLE
            et_password?.hint = ResourceUtils.getString(R.string.loginHintSetPassword)
            btn_login_mode?.visibility = View.GONE
        }
    }

    /**刷新登录按钮状态*/
    private fun refreshBtnLogin() {
        // Passes false so that typing never produces validation messages; it only enables or
        // disables the button.
        btnLoginEnabled(isEnteredAll(false))
    }

    /**
     * Besides isEnabled, the enabled state shows the background view and sets the icon alpha to 1;
     * when disabled the alpha is 0.20.
     */
    private fun btnLoginEnabled(enabled: Boolean) {
        btn_login?.isEnabled = enabled
        v_btn_login_bg?.visibility =
            if (enabled) View.VISIBLE else View.GONE
        if (enabled) {
            iv_btn_login?.alpha = 1f
        } else {
            iv_btn_login?.alpha = 0.20f
        }
    }

    private fun progressbarBtnLoginVisibility(isVisibility: Boolean) {
        progressbar_btn_login?.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    /**
     * Validates with messages shown, then acts by scene. In CHECK_USER_EXISTS it sends the
     * encrypted number with type "mobile" and empty open id and token. The first lambda moves to
     * LOGIN. An ApiException with code 4001 moves to REGISTER, and any other error leaves the
     * scene unchanged. The button is disabled and the spinner shown until
     * onCheckUserExistsComplete.
     */
    private fun login() {
        if (!isEnteredAll(true)) {
            return
        }

        if (mobileScene == MOBILE_SCENE.CHECK_USER_EXISTS) {
            userStatusPresenter.userstatus(
                CryptoUtils.encryptWithRSA(getMobile()),
                getCountryCode(),
                "mobile",
                "",
                "",
                {
                    mobileScene = MOBILE_SCENE.LOGIN
                }, { throwable ->
                    if (throwable is ApiException) {
                        if (throwable.resultCode == 4001) {
                            mobileScene = MOBILE_SCENE.REGISTER
                        }
                    }
                },
                {
                    // When the new scene needs a captcha (registration, or captcha login), a
                    // captcha is requested automatically. The number has already passed
                    // validation, so the send button's own isMobile check succeeds.
                    if ((mobileScene == MOBILE_SCENE.REGISTER) || (mobileScene == MOBILE_SCENE.LOGIN && loginMode == LOGIN_MODE.CAPTCHA)) {
                        // post defers the click to the main thread's queue, so it runs after this
                        // callback has returned.
                        btn_send_captcha?.post {
                            btn_send_captcha?.performClick()
                        }
                    }
                    onCheckUserExistsComplete()
                })
            btnLoginEnabled(false)
            progressbarBtnLoginVisibility(true)
        } else if (mobileScene == MOBILE_SCENE.LOGIN) {
            if (loginMode == LOGIN_MODE.CAPTCHA) {
                userLogin("sms")
            } else if (loginMode == LOGIN_MODE.PASSWORD) {
                userLogin("passwd")
            }
        } else if (mobileScene == MOBILE_SCENE.REGISTER) {
            // Registration also requires isPassword, beyond the 8-character minimum checked in
            // isEnteredAll. The request carries the RSA-encrypted number, the country code, the
            // plain captcha and the MD5 hex of the password.
            if (!getPassword().isPassword()) {
                toast(R.string.loginSetPasswordTip) //密码格式错误
                return
            }
            registerPresenter.register(
                RegisterParams().also { params ->
                    params.mobile = CryptoUtils.encryptWithRSA(getMobile())
                    params.country_code = getCountryCode()
                    params.captcha = getCaptcha()
                    params.password = getPassword().md5Hex()
                },
                { result ->
                    loginOrRegisterSuccessCallback(result, null, ResourceUtils.getString(R.string.registerFail))
                },
                {
                },
                {
                })
        }
    }

    /**
     * Existence check for a third-party account. Mobile and country code are empty, and the open
     * id and token come from qq when given, otherwise from wechat, otherwise "". Example: qq null
     * and wechat.open_id "x" sends "x". An existing account logs in with the same type and
     * provider object. Code 4001 goes to phone binding with the cached profile. The loading dialog
     * shown here is dismissed on error or later by the success callback.
     */
    private fun userStatus(loginType: String, qq: QQ? = null, wechat: Wechat? = null, otherloginCache: RegisterInfo?) {
        showLoading()
        userStatusPresenter.userstatus(
            "", "", loginType,
            qq?.open_id ?: wechat?.open_id ?: "",
            qq?.access_token ?: wechat?.access_token ?: ""
            ,
            {
                userLogin(loginType, qq, wechat, otherloginCache = otherloginCache)
            },
            { throwable ->
                dismissLoading()
                if (throwable is ApiException) {
                    if (throwable.resultCode == 4001) {
                        otherLogin(otherloginCache)
                    }
                }
            },
            {
            })
    }

    /**
     * login_type selects the payload. "sms" fills mobile, country code and captcha; "passwd" fills
     * mobile, country code and the MD5 hex of the password. Other types carry only the provider
     * objects. qq, wechat and aliyun_getmobile are always assigned, and are null when not passed.
     */
    private fun userLogin(loginType: String, qq: QQ? = null, wechat: Wechat? = null, aliyunGetmobile: AliyunGetmobile? = null, otherloginCache: RegisterInfo? = null) {
        loginPresenter.login(
            LoginParams().also { params ->
                params.login_type = loginType
                if (loginType == "sms") {
                    params.sms = LoginParams.Sms().also { sms ->
                        sms.mobile = CryptoUtils.encryptWithRSA(getMobile())
                        sms.country_code = getCountryCode()
                        sms.captcha = getCaptcha()
                    }
                } else if (loginType == "passwd") {
                    params.passwd = LoginParams.Passwd().also { passwd ->
                        passwd.mobile = CryptoUtils.encryptWithRSA(getMobile())
                        passwd.country_code = getCountryCode()
                        passwd.password = getPassword().md5Hex()
                    }
                }
                params.qq = qq
                params.wechat = wechat
                params.aliyun_getmobile = aliyunGetmobile
            },
            { result ->
                loginOrRegisterSuccessCallback(result, otherloginCache, ResourceUtils.getString(R.string.loginFail))
            },
            {
                dismissLoading()
            },
            {
            }
        )
    }

    /**
     * A null user shows the given failure text. Otherwise it fetches the profile by uid. If
     * isNeedGuideUserInfo is true, the third-party avatar ("" for phone login) is converted by
     * BitmapUtils, and the inner lambda's own `it` is stored as the cache's avatar before
     * UserPart1Activity opens; otherwise MainActivity opens. For phone login the cache is null, so
     * the avatar assignment is skipped and UserPart1Activity receives null. If the profile fetch
     * fails, the stored user is cleared.
     */
    private val loginOrRegisterSuccessCallback: (User?, RegisterInfo?, String) -> Unit = { result: User?, otherloginCache: RegisterInfo?, toastStr: String ->
        if (result == null) {
            toast(toastStr)
            dismissLoading()
        } else {
            userProfilePresenter.getUserProfile(result.uid, { it: UserProfile? ->

                val sName = otherloginCache?.avatar ?: ""
                if (it?.info?.isNeedGuideUserInfo == true) {
                    BitmapUtils.netImage2IslandImage(sName) {
                            dismissLoading()
                            otherloginCache?.avatar = it
                            GrowingIOTrackHelper.setPeopleVariable("phone")
                            toCheckInvitationCode(otherloginCache)
                        }
                } else {
                    dismissLoading()
                    toMain()
                }
            }, {
                dismissLoading()
                DbUtils.getInstance().clearUser()
            })
        }
    }

    /**校验手机号是否存在-完成*/
    private fun onCheckUserExistsComplete() {
        // Runs after the existence check to redraw the fields for the new scene, re-evaluate the
        // button and hide the spinner.
        refreshUI()
        refreshBtnLogin()
        progressbarBtnLoginVisibility(false)
    }

    /** 获取国家识别码 不带“+”号  */
    private fun getCountryCode(): String {
        // Drops the first character of the label, for example "+86" becomes "86". The label must
        // not be empty.
        return gotoSelectAreCode!!.text.toString().substring(1)
    }

    //<editor-fold desc="验证码倒计时">

    var captchaDisposable: Disposable? = null

    /**
     * TextView倒计时
     */
    fun startTimer() {
        // Disposing the previous countdown stops two timers from writing the button text at once.
        if (captchaDisposable != null && !captchaDisposable!!.isDisposed) {
            captchaDisposable!!.dispose()
        }

        btn_send_captcha?.text =
            ResourceUtils.getString(
                R.string.loginVeriCodeCountdown,
                "${60}s"
            )
        // interval emits 0, 1, 2, … once per second, and take(60) stops after 59. The label shows
        // 60s before the first tick. Tick n below 59 shows 59−n: tick 0 shows 59s and tick 58
        // shows 1s. Tick 59 re-enables and selects the button with the retry text. bindUntilEvent
        // ends the stream on DESTROY.
        captchaDisposable = Observable.interval(1, TimeUnit.SECONDS) //间隔1s回调一次
            .take(60) //总回调60次
            .compose(bindUntilEvent(ActivityEvent.DESTROY)) //自动管理生命周期
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { aLong ->
                LogUtils.d("accept : $aLong")
                if (aLong == 59L) { //回调完成
                    btn_send_captcha?.isEnabled = true
                    btn_send_captcha?.isSelected =
                        true
                    btn_send_captcha?.text =
                        ResourceUtils.getString(R.string.loginVeriCodeButtonRetry)
                } else {
                    btn_send_captcha?.isEnabled = false
                    btn_send_captcha?.isSelected = false
                    btn_send_captcha?.text =
                        ResourceUtils.getString(
                            R.string.loginVeriCodeCountdown,
                            "${59L - aLong}s"
                        )
                }
            })
    }
    //</editor-fold>

    /**跳转到填写邀请码页面*/
    fun toCheckInvitationCode(registerInfo: RegisterInfo?) {
        // registerInfo is null for phone login and carries the third-party profile otherwise.
        val params = UserPart1Activity.Params()
        params.registerInfo = registerInfo
        UserPart1Activity.newInstance(this, params)
        // Posts FinishLogin before finishing. This class's own eventReceive ignores that code.
        EventBus.getDefault().post(EventModel(EventCode.FinishLogin))
        finish() //结束登录注册流程
    }

    /**跳转到主页面*/
    fun toMain() {
        MainActivity.newInstance(this)
        EventBus.getDefault().post(EventModel(EventCode.FinishLogin))
        finish()
    }

    /**
     * isToast is true only on button actions; passive checks from refreshBtnLogin pass false. A
     * bad number shows a top alert, while the other validators use toasts.
     */
    private fun isEnteredMobile(isToast: Boolean): Boolean {
        if (!getMobile().isMobile()) {
            if (isToast) {
                showTopAlert(TopAlert.TYPE_ERROR, ResourceUtils.getString(R.string.loginInvalidPhoneNumber))
            }
            return false
        }
        return true
    }

    private fun isEnteredCaptcha(isToast: Boolean): Boolean {
        // Counts the trimmed captcha. Given the cap of 4, only exactly 4 characters pass.
        if (getCaptcha().length < 4) {
            if (isToast) {
                toast(R.string.registerCodeCantLess4)
            }
            return false
        }
        return true
    }

    private fun isEnteredPassword(isToast: Boolean): Boolean {
        // The length is measured after trimming, so surrounding spaces do not count toward the 8.
        if (getPassword().length < 8) {
            if (isToast) {
                toast(R.string.registerPasswordCantLess8)
            }
            return false
        }
        return true
    }

    /**
     * The number is always required. LOGIN also needs the input for the current mode, REGISTER
     * needs both captcha and password, and CHECK_USER_EXISTS needs only the number. It stops at
     * the first failure, so at most one message is shown.
     */
    private fun isEnteredAll(isToast: Boolean): Boolean {
        if (!isEnteredMobile(isToast)) {
            return false
        }
        if (mobileScene == MOBILE_SCENE.LOGIN) {
            if (loginMode == LOGIN_MODE.CAPTCHA) {
                if (!isEnteredCaptcha(isToast)) {
                    return false
                }
            } else if (loginMode == LOGIN_MODE.PASSWORD) {
                if (!isEnteredPassword(isToast)) {
                    return false
                }
            }
        }
        if (mobileScene == MOBILE_SCENE.REGISTER) {
            if (!isEnteredCaptcha(isToast)) {
                return false
            }
            if (!isEnteredPassword(isToast)) {
                return false
            }
        }
        return true
    }

    private fun showTopAlert(type: Int, message: String) {
        TopAlert(this)
            .setData(type, message)
            .show()
    }
    //</editor-fold>

    //<editor-fold desc="第三方登录">

    private fun wxLogin(data: Map<String, String>?) {
        // Without a loaded config, the WeChat data is dropped after a new config request and a
        // toast, so the user has to start over. Null data is ignored, but only after this check.
        if (appConfig == null) {
            requestConfig()
            ToastUtil.toast(R.string.appconfigfail)
            return
        }

        if (data == null) {
            return
        }

        // only the keys are logged, the values hold access tokens
        LogUtils.i(data.keys.toString())

        // Missing keys become "". RegisterInfo caches the profile for the binding and guide
        // screens, and Wechat carries the credentials to the server.
        val openid = data["openid"] ?: ""
        val unionid = data["unionid"] ?: ""
        val accessToken = data["accessToken"] ?: "" //微信接口调用凭证
        val name = data["name"] ?: ""              //用户昵称
        val iconurl = data["iconurl"]                //用户头像图片地址
        val registerInfo = RegisterInfo.default()
        registerInfo.nickname = name
        registerInfo.loginType = "wechat"
        registerInfo.openId = openid
        registerInfo.unionId = unionid
        registerInfo.accessToken = accessToken

        val wechat = Wechat().apply {
            open_id = openid
            union_id = unionid
            access_token = accessToken
        }
        // Named arguments put the object in the wechat slot and leave qq null.
        userStatus("wechat", wechat = wechat, otherloginCache = registerInfo)
    }

    private fun qqLogin(data: Map<String, String>?) {
        if (appConfig == null) {
            requestConfig()
            ToastUtil.toast(R.string.appconfigfail)
            return
        }

        if (data == null) {
            return
        }

        // only the keys are logged, the values hold access tokens
        LogUtils.i(data.keys.toString())

        // Same mapping as wxLogin, except the type is "qq" and a QQ object carries the
        // credentials.
        val openid = data["openid"] ?: ""
        val unionid = data["unionid"] ?: ""
        val accessToken = data["accessToken"] ?: "" //接口调用凭证
        val name = data["name"] ?: ""              //用户昵称
        val iconurl = data["iconurl"]                //用户头像图片地址
        val registerInfo = RegisterInfo.default()
        registerInfo.nickname = name
        registerInfo.loginType = "qq"
        registerInfo.openId = openid
        registerInfo.unionId = unionid
        registerInfo.accessToken = accessToken

        val qq = QQ().apply {
            open_id = openid
            union_id = unionid
            access_token = accessToken
        }
        // qq is passed positionally as the second parameter, so wechat stays null.
        userStatus("qq", qq, otherloginCache = registerInfo)
    }

    private fun otherLogin(registerInfo: RegisterInfo?) {
        // Falls back to RegisterInfo.default() when no cache exists, so the binding screen always
        // gets an object.
        BindPhoneFirstActivity.newInstance(this, registerInfo ?: RegisterInfo.default())
        EventBus.getDefault().post(EventModel(EventCode.FinishLogin))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to UMShareAPI after the base class handles it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Releases UMShareAPI before the base class's onDestroy runs.
        UMShareAPI.get(this).release()

        super.onDestroy()
    }

    //</editor-fold>


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        // Runs on the main thread (ThreadMode.MAIN), so writing to views here needs no thread
        // switch.
        when (eventModel.eventCode) {
            EventCode.SelectAreaCode -> {
                // The picker's first object is the code string. It replaces the label that
                // getCountryCode and the next picker launch read.
                val code = eventModel.`object`[0] as String
                gotoSelectAreCode!!.text = code
            }
            EventCode.LoginOtherData -> { // 第三方登录数据
                // Defaults remain if the event carries fewer objects. A first element that is not
                // Params, or a second that is not a map, ends handling silently.
                var params = LoginOtherActivity.Params()
                var data: MutableMap<String, String>? = null

                try {
                    // A null object array is treated as empty.
                    val objs = eventModel.`object` ?: arrayOf<Any?>()
                    if (objs.isNotEmpty()) {
                        val obj = objs[0]
                        if (obj !is LoginOtherActivity.Params) {
                            return
                        }
                        params = obj
                    }
                    if (objs.size > 1) {
                        val obj = objs[1]
                        if (obj !is MutableMap<*, *>) {
                            return
                        }
                        data = obj as MutableMap<String, String>
                    }
                } catch (e: Throwable) {
                    // A thrown exception is printed, and processing continues with whatever params
                    // and data were set before it.
                    e.printStackTrace()
                }

                // Events started by a different login screen instance carry another tag and are
                // dropped here.
                if (params.timeFlag != timeFlag) { return }

                // data may still be null. wxLogin and qqLogin ignore null data, but only after
                // their config check.
                if (params.isWechat()) {
                    wxLogin(data)
                } else if (params.isQQ()) {
                    qqLogin(data)
                }
            }
            else -> {}
        }
    }
}
