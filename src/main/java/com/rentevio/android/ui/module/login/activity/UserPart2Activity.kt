/*
 * Second registration step: the user picks a birthday on a wheel date picker embedded in the
 * screen, sees the derived age and constellation, and moves on to UserPart3Activity only if the
 * age is 18 to 75. Every birthday change is written into the register info taken from the Params
 * extra, or from a local default when the extra is absent, and commit passes that same object to
 * the next step.
 */
package com.rentevio.android.ui.module.login.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.rentevio.android.R
import com.rentevio.android.data.model.RegisterInfo
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.view.widget.GradientColorCircle
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.TimeUtils
import java.io.Serializable
import java.util.Calendar
import java.util.Date

class UserPart2Activity : BaseActivity() {

    private var timePickerView: TimePickerView? = null

    private var age: String? = null
    private var constellation: String? = null
    private var birthday: Long = 0

    private val registerInfo = RegisterInfo.default()

    private val params = Params()

    private fun resolveParams(): Params {
        // Falls back to the local Params when the extra is missing or is not a Params.
        return (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params
    }

    private fun currentRegisterInfo(): RegisterInfo {
        return resolveParams().registerInfo ?: registerInfo
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_user_part_2
    }

    override fun initViewBindClick() {
        findViewById<TextView>(R.id.tv_age)?.click {
            timePickerView?.show()
        }
        findViewById<FrameLayout>(R.id.btn_commit)?.click {
            commit()
        }
    }

    override fun initViewData() {
        addJob(500) {
            findViewById<GradientColorCircle>(R.id.view_commit_color_circle)?.setData(
                currentRegisterInfo().startColorStr,
                currentRegisterInfo().endColorStr
            )
        }
        showSelectDate()
    }

    private fun refreshUI() {
        findViewById<TextView>(R.id.tv_age)?.text = age
        findViewById<TextView>(R.id.tv_constellation)?.text = constellation
    }

    private fun commit() {
        // Recovers the number by dropping the last character of the formatted age text and parsing
        // the rest; when no age is set yet, the text formatted for 0 is used, and it fails the
        // check below.
        val age = (age
            ?: ResourceUtils.getString(R.string.registerAge, 0))
            .substring(0, (age ?: ResourceUtils.getString(R.string.registerAge, 0)).length - 1)
            .toInt()
        // Ages 18 to 75 inclusive pass; any other age shows a toast and keeps the user on this
        // screen.
        if (age < 18) {
            toast("暂不开放该年龄段注册，\n这里现在还不太适合你")
            return
        }
        if (age > 75) {
            toast("暂不开放该年龄段注册，\n现实世界更需要花时间去经营")
            return
        }
        UserPart3Activity.newInstance(this, UserPart3Activity.Params().apply {
            registerInfo = currentRegisterInfo()
        })
    }

    private fun showSelectDate() {
        val startYear = TimeUtils.getYear(System.currentTimeMillis()) - 1
        val startMonth = TimeUtils.getMonth(System.currentTimeMillis())
        val startDay = TimeUtils.getDay(System.currentTimeMillis())
        val selectDay = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // Default date: startYear is already one before the current year, so subtracting 17 more
        // gives 18 years back; the month from TimeUtils is passed minus one, and then one day is
        // added.
        selectDay.set(startYear - 17, startMonth - 1, startDay)
        selectDay.add(Calendar.DATE, 1)
        endDate.set(startYear, startMonth, startDay)
        // Earliest selectable date; the latest one, endDate, falls in startYear.
        startDate.set(1950, 0, 1)
        // Seeding from the default date means commit has an age and a birthday even if the wheels
        // are never moved.
        age = ResourceUtils.getString(R.string.registerAge, TimeUtils.getAge(selectDay.time.time))
        constellation = TimeUtils.getConstellation(selectDay.time.time)
        birthday = selectDay.time.time
        currentRegisterInfo().birthday = birthday
        refreshUI()
        // The confirm callback is empty: the change listener fires as the wheels turn and updates
        // the same values as the seeding above.
        timePickerView = TimePickerBuilder(
            this
        ) { _: Date?, _: View? -> }.setDate(selectDay).setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.popupwindow_register_settinguserinfo_selectage) { }
            .setTimeSelectChangeListener { date ->
                age =
                    ResourceUtils.getString(R.string.registerAge, TimeUtils.getAge(date.time))
                constellation = TimeUtils.getConstellation(date.time)
                birthday = date.time
                currentRegisterInfo().birthday = birthday
                refreshUI()
            }.setBgColor(ResourceUtils.getColor(R.color._1A1A1A))
            .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))
            .setTextColorOut(ResourceUtils.getColor(R.color.white_50))
            .isAlphaGradient(true).setDividerColor(ResourceUtils.getColor(R.color.black))
            .setContentTextSize(22) //滚轮文字大小
            .setType(booleanArrayOf(true, true, true, false, false, false)) //显示的年月日时分秒
            .setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(1.6f)
            .setOutSideCancelable(false).isDialog(false)
            .setDecorView(findViewById(R.id.layout_time_selecter))
            .setTextXOffset(0, 0, 0, 40, 0, -40).isCenterLabel(false).build()
        // Attached to layout_time_selecter instead of a dialog, and neither an outside touch nor
        // the back key can dismiss it, so it stays on screen.
        timePickerView?.setKeyBackCancelable(false)
        timePickerView?.show()
    }

    class Params : Serializable {
        var registerInfo: RegisterInfo? = null
    }

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * Passing null lets resolveParams fall back to the local Params.
         */
        fun newInstance(context: Context, params: Params? = null) {
            context.startActivity(
                Intent(context, UserPart2Activity::class.java).putExtra(KEY_PARAMS, params)
            )
        }
    }
}
