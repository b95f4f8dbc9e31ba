/*
 * Shows one user's uid, level, IP, device info and full profile JSON, with buttons to copy the
 * text and a picker to change the level. The profile first comes from the intent's Params. It is
 * kept in a local field once replaced, and getUserProfile resolves which copy to read.
 * initViewData registers the presenters and leaves at once when there is no uid. Otherwise it
 * fills the id and level and asks for device info, and that reply fills the detail text and
 * enables copy-all. When a level is picked, updateUserLevelByApp sends it and, on success, changes
 * the level in place and redraws.
 */
package com.rentevio.android.ui.module.user.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.rentevio.android.R
import com.rentevio.android.http.request.gateway.UpdateUserLevelByAppParams
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.mvp.DeviceInfoPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ToastUtil
import java.io.Serializable

class UserExtensionActivity : BaseActivity() {
    override fun layoutContentResID(): Int {
        return R.layout.activity_user_extension
    }

    /**
     * Nullable, and a missing profile or uid makes initViewData close the screen.
     */
    class Params : Serializable {
        var userProfile: UserProfile? = null
    }

    companion object {
        private const val KEY_PARAMS = "params"
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(
                    context,
                    UserExtensionActivity::class.java
                ).putExtra(KEY_PARAMS, params)
            )
        }
    }

    private val userProfilePresenter = UserProfilePresenter()
    private val deviceInfoPresenter = DeviceInfoPresenter()
    private val params = Params()
    private fun resolveParams(): Params {
        val data = intent.getSerializableExtra(KEY_PARAMS)
        return data as? Params ?: params
    }

    private var userProfile: UserProfile = UserProfile()
    /**
     * Uses the local field once it has a uid, otherwise the intent's profile, otherwise the empty
     * local default. So until setUserProfile runs, all reads go to the intent copy.
     */
    private fun getUserProfile(): UserProfile {
        return userProfile.takeIf { !it.uid.isNullOrEmpty() } ?: resolveParams().userProfile ?: userProfile
    }

    /**
     * Writes both copies so that getUserProfile agrees whichever branch it takes, then redraws the
     * id and level.
     */
    private fun setUserProfile(value: UserProfile) {
        userProfile = value
        resolveParams().userProfile = value
        refreshUserProfileContent()
    }

    override fun initViewBindClick() {
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        findViewById<TextView>(R.id.btn_copy_id)?.radius(14)
        findViewById<TextView>(R.id.btn_copy_id)?.click {
            // Copies the displayed id, which reflects the last refreshUserProfileContent call
            // rather than the field directly.
            val uid = findViewById<TextView>(R.id.tv_user_id)?.text?.toString()
            clipboard(uid)
        }
        findViewById<TextView>(R.id.btn_copy_all)?.radius(14)
        findViewById<TextView>(R.id.btn_edit_user_level)?.radius(14)
        findViewById<TextView>(R.id.btn_edit_user_level)?.click {
            selectLevel()
        }
        findViewById<NestedScrollView>(R.id.layout_user_extension)?.radius(4)
    }

    override fun initViewData() {
        // The presenters are registered before any request is made through them.
        addPresenters(userProfilePresenter, deviceInfoPresenter)
        // With no uid there is nothing to query, and the return skips the device-info request.
        if (getUserProfile().uid.isNullOrEmpty()) {
            finish()
            return
        }
        refreshUserProfileContent()
        deviceInfoPresenter.getDeviceInfo(getUserProfile().uid, success = { info ->
            val text = run {
                // Commas in deviceInfo become line breaks. A null info or null field is printed as
                // the text "null" by Kotlin string templates.
                val infoText = "${info?.ip}\n\n${info?.deviceInfo?.replace(",", "\n")}\n\n"
                val userProfileJson = GsonUtils.getInstance().toJson(getUserProfile())
                "${infoText}${userProfileJson}"
            }
            findViewById<TextView>(R.id.tv_user_extension)?.text = text
            findViewById<TextView>(R.id.btn_copy_all)?.click {
                // The uid is put before the IP, device and JSON text.
                clipboard("${getUserProfile().uid}\n\n$text")
            }
        })
    }

    private fun refreshUserProfileContent() {
        findViewById<TextView>(R.id.tv_user_id)?.text = getUserProfile().uid
        findViewById<TextView>(R.id.tv_user_level)?.text = getUserProfile().info.level.toString()
    }

    private fun clipboard(content: String?) {
        // Null or empty content is skipped, with no clipboard write and no toast.
        if (content.isNullOrEmpty()) {
            return
        }
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).apply {
            setText(content)
            ToastUtil.toast("已复制到粘贴板")
        }
    }

    private fun selectLevel() {
        // The two lists are parallel: picker row i maps to values[i], and options only labels
        // them.
        val options = arrayListOf("普通 0", "低质 1", "良好 2", "优质 3")
        val values = arrayListOf(0, 1, 2, 3)
        var defaultIndex = 0
        val defLevel = getUserProfile().info.level
        // Since the values are unique, at most one index matches. A level outside 0 to 3 leaves
        // the default at row 0.
        values.forEachIndexed { index, value ->
            if (defLevel == value) {
                defaultIndex = index
                return@forEachIndexed
            }
        }
        // Declared first so that the layout callback can refer to the picker built afterwards and
        // read it when the buttons are tapped.
        var mPickerView: OptionsPickerView<String>? = null
        mPickerView = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, _, _, _ ->
                try {
                    // The try covers both the index lookup and the request, so a failure in either
                    // is only logged.
                    val level = values[options1]
                    updateUserLevelByApp(level)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            })
            .setLayoutRes(R.layout.view_userprofile_select_level) { v ->
                v?.findViewById<View>(R.id.btn_left)?.click {
                    mPickerView?.dismiss()
                }
                v?.findViewById<View>(R.id.btn_right)?.click {
                    // returnData passes the current selection to the OnOptionsSelectListener above
                    // before the picker closes.
                    mPickerView?.returnData()
                    mPickerView?.dismiss()
                }
            }
            .setOptionsSelectChangeListener { _, _, _ -> }
            .setSelectOptions(defaultIndex)
            .setBgColor(ResourceUtils.getColor(R.color._1A1A1A))
            .setTextColorCenter(ResourceUtils.getColor(R.color.white_85))
            .setTextColorOut(ResourceUtils.getColor(R.color.white_50))
            .isAlphaGradient(true)
            .setDividerColor(ResourceUtils.getColor(R.color.black))
            .setContentTextSize(22)
            .setLabels("", "", "")
            .setLineSpacingMultiplier(1.6f)
            .setTextXOffset(0, 0, 0)
            .isCenterLabel(false)
            .build<String>()
        mPickerView.setPicker(options)
        mPickerView.show()
    }

    private fun loadUserProfile() {
        // Non-null data replaces the profile through setUserProfile, and an error only redraws the
        // current values.
        userProfilePresenter.getUserProfile(getUserProfile().uid, success = { data ->
            data?.let {
                setUserProfile(data)
            }
        }, error = {
            refreshUserProfileContent()
        })
    }

    private fun updateUserLevelByApp(level: Int) {
        val params = UpdateUserLevelByAppParams()
        params.target_uid = getUserProfile().uid
        params.level = level
        // On success the level changes in place on whichever profile getUserProfile resolves, so
        // the display and the picker's next default both use it.
        userProfilePresenter.updateUserLevelByApp(params, success = {
            getUserProfile().info.level = level
            refreshUserProfileContent()
        })
    }

}
