/*
 * Shows a bottom-sliding dialog where the user picks a gender and a sexual orientation for a
 * UserProfile passed in through the launching Intent. Each option's click writes a numeric code
 * into the profile's info and then calls refreshGenderUI, which rebuilds the avatar, arrow and
 * highlight state from the profile's flags alone. Every edit lands on the profile object returned
 * by resolveParams. Closing posts that profile with the caller's timeFlag on the EventBus as a
 * UserGender event before finishing. Nothing is persisted here.
 */
package com.rentevio.android.ui.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import kotlinx.android.synthetic.main.popupwindow_userprofile_settinguserinfo_gender.*

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class SettingUserInfoGenderActivity : BaseActivity() {
    /**
     * Fallback used when the launching Intent carries no usable "params" extra, so an empty
     * UserProfile and an empty timeFlag stand in.
     */
    private val params = Params()

    /**
     * Re-reads the Intent extra on every call rather than caching it; the safe cast turns a
     * missing or wrongly typed extra into the local default instead of a ClassCastException.
     */
    private fun resolveParams(): Params {
        return (intent.getSerializableExtra("params") as? Params) ?: params
    }

    /**
     * Every click handler, refreshGenderUI and initViewData go through here, so reads and writes
     * all target the profile resolved from the Intent.
     */
    private fun getUserProfile(): UserProfile {
        return resolveParams().userProfile
    }

    override fun layoutContentResID() = R.layout.popupwindow_userprofile_settinguserinfo_gender

    companion object {
        /**
         * Launches the screen without returning anything. The fade-in is applied only when the
         * context is an Activity, because overridePendingTransition exists only there; an
         * application context starts the screen with the default transition.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, SettingUserInfoGenderActivity::class.java)
                    .putExtra("params", params))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }

    /**
     * Sets the exit transition after super.finish so that it replaces the default close animation
     * with a fade-out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

    /**
     * Both close controls end in the same path, so the result event is posted whichever one is
     * tapped.
     */
    override fun initViewBindClick() {
        dialogLayout?.let { it.startAnimation(AnimationUtils.loadAnimation(this@SettingUserInfoGenderActivity, R.anim.slide_in_bottom)) }
        // Delegates to close2 via performClick so the event-posting logic lives in one place.
        close1?.let {
            it.click {
                close2?.performClick()
            }
        }

        close2?.let {
            it.click {
                // Posts the edited profile together with the original timeFlag, which is echoed
                // back unchanged; finish runs only after the post.
                EventBus.getDefault().post(EventModel(EventCode.UserGender,resolveParams().timeFlag, resolveParams().userProfile))
                finish()
            }
        }
        selectMale?.let {
            it.click {
                // Gender codes written here are 1, 2 and 0. The UI then reacts through the
                // isGender* flags rather than these numbers, so a code that sets none of those
                // flags leaves the previous view state on screen.
                getUserProfile().info.gender = 1
                refreshGenderUI()
            }
        }
        selectFeMale?.let {
            it.click {
                getUserProfile().info.gender = 2
                refreshGenderUI()
            }
        }

        selectUnknow?.let {
            it.click {
                getUserProfile().info.gender = 0
                refreshGenderUI()
            }
        }

        registerSexmale?.let {
            it.click {
                // Orientation codes are 1, 2, 3 and 0, and each tap is followed by a full refresh,
                // so only the option matching the new code stays highlighted.
                getUserProfile().info.sexual_orientation = 1
                refreshGenderUI()
            }
        }

        registerSexfemale?.let {
            it.click {
                getUserProfile().info.sexual_orientation = 2
                refreshGenderUI()
            }
        }

        registerSextwo?.let {
            it.click {
                getUserProfile().info.sexual_orientation = 3
                refreshGenderUI()
            }
        }

        registerSexUnknown?.let {
            it.click {
                getUserProfile().info.sexual_orientation = 0
                refreshGenderUI()
            }
        }
    }

    /**
     * Draws the initial selection first, then applies the config-based hiding and colour setup;
     * none of these steps depend on each other.
     */
    override fun initViewData() {
        refreshGenderUI()
        // When the app config is marked sensitive, the title is swapped for a fixed string and the
        // whole orientation section is removed with GONE, so its click handlers become
        // unreachable.
        if (DbHelper.getAppConfig().isSensitive) {
            tv_title?.text = "修改性别"
            layout_sexual_orientation?.visibility = View.GONE
        }

        // The same gradient pair is pushed to every avatar and highlight background. The "2"
        // variants and the avatars receive an extra 0f argument that the "1" variants do not.
        val startColorStr = getUserProfile().info.startColorStr
        val endColorStr = getUserProfile().info.endColorStr

        maleAvatar?.setData(startColorStr, endColorStr, 0f)
        feMaleAvatar?.setData(startColorStr, endColorStr, 0f)
        unKnowAvatar?.setData(startColorStr, endColorStr, 0f)
        selectColorbg11?.setData(startColorStr, endColorStr)
        selectColorbg12?.setData(startColorStr, endColorStr, 0f)
        selectColorbg21?.setData(startColorStr, endColorStr)
        selectColorbg22?.setData(startColorStr, endColorStr, 0f)
        selectColorbg31?.setData(startColorStr, endColorStr)
        selectColorbg32?.setData(startColorStr, endColorStr, 0f)
        selectColorbg41?.setData(startColorStr, endColorStr)
        selectColorbg42?.setData(startColorStr, endColorStr, 0f)

    }

    /**
     * Branches are checked in order secret, male, female. In each branch exactly one avatar is
     * visible, one icon is selected and one arrow is visible, with the other arrows kept INVISIBLE
     * so they still hold their layout space. If no flag matches, nothing is changed.
     */
    private fun refreshGenderUI() {
        if (getUserProfile().info.isGenderSecret) {
            unKnowAvatar?.visibility = View.VISIBLE
            maleAvatar?.visibility = View.GONE
            feMaleAvatar?.visibility = View.GONE
            selectIconMale?.isSelected = false
            selectIconUnKnow?.isSelected = true
            selectIconFeMale?.isSelected = false

            jiantou3?.visibility = View.VISIBLE
            jiantou1?.visibility = View.INVISIBLE
            jiantou2?.visibility = View.INVISIBLE

        } else if (getUserProfile().info.isGenderMale) {
            unKnowAvatar?.visibility = View.GONE
            maleAvatar?.visibility = View.VISIBLE
            feMaleAvatar?.visibility = View.GONE
            selectIconMale?.isSelected = true
            selectIconFeMale?.isSelected = false
            selectIconUnKnow?.isSelected = false

            jiantou3?.visibility = View.INVISIBLE
            jiantou1?.visibility = View.VISIBLE
            jiantou2?.visibility = View.INVISIBLE

        } else if (getUserProfile().info.isGenderFemale) {
            unKnowAvatar?.visibility = View.GONE
            maleAvatar?.visibility = View.GONE
            feMaleAvatar?.visibility = View.VISIBLE
            selectIconFeMale?.isSelected = true
            selectIconMale?.isSelected = false
            selectIconUnKnow?.isSelected = false

            jiantou3?.visibility = View.INVISIBLE
            jiantou1?.visibility = View.INVISIBLE
            jiantou2?.visibility = View.VISIBLE
        }


        // Same pattern for orientation with four branches, checked in order secret, male, female,
        // both. Each branch shows exactly one selectColorbg pair (4x, 1x, 2x or 3x respectively)
        // and selects one background. The love icons are shown as neither, male only, female only
        // or both.
        if (getUserProfile().info.isSexualOrientationSecret) {
            maleLove?.visibility = View.GONE
            femaleLove?.visibility = View.GONE
            selectColorbg11?.visibility = View.GONE
            selectColorbg12?.visibility = View.GONE
            selectColorbg21?.visibility = View.GONE
            selectColorbg22?.visibility = View.GONE
            selectColorbg31?.visibility = View.GONE
            selectColorbg32?.visibility = View.GONE
            selectColorbg41?.visibility = View.VISIBLE
            selectColorbg42?.visibility = View.VISIBLE
            selectSexFeleBg?.isSelected = false
            selectSexFemaleBg?.isSelected = false
            selectSexTwoBg?.isSelected = false
            selectSexUnknownBg?.isSelected = true
        } else if (getUserProfile().info.isSexualOrientationMale) {
            maleLove?.visibility = View.VISIBLE
            femaleLove?.visibility = View.GONE
            selectColorbg11?.visibility = View.VISIBLE
            selectColorbg12?.visibility = View.VISIBLE
            selectColorbg21?.visibility = View.GONE
            selectColorbg22?.visibility = View.GONE
            selectColorbg31?.visibility = View.GONE
            selectColorbg32?.visibility = View.GONE
            selectColorbg41?.visibility = View.GONE
            selectColorbg42?.visibility = View.GONE
            selectSexFeleBg?.isSelected = true
            selectSexFemaleBg?.isSelected = false
            selectSexTwoBg?.isSelected = false
            selectSexUnknownBg?.isSelected = false
        } else if (getUserProfile().info.isSexualOrientationFemale) {
            maleLove?.visibility = View.GONE
            femaleLove?.visibility = View.VISIBLE
            selectColorbg11?.visibility = View.GONE
            selectColorbg12?.visibility = View.GONE
            selectColorbg21?.visibility = View.VISIBLE
            selectColorbg22?.visibility = View.VISIBLE
            selectColorbg31?.visibility = View.GONE
            selectColorbg32?.visibility = View.GONE
            selectColorbg41?.visibility = View.GONE
            selectColorbg42?.visibility = View.GONE
            selectSexFeleBg?.isSelected = false
            selectSexFemaleBg?.isSelected = true
            selectSexTwoBg?.isSelected = false
            selectSexUnknownBg?.isSelected = false
        } else if (getUserProfile().info.isSexualOrientationBoth) {
            maleLove?.visibility = View.VISIBLE
            femaleLove?.visibility = View.VISIBLE
            selectColorbg11?.visibility = View.GONE
            selectColorbg12?.visibility = View.GONE
            selectColorbg21?.visibility = View.GONE
            selectColorbg22?.visibility = View.GONE
            selectColorbg31?.visibility = View.VISIBLE
            selectColorbg32?.visibility = View.VISIBLE
            selectColorbg41?.visibility = View.GONE
            selectColorbg42?.visibility = View.GONE
            selectSexFeleBg?.isSelected = false
            selectSexFemaleBg?.isSelected = false
            selectSexTwoBg?.isSelected = true
            selectSexUnknownBg?.isSelected = false
        }

    }

    /**
     * Serializable so it can travel as the "params" Intent extra; both fields default to empty
     * values when the caller does not set them.
     */
    class Params : Serializable{
        var userProfile: UserProfile = UserProfile()
        var timeFlag: String = ""
    }
}
