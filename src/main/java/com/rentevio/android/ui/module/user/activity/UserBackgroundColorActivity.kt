/*
 * Shows a bottom dialog with a six-column grid of preset background color pairs read from the
 * stored app config, and marks the pair that matches the passed profile's current start and end
 * colors. Callers open it through newInstance with a Params extra. Tapping a pair posts an
 * EventBus event that carries the caller's timeFlag and the colors joined with dashes, and the
 * screen stays open. Opening fades in, and every exit fades out through the overridden finish.
 */
package com.rentevio.android.ui.module.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.user.adapter.UserBackgroundColorAdapter
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class UserBackgroundColorActivity : BaseActivity() {
    override fun layoutContentResID(): Int {
        return R.layout.activity_user_background_color
    }

    /**
     * Sent as a Serializable intent extra, and its defaults give a usable profile and timeFlag
     * when no extra is present.
     */
    class Params : Serializable {
        var userProfile: UserProfile = UserProfile()
        var timeFlag: String = ""
    }

    companion object {
        private const val KEY_PARAMS = "params"
        /**
         * The fade-in override runs only when the caller is an Activity, because other Context
         * types have no pending transition to set.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, UserBackgroundColorActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }

    private val params = Params()
    /**
     * Falls back to the empty field defaults when the extra is absent or is not a Params, so
     * callers never get null. Every call reads the intent again.
     */
    private fun resolveParams(): Params {
        val data = intent.getSerializableExtra(KEY_PARAMS)
        return data as? Params ?: params
    }

    /**
     * Built lazily on first use in initViewBindClick, then reused by initViewData, so both share
     * one adapter and its click listener.
     */
    private val backgroundColorAdapter by lazy {
        UserBackgroundColorAdapter().apply {
            setOnItemClickListener(object : UserBackgroundColorAdapter.OnItemClickListener {
                override fun color(position: Int, data: UserBackgroundColorAdapter.Item) {
                    // The colors are joined with "-", with no leading dash. For example,
                    // [16711680, 255] becomes "16711680-255", and a single color gives just that
                    // number.
                    val intColor = StringBuilder().apply {
                        data.colors.forEach { color ->
                            if (isEmpty()) {
                                append(color)
                            } else {
                                append("-").append(color)
                            }
                        }
                    }.toString()
                    // The event code UserBackgroundColor tags the event and timeFlag goes with it,
                    // so a subscriber can tell which request the color answers.
                    EventBus.getDefault().post(EventModel(EventCode.UserBackgroundColor, resolveParams().timeFlag, intColor))
                }
            })
        }
    }

    override fun initViewBindClick() {
        findViewById<View>(R.id.close1)?.click {
            finish()
        }
        findViewById<LinearLayout>(R.id.dialogLayout)?.startAnimation(AnimationUtils.loadAnimation(
            this, R.anim.slide_in_bottom))
        findViewById<RecyclerView>(R.id.recycler_view_background_color)?.apply {
            layoutManager = GridLayoutManager(this@UserBackgroundColorActivity, 6)
            adapter = backgroundColorAdapter
        }
        findViewById<ImageView>(R.id.close2)?.click {
            finish()
        }
    }

    override fun initViewData() {
        val appConfig = DbHelper.getAppConfig()
        backgroundColorAdapter.setData(arrayListOf<UserBackgroundColorAdapter.Item>().apply {
            appConfig.defaultPassportBackgroundColors.forEach { colors ->
                val startColor = if (!colors.isNullOrEmpty()) colors[0] else 0
                val endColor = if (!colors.isNullOrEmpty() && colors.size > 1) colors[1] else startColor
                add(UserBackgroundColorAdapter.Item(colors).apply {
                    selected = startColor == resolveParams().userProfile.info.startColor
                            && endColor == resolveParams().userProfile.info.endColor
                })
            }
        })
    }

    /**
     * Because finish is overridden here, both close views and the back path all get the fade-out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.fade_out)
    }

}
