/*
 * Binds a mobile number to an account that signed in through a third-party login. The user enters
 * a phone number, requests an SMS code, and types the 4-character code. Registration then sends
 * the RSA-encrypted number, country code, code and the third-party credentials from RegisterInfo.
 * The single next button does two jobs: its first press requests the code, and later presses
 * submit. After registration the user profile is loaded and decides between the guided profile
 * screen and MainActivity, while the area code arrives as an EventBus event from
 * SelectAreaCodeActivity.
 */
package com.rentevio.android.ui.module.login.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.rentevio.android.R
import com.rentevio.android.data.model.RegisterInfo
import com.rentevio.android.http.request.gateway.RegisterParams
import com.rentevio.android.http.response.model.User
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.isMobile
import com.rentevio.android.ui.extensions.textTrim
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.ui.mvp.CaptchaPresenter
import com.rentevio.android.ui.mvp.RegisterPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ShakeAndVibrateUtil
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_bind_phone_first.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneFirstActivity : BaseActivity() {

    companion object {
        private const val KEY_REGISTER_INFO = "register_info"

        /**
         * Puts the RegisterInfo into the intent extras under KEY_REGISTER_INFO, where
         * getRegisterInfo reads it back.
         */
        fun newInstance(context: Context, registerInfo: RegisterInfo) {
            context.startActivity(
                Intent(context, BindPhoneFirstActivity::class.java).putExtra(KEY_REGISTER_INFO, registerInfo)
            )
        }
    }

    private var captchaDisposable: Disposable? = null

    private val registerInfo = RegisterInfo.default()
    /**
     * Reads the intent extra again on every call and falls back to the default registerInfo field
     * when the extra is missing or is not a RegisterInfo.
     */
    internal fun getRegisterInfo(): RegisterInfo {
        var temp = intent.getSerializableExtra(KEY_REGISTER_INFO)
        if (temp !is RegisterInfo) {
            temp = null
        }
        return (temp as? RegisterInfo) ?: registerInfo
    }

    private val mobile: String
        get() = etLoginPhone?.textTrim() ?: ""

    private val captcha: String
        get() = etLoginVeriCode?.textTrim() ?: ""
    /**
     * Drops the first character of the displayed area code, so "+86" becomes "86".
     */
    val countryCode: String
        get() = gotoSelectAreCode.text.toString().substring(1)


    override fun initViewBindClick() {
        // Registers the three presenters with the base activity; initViewData separately attaches
        // the captcha and register presenters to this view.
        addPresenters(captchaPresenter, registerPresenter, userProfilePresenter)
        gotoSelectAreCode?.click {
            SelectAreaCodeActivity.newInstance(it.context, SelectAreaCodeActivity.Params().apply {
                code = gotoSelectAreCode?.text?.toString() ?: ""
            })
        }
        gotoSelectAreCodeIcon?.click {
            gotoSelectAreCode.performClick()
        }
        // 手机号输入框
        etLoginPhone?.addTextChangedListener(object : TextWatcher {
            // Whenever the trimmed number is shorter than 11 characters, the code row is hidden
            // and cleared, and isSendCode is reset. For example, deleting one digit from an
            // 11-digit number makes the next press request a fresh code instead of submitting.
            override fun afterTextChanged(s: Editable?) {
                val len = s?.textTrim()?.length ?: 0
                if (len < 11) {
                    llLoginVeriCode?.visibility = View.INVISIBLE
                    codeLine?.visibility = View.INVISIBLE
                    etLoginVeriCode?.setText("")
                    isSendCode = true
                }
                refreshBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The keyboard's send action presses next; returning false leaves the default editor
        // handling in place.
        etLoginPhone?.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                next?.performClick()
            }
            false
        }
        // 验证码输入框
        etLoginVeriCode?.addTextChangedListener(object : TextWatcher {
            // Caps the code at 4 characters. Typing "12345" deletes the fifth character and shakes
            // the row, and the delete fires this watcher again with length 4, which changes
            // nothing.
            override fun afterTextChanged(s: Editable) {
                val len = s.toString().trim().length
                if (len > 4) {
                    s.delete(4, len)
                    ShakeAndVibrateUtil.defaultShakeAndVibrate(llLoginVeriCode)
                }
                refreshBtnLogin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        etLoginVeriCode?.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                next?.performClick()
            }
            false
        }
        requestCode?.click {
            sendCode()
        }
        // While isSendCode is true, a press clears the flag and requests a code through
        // requestCode's click handler. Otherwise it checks for at least 4 code characters before
        // registering.
        next?.click {
            if (isSendCode) {
                isSendCode = false
                requestCode?.performClick()
            } else {
                if (captcha.length < 4) {
                    ToastUtil.toast(R.string.registerCodeCantLess4)
                    return@click
                }
                register()
            }
        }
    }

    /**
     * True means the next press should request a code. It is cleared on that first press and set
     * back only by the phone watcher when the number becomes too short.
     */
    var isSendCode = true

    override fun initViewData() {
        captchaPresenter.attachView(this)
        registerPresenter.attachView(this)
        // 弹出虚拟键盘
        addJob(200) {
            showSoftKeyboard(etLoginPhone)
        }
    }

    override fun layoutContentResID(): Int = R.layout.activity_bind_phone_first

    // 刷新下一步按钮状态
    private fun refreshBtnLogin() {
        // The button is enabled when the number passes isMobile. Once the code row is visible, it
        // also needs at least 4 code characters; disabled state dims the arrow icon to 0.2 alpha.
        var enable = isEnteredMobile(false)
        if (llLoginVeriCode?.visibility == View.VISIBLE) {
            enable = enable && isEnteredCaptcha(false)
        }
        if (enable) {
            next?.isEnabled = true
            nextRightIcon?.alpha = 1F
        } else {
            next?.isEnabled = false
            nextRightIcon?.alpha = 0.2F
        }
    }

    // 判断 `手机号` 是否输入
    private fun isEnteredMobile(isToast: Boolean): Boolean {
        // Only toasts when isToast is true, and every call in this class passes false, so the
        // check stays silent.
        if (!mobile.isMobile()) {
            if (isToast) {
                toast(ResourceUtils.getString(R.string.loginInvalidPhoneNumber))
            }
            return false
        }
        return true
    }

    // 判断 `验证码` 是否输入
    private fun isEnteredCaptcha(isToast: Boolean): Boolean {
        if (captcha.length < 4) {
            if (isToast) {
                toast(R.string.registerCodeCantLess4)
            }
            return false
        }
        return true
    }

    // 倒计时
    private fun startTimer() {
        // Cancels any running countdown so two intervals never update the same button.
        captchaDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }

        val time = 60L

        // Shows the full "60s" label at once, because the interval's first tick comes only after
        // one second.
        requestCode?.text = ResourceUtils.getString(R.string.loginVeriCodeCountdown, "${time}s")

        // Ticks t run from 0 to 59, one per second, and stop on activity destroy. Each tick before
        // the last disables the button and shows 59 minus t, so t=0 shows 59 and t=58 shows 1. At
        // t=59 the button is re-enabled with its normal label.
        captchaDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .take(time)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { t ->
                if (t == time - 1) {
                    requestCode?.isEnabled = true
                    requestCode?.setTextColor(ResourceUtils.getColor(R.color.white_90))
                    requestCode?.text = ResourceUtils.getString(R.string.register_bindphone_requestcode)
                } else {
                    requestCode?.isEnabled = false
                    requestCode?.setTextColor(ResourceUtils.getColor(R.color.white_20))
                    requestCode?.text = "重新获取(${(time - 1) - t})"
                }
            }
    }

    //captchaPresenter
    private val captchaPresenter = CaptchaPresenter()

    // 发送验证码
    private fun sendCode() {
        // Disables the button while the request is pending. Success starts the countdown and error
        // restores the button. The finish block reveals and focuses the code row and then
        // refreshes the next button.
        requestCode?.isEnabled = false
        captchaPresenter.captcha(
            mobile = CryptoUtils.encryptWithRSA(mobile),
            country_code = countryCode,
            success = {
                startTimer()
            },
            error = {
                requestCode?.isEnabled = true
                requestCode?.setTextColor(Color.parseColor("#fffFFF"))
                requestCode?.setText(R.string.register_bindphone_requestcode)
            },
            finish = {
                llLoginVeriCode?.visibility = View.VISIBLE
                codeLine?.visibility = View.VISIBLE
                etLoginVeriCode?.isFocusable = true
                etLoginVeriCode?.isFocusableInTouchMode = true
                etLoginVeriCode?.requestFocus()
                refreshBtnLogin()
                // 自动弹出虚拟键盘
                showSoftKeyboard(etLoginVeriCode)
            }
        )
    }

    //registerPresenter
    private val registerPresenter = RegisterPresenter()

    private fun register() {
        // The number is RSA-encrypted but the code and country code are sent as typed. The
        // third-party block copies the login type, open_id, union_id and access token from
        // RegisterInfo.
        RegisterParams().apply {
            this.mobile = CryptoUtils.encryptWithRSA(this@BindPhoneFirstActivity.mobile)
            this.country_code = countryCode
            this.captcha = this@BindPhoneFirstActivity.captcha
            this.third_login = RegisterParams.ThirdLogin().apply {
                this.type = getRegisterInfo().loginType
                this.open_id = getRegisterInfo().openId
                this.union_id = getRegisterInfo().unionId
                this.access_token = getRegisterInfo().accessToken
            }
        }.let { params ->
            registerPresenter.register(
                registerParams = params,
                success = { user ->
                    loginOrRegisterSuccessCallback.invoke(user, ResourceUtils.getString(R.string.registerFail))
                },
                error = {
                    // 请求失败
                },
                finish = {
                    // 请求完成
                }
            )
        }
    }

    //userProfilePresenter
    private val userProfilePresenter = UserProfilePresenter()
    /**
     * A null user only shows the passed text, which register supplies as its failure message.
     * Otherwise the profile is fetched by uid, and only an isNeedGuideUserInfo of exactly true
     * leads to the guide flow; any other value goes to toMain.
     */
    private val loginOrRegisterSuccessCallback: (User?, String) -> Unit = { user, toastStr ->
        if (user == null) {
            toast(toastStr)
        } else {
            userProfilePresenter.getUserProfile(user.uid,
                success = { intelInfo ->
                    val isNeedGuide = intelInfo?.info?.isNeedGuideUserInfo == true
                    if (isNeedGuide) {
                        // Converts the network avatar first, and the guide screen opens only from
                        // this block's success callback, with the converted image stored on the
                        // RegisterInfo.
                        BitmapUtils.netImage2IslandImage(getRegisterInfo().avatar,
                            /* 网络转内部图片成功 */
                            { islandAvatar ->
                                getRegisterInfo().avatar = islandAvatar
                                val loginType = getRegisterInfo().loginType
                                // Records "wechat" or "qq" as the analytics variable, and an empty
                                // string for any other login type.
                                GrowingIOTrackHelper.setPeopleVariable(
                                    when (loginType) {
                                        "wechat" -> "wechat"
                                        "qq" -> "qq"
                                        else -> ""
                                    }
                                )
                                UserPart1Activity.newInstance(this, UserPart1Activity.Params().apply {
                                    registerInfo = this@BindPhoneFirstActivity.getRegisterInfo()
                                })
                                // Finishes this screen so back navigation does not return to phone
                                // binding.
                                finish()
                            }
                        )
                    } else {
                        toMain()
                    }
                }
            )
        }
    }

    internal fun toMain() {
        MainActivity.newInstance(this)
        // Finishing here removes the binding screen from the back stack once the main screen
        // starts.
        finish()
    }

    override fun onDestroy() {
        // Hides the keyboard before the base class tears the activity down.
        hideSoftKeyboard()
        super.onDestroy()
    }

    /**
     * Runs on the main thread. For SelectAreaCode events, the first payload item is the selected
     * code string, which countryCode later reads without its leading character.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        val eventCode = eventModel.eventCode
        if (eventCode == EventCode.SelectAreaCode) {
            val code = eventModel.`object`[0] as String
            gotoSelectAreCode.text = code
        }
    }

}
