/*
 * Runs a WeChat or QQ sign-in through the UMeng share SDK in an activity with no content layout
 * and no transition animations. The caller passes a Params holding the platform type, and
 * initViewData picks the platform from it. On success the SDK callback posts the returned
 * user-info map, together with those Params, on EventBus as LoginOtherData and then finishes.
 * Cancel and error only finish, with no event. onActivityResult forwards results to the SDK, and
 * onDestroy releases it.
 */
package com.rentevio.android.ui.module.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.utils.LogUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class LoginOtherActivity : BaseActivity() {

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * The open animation is disabled only when the context is an Activity.
         */
        fun newInstance(context: Context, params: Params = Params()) {
            context.startActivity(Intent(context, LoginOtherActivity::class.java).putExtra(KEY_PARAMS, params))
            (context as? Activity)?.overridePendingTransition(0, 0)
        }

    }

    private val params: Params = Params()

    /**
     * Read from the intent on each access. Falls back to the default field when the extra is
     * missing or is not a Params.
     */
    private val mParams: Params
        get() = (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params

    override fun layoutContentResID(): Int {
        return 0
    }

    override fun initViewData() {
        // Any type other than the two Params constants finishes at once with no event posted.
        if (mParams.isWechat()) {
            wxLogin()
        } else if (mParams.isQQ()) {
            qqLogin()
        } else {
            finish()
        }
    }

    override fun initViewBindClick() {
    }

    private fun wxLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                // A null map returns without finishing, so the activity stays open.
                if (data == null) return
                // Only the keys are logged, the values hold access tokens
                LogUtils.i(data.keys.toString())
                // Subscribers get the original Params, including timeFlag, along with the platform
                // data.
                EventBus.getDefault().post(EventModel(EventCode.LoginOtherData, mParams, data))
                finish()
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                finish()
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                finish()
            }

        })
    }

    private fun qqLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                if (data == null) return
                // Only the keys are logged, the values hold access tokens
                LogUtils.i(data.keys.toString())
                EventBus.getDefault().post(EventModel(EventCode.LoginOtherData, mParams, data))
                finish()
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                finish()
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                finish()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The SDK needs this result to deliver the UMAuthListener callbacks in wxLogin and
        // qqLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        // Every exit path, including the SDK callbacks, runs through here, so the closing
        // transition is disabled too.
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    /**
     * Carried as a Serializable intent extra. timeFlag is not read here and is only passed back
     * inside the posted event.
     */
    class Params : Serializable {

        companion object {
            const val TYPE_WECHAT = "wechat"
            const val TYPE_QQ = "qq"
        }

        var type: String = ""
        var timeFlag: String = ""

        public fun isWechat(): Boolean {
            return type == TYPE_WECHAT
        }

        public fun isQQ(): Boolean {
            return type == TYPE_QQ
        }

    }

}
