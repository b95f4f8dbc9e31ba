/*
 * Shows an app-update guide whose way forward is the go button. The launch Params carry an action
 * and a source. next() sends the user to login, to the profile-setup flow, or to MainActivity,
 * followed by RouterActivity when the action is a router scheme. Back presses do nothing here.
 */
package com.rentevio.android.ui.module.guide.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.login.activity.LoginActivity
import com.rentevio.android.ui.module.login.activity.UserPart1Activity
import com.rentevio.android.ui.module.main.activity.MainActivity
import com.rentevio.android.utils.RouterScheme
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable

class UpdateAppGuideActivity : BaseActivity() {

    companion object {
        private const val KEY_PARAMS = "params"

        fun newInstance(context: Context, params: Params) {
            context.apply {
                startActivity(
                    Intent(this, UpdateAppGuideActivity::class.java)
                        .putExtra(KEY_PARAMS, params)
                )
            }
        }
    }

    class Params : Serializable {
        var action = ""
        var from = ""
    }

    /**
     * This is the fallback used when the intent has no Params extra, and it gives empty action and
     * from strings.
     */
    private val params = Params()

    private fun resolveParams(): Params {
        return intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params
    }

    /**
     * The action is read from the intent again on each access, not cached.
     */
    private val action: String
        get() {
            return resolveParams().action
        }

    override fun layoutContentResID(): Int {
        return R.layout.activity_update_app_guide
    }

    override fun initViewBindClick() {

        this.findViewById<TextView>(R.id.btn_go)?.let {
            it.click {
                next()
            }
        }
    }

    override fun initViewData() {

    }

    override fun onBackPressed() {
        // no invocation super.onBackPressed()
    }

    private fun next() {
        // The checks run in order, login first and then the profile guide. Each branch finishes
        // this screen and returns.
        if (!AppToken.getInstance().isLogin) {
            LoginActivity.newInstance(this)
            finish()
            return
        }

        // 注册流程的检查
        if (AppToken.getInstance().userProfile.info.isNeedGuideUserInfo) {
            UserPart1Activity.newInstance(this)
            finish()
            return
        }

        val context = this

        // MainActivity is started first, so a routed page, which is started afterwards, opens
        // above it.
        MainActivity.newInstance(context)

        if (RouterScheme.isRouter(action)) {
            // For a club link, a ClubRoom holding only the parsed roomId is built just to record
            // the participation event.
            RouterScheme.genRouterScheme(action)?.apply {
                if (isClub) {
                    ClubRoom().apply {
                        id = roomId
                    }.also {
                        GrowingIOTrackHelper.club_participate(it, "站外H5分享链接跳转")
                    }
                }
            }
            RouterActivity.newInstance(context, action, resolveParams().from)
        }
    }

}
