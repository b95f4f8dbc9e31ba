/*
 * Collects the gender and sexual orientation choices that finish registration, then writes them,
 * together with the rest of the registration data, to the user's profile and opens the main
 * screen. Taps on the option buttons only change the two selection fields and call refreshUI.
 * refreshUI redraws every circle, check mark and the commit button's alpha from those fields, and
 * no other UI state is kept. Registration data comes from the Params extra passed to newInstance,
 * with a default RegisterInfo used when none is given. On commit the presenter first updates the
 * profile and, only if that succeeds, reloads it before MainActivity replaces the activity stack.
 */
package com.rentevio.android.ui.module.login.activity

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.RegisterInfo
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.dateFormat
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.utils.AppManager
import com.rentevio.android.utils.ShakeAndVibrateUtil
import kotlinx.android.synthetic.main.activity_user_part_3.*

import java.io.Serializable

/**
 * 注册填写信息页面
 */
class UserPart3Activity : BaseActivity() {

    // 默认参数
    private val params = Params()

    /**
     * 获取注册信息
     */
    private val registerInfo: RegisterInfo
        get() {
            // Params without a registerInfo, including the field default, fall back to the single
            // defaultRegisterInfo created with this activity, so repeated reads return that same
            // object.
            return currentParams.registerInfo ?: this.defaultRegisterInfo // 注册信息
        }

    /**
     * 获取 Intent 传递的参数
     */
    private val currentParams: Params
        get() {
            // Read again on every access. If the activity was started with no Params, which
            // newInstance does by default, or the extra holds another type, the empty params field
            // is used instead.
            val any = intent.getSerializableExtra(KEY_PARAMS)
            return if (any is Params) any else this.params
        }

    private val defaultRegisterInfo = RegisterInfo.default()

    val userProfilePresenter = UserProfilePresenter()
    /**
     * Gender choice: 1 male, 2 female, 0 secret, -1 nothing chosen yet. sexSelect holds one of the
     * UserProfile.Info orientation constants or -1. Both fields are read only through the
     * isGenderSelect and isSexSelect helpers.
     */
    private var genderSelect = -1
    private var sexSelect = -1

    override fun initViewBindClick() {
        /**
         * 完善信息
         */

        btn_gender_male?.click {
            // The check runs before genderSelect changes, so it compares against the previous
            // choice. Switching from female to male replays the fade, but a second tap on male
            // does not.
            if (!isGenderSelectMale()) {
                showAnimation()
            }
            genderSelect = 1
            refreshUI()
        }

        btn_gender_female?.click {
            // 未选中时, 点击后, 显示动画
            if (!isGenderSelectFemale()) {
                showAnimation()
            }
            genderSelect = 2
            refreshUI()
        }

        btn_gender_secret?.click {
            if (!isGenderSelectSecret()) {
                showAnimation()
            }
            genderSelect = 0
            refreshUI()
        }

        btn_sex_male?.click {
            // Orientation buttons vibrate on every tap, even on the current choice, and never
            // animate.
            ShakeAndVibrateUtil.defaultVibrate50()
            sexSelect = UserProfile.Info.SEXUAL_ORIENTATION_MALE
            refreshUI()
        }

        btn_sex_female?.click {
            ShakeAndVibrateUtil.defaultVibrate50()
            sexSelect = UserProfile.Info.SEXUAL_ORIENTATION_FEMALE
            refreshUI()
        }

        btn_sex_both?.click {
            ShakeAndVibrateUtil.defaultVibrate50()
            sexSelect = UserProfile.Info.SEXUAL_ORIENTATION_BOTH
            refreshUI()
        }

        btn_sex_secret?.click {
            ShakeAndVibrateUtil.defaultVibrate50()
            sexSelect = UserProfile.Info.SEXUAL_ORIENTATION_SECRET
            refreshUI()
        }

        btn_commit?.click {
            // The button stays clickable even when refreshUI has dimmed it. With isToast true, an
            // incomplete form vibrates and prompts for the first missing choice instead of
            // submitting.
            if (!isEnteredAll(true)) {
                return@click
            }

            // These values are stored in registerInfo first and then read back from it when info
            // is filled below.
            registerInfo.gender = genderSelect
            registerInfo.sexualOrientation = sexSelect
            // Disabling the button guards against a second submit while the update is in flight.
            // It is re-enabled when the update or the reload fails, or after the profile is reloaded.
            btn_commit?.isEnabled = false
            // Starts from the logged-in user's stored profile info, so every field except the six
            // assigned below keeps the value AppToken already holds.
            val info = AppToken.instance.userProfile.info.getDeepCopy()
            info.apply {
                avatar = registerInfo.avatar
                nickname = registerInfo.nickname
                background_color = registerInfo.background_color
                // Birthday is sent as an eight-digit year-month-day string.
                birthday = registerInfo.birthday.dateFormat("yyyyMMdd")
                gender =  registerInfo.gender
                sexual_orientation = registerInfo.sexualOrientation
            }
            userProfilePresenter.updateUserProfile(
                info,
                {
                    // Runs only after the update succeeds. The profile is fetched again for the
                    // current uid, and MainActivity is started before all activities are finished,
                    // so the user lands on the main screen.
                    userProfilePresenter.getUserProfile(AppToken.instance.uid,
                        success = {
                            // 注册完成, 进入首页
                            btn_commit?.isEnabled = true
                            MainActivity.newInstance(this)
                            AppManager.instance.finishAllActivity()
                        },
                        error = {
                            btn_commit?.isEnabled = true
                        },
                    )
                },
                {
                    btn_commit?.isEnabled = true
                },
            )
        }
    }

    override fun initViewData() {
        addPresenters(userProfilePresenter)

        // 敏感模式下, 隐藏性向, 默认选择保密
        if (DbHelper.appConfig.isSensitive) {
            sexSelect = UserProfile.Info.SEXUAL_ORIENTATION_SECRET
            layout_sexual_orientation?.visibility = View.INVISIBLE
        }
        // Draws the state before any tap. No gender is chosen yet, so the commit button starts at
        // alpha 0.1.
        refreshUI()
    }

    override fun layoutContentResID(): Int = R.layout.activity_user_part_3

    /**
     * Derives every option view from genderSelect and sexSelect alone, so calling it after any
     * change keeps the views matching the fields. The liked marker under male shows for
     * orientation male or both, and the one under female for female or both.
     */
    private fun refreshUI() {
        view_gender_male_color_circle?.setData(registerInfo.startColorStr, registerInfo.endColorStr)
        view_gender_male_color_circle?.visibility =
            if (isGenderSelectMale()) View.VISIBLE else View.GONE
        iv_gender_male?.isSelected = isGenderSelectMale()
        iv_gender_male_feed_liked_true?.visibility =
            if (isSexSelectMale() || isSexSelectBoth()) View.VISIBLE else View.GONE
        view_gender_female_color_circle?.setData(registerInfo.startColorStr, registerInfo.endColorStr)
        view_gender_female_color_circle?.visibility =
            if (isGenderSelectFemale()) View.VISIBLE else View.GONE
        iv_gender_female?.isSelected = isGenderSelectFemale()
        iv_gender_female_feed_liked_true?.visibility =
            if (isSexSelectFemale() || isSexSelectBoth()) View.VISIBLE else View.GONE
        view_gender_secret_color_circle?.setData(registerInfo.startColorStr, registerInfo.endColorStr)
        view_gender_secret_color_circle?.visibility =
            if (isGenderSelectSecret()) View.VISIBLE else View.GONE
        iv_gender_secret?.isSelected = isGenderSelectSecret()
        // Both animated layouts stay INVISIBLE until any gender is chosen, which keeps their
        // space; showAnimation fades their alpha in.
        layout_animate_1?.visibility = if (isGenderSelected()) View.VISIBLE else View.INVISIBLE
        iv_gender_select_male?.visibility =
            if (isGenderSelectMale()) View.VISIBLE else View.INVISIBLE
        iv_gender_select_female?.visibility =
            if (isGenderSelectFemale()) View.VISIBLE else View.INVISIBLE
        iv_gender_select_secret?.visibility =
            if (isGenderSelectSecret()) View.VISIBLE else View.INVISIBLE
        layout_animate_2?.visibility = if (isGenderSelected()) View.VISIBLE else View.INVISIBLE
        // A chosen orientation circle takes the registration gradient colors, and the unchosen
        // ones get the fixed white arguments.
        if (isSexSelectMale()) {
            view_sex_male_color_circle?.setData(
                registerInfo.startColorStr,
                registerInfo.endColorStr,
            )
        } else {
            view_sex_male_color_circle?.setData("#FFFFFF", "#FFFFFF", 0.05f)
        }
        iv_sex_male?.isSelected = isSexSelectMale()
        if (isSexSelectFemale()) {
            view_sex_female_color_circle?.setData(
                registerInfo.startColorStr,
                registerInfo.endColorStr,
            )
        } else {
            view_sex_female_color_circle?.setData("#FFFFFF", "#FFFFFF", 0.05f)
        }
        iv_sex_female?.isSelected = isSexSelectFemale()
        if (isSexSelectBoth()) {
            view_sex_both_color_circle?.setData(
                registerInfo.startColorStr,
                registerInfo.endColorStr,
            )
        } else {
            view_sex_both_color_circle?.setData("#FFFFFF", "#FFFFFF", 0.05f)
        }
        iv_sex_both?.isSelected = isSexSelectBoth()
        if (isSexSelectSecret()) {
            view_sex_secret_color_circle?.setData(
                registerInfo.startColorStr,
                registerInfo.endColorStr,
            )
        } else {
            view_sex_secret_color_circle?.setData("#FFFFFF", "#FFFFFF", 0.05f)
        }
        iv_sex_secret?.isSelected = isSexSelectSecret()
        val isEnteredAll = isEnteredAll()
        btn_commit?.apply {
            // Alpha only signals completeness; the button stays enabled either way.
            alpha = if (isEnteredAll) 1.0f else 0.1f
        }
        view_commit_color_circle?.setData(registerInfo.startColorStr, registerInfo.endColorStr)
    }

    /**
     * 是否已经填写完所有信息
     */
    private fun isEnteredAll(isToast: Boolean = false): Boolean {
        // Gender is checked first and short-circuits. With both choices missing, only the gender
        // prompt appears, and after a gender is chosen the next tap shows the orientation prompt.
        if (!isGenderSelected(isToast)) return false
        if (!isSexSelected(isToast)) return false
        return true
    }

    private fun isGenderSelected(isToast: Boolean = false): Boolean {
        val isSelect = (isGenderSelectMale() || isGenderSelectFemale() || isGenderSelectSecret())
        if (!isSelect && isToast) {
            ShakeAndVibrateUtil.defaultVibrate50()
            toast("请选择你的性别")
        }
        return isSelect
    }

    private fun isGenderSelectMale() = genderSelect == 1

    private fun isGenderSelectFemale() = genderSelect == 2

    private fun isGenderSelectSecret() = genderSelect == 0

    private fun isSexSelected(isToast: Boolean = false): Boolean {
        val isSelect = (isSexSelectMale() || isSexSelectFemale() || isSexSelectBoth() || isSexSelectSecret())
        if (!isSelect && isToast) {
            ShakeAndVibrateUtil.defaultVibrate50()
            toast("请选择你的性向")
        }
        return isSelect
    }

    private fun isSexSelectMale() = sexSelect == UserProfile.Info.SEXUAL_ORIENTATION_MALE

    private fun isSexSelectFemale() = sexSelect == UserProfile.Info.SEXUAL_ORIENTATION_FEMALE

    private fun isSexSelectBoth() = sexSelect == UserProfile.Info.SEXUAL_ORIENTATION_BOTH

    private fun isSexSelectSecret() = sexSelect == UserProfile.Info.SEXUAL_ORIENTATION_SECRET

    private fun showAnimation() {
        // Fades both animated layouts from alpha 0 to 1 over 300 ms. Each call builds its own
        // animator and set.
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            layout_animate_1?.alpha = value
            layout_animate_2?.alpha = value
        }
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(animator)
        animatorSet.duration = 300
        animatorSet.start()
    }

    /**
     * Serializable so it can travel as an Intent extra. A null registerInfo makes the screen use
     * the default.
     */
    class Params : Serializable {
        var registerInfo: RegisterInfo? = null
    }

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * 启动页面, 传递参数的方法
         */
        fun newInstance(context: Context, params: Params? = null) {
            // A null params still puts the key. currentParams then finds no Params value and uses
            // the default.
            context.startActivity(
                Intent(
                    context,
                    UserPart3Activity::class.java,
                ).putExtra(KEY_PARAMS, params),
            )
        }
    }
}
