/*
 * Shows an options sheet for another user's profile. It offers follow, block, report and share
 * actions chosen by the visitor flags and the official-identity flag. Params come from the
 * launching intent, or from a default instance when the extra is missing. Follow and block taps
 * only post an EventBus event carrying timeFlag and close the sheet, so a subscriber elsewhere
 * does the work. Every image share goes through genCardFile, which builds the card once and reuses
 * its path, while the lifecycle overrides keep UMShareAPI fed and released.
 */
package com.rentevio.android.ui.module.user.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.inform.activity.InformActivity
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataPassport
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

class UserProfileMoreActivity : BaseActivity() {
    /**
     * Fallback used by intentParams when the intent carries no usable extra.
     */
    private val params: Params = Params()
    /**
     * Cache of the generated card image path; an empty value means no card has been built yet in
     * this activity.
     */
    var cardFilePath: String = ""

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * Passing null stores a null extra, so intentParams falls back to the default Params. The
         * fade transition only applies when the caller is an Activity.
         */
        fun newInstance(context: Context, params: UserProfileMoreActivity.Params? = null) {
            val intent = Intent(context, UserProfileMoreActivity::class.java)
            intent.putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    class Params : Serializable {
        var userProfile: UserProfile = UserProfile()
        var timeFlag: String = ""
    }

    /**
     * Returns the extra only when it is present and really a Params; any other Serializable under
     * the same key falls back to the field.
     */
    private fun intentParams(): Params {
        val serial = intent.getSerializableExtra(KEY_PARAMS)
        if (serial != null && serial is Params)
            return serial
        else
            return params
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_userprofile_more
    }

    override fun initViewBindClick() {
    }

    override fun initViewData() {
        val userProfile: UserProfile = intentParams().userProfile
        val timeFlag = intentParams().timeFlag
        //关注是否显示取消按钮
        if (userProfile.visitor.isFollowed) {
            findViewById<LinearLayout>(R.id.btn_cancel_follow)?.visibility = View.VISIBLE
        }
        if (!userProfile.visitor.isBlocked) {
            findViewById<TextView>(R.id.blackText)?.setText(R.string.profileAddBlack)
            findViewById<ImageView>(R.id.userprofile_blackicon)?.setImageResource(R.drawable.userprofile_addblack)
        } else {
            findViewById<TextView>(R.id.blackText)?.setText(R.string.profileCancelBlack)
            findViewById<ImageView>(R.id.userprofile_blackicon)?.setImageResource(R.drawable.userprofile_removeblack)
        }
        // The share block is hidden if either side has blocked the other; for example, isBeBlocked
        // true alone is enough to hide it.
        findViewById<LinearLayout>(R.id.shareDialogLayout)?.visibility = when {
            userProfile.visitor.isBlocked || userProfile.visitor.isBeBlocked -> View.GONE
            else -> View.VISIBLE
        }
        //官方账号不显示举报和拉黑
        if (userProfile.identity.isIdentityOffcial) {
            // With report and block hidden for official accounts, the whole options layout is
            // shown only when the visitor already follows them.
            findViewById<LinearLayout>(R.id.inform)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.goblack)?.visibility = View.GONE
            if (userProfile.visitor.isFollowed) {
                findViewById<LinearLayout>(R.id.userMoreAllLayout)?.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.userMoreAllLayout)?.visibility = View.GONE
            }
        }



        findViewById<LinearLayout>(R.id.shareIslandFriend)?.click{
            // The sheet is dismissed before the friend picker opens; the userProfile captured here
            // is wrapped in a passport when the picker asks for data.
            onBackPressed()
            ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
                override fun getShareData(): ShareData {
                    var passport: ShareDataPassport = ShareDataPassport()
                    passport.userProfile = userProfile
                    return passport
                }

                override fun onShare() {
                }
            })
        }

        findViewById<LinearLayout>(R.id.download4Share)?.visibility = View.VISIBLE
        // Each image target first waits for genCardFile, so the first tap may launch card
        // generation before anything is saved or shared.
        findViewById<LinearLayout>(R.id.download4Share)?.click{
            genCardFile { file -> download(file) }
        }
        findViewById<LinearLayout>(R.id.wechatfriend)?.click{
            genCardFile { file -> shareToUmeng(SHARE_MEDIA.WEIXIN, file) }
        }

        findViewById<LinearLayout>(R.id.wecharcircle)?.click{
            genCardFile { file -> shareToUmeng(SHARE_MEDIA.WEIXIN_CIRCLE, file) }
        }
        findViewById<LinearLayout>(R.id.qq)?.click{
            genCardFile { file -> shareToUmeng(SHARE_MEDIA.QQ, file) }
        }
        findViewById<LinearLayout>(R.id.weibo)?.click{
            genCardFile { file -> shareToUmeng(SHARE_MEDIA.SINA, file) }
        }
        findViewById<LinearLayout>(R.id.btn_cancel_follow)?.click{
            // Only an event is posted; the unfollow itself happens in whatever subscriber receives
            // HandleCancelFollow with this timeFlag.
            EventBus.getDefault().post(EventModel(EventCode.HandleCancelFollow, timeFlag ))
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.goblack).clicks {
            EventBus.getDefault().post(EventModel(EventCode.HandleBlock, timeFlag ))
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.inform).clicks {
            // Report uses finish rather than onBackPressed, so the sheet closes right after
            // InformActivity is launched.
            InformActivity.newInstance(this, params = InformActivity.Params().apply {
                this.type = 2
                this.userProfile = userProfile
            })
            finish()
        }

        findViewById<ImageView>(R.id.close).clicks{
            onBackPressed()
        }

        findViewById<View>(R.id.finishView).setOnClickListener{
            onBackPressed()
        }

        // An empty listener makes shareRootView clickable, so it consumes its own taps instead of
        // letting them fall through.
        findViewById<LinearLayout>(R.id.shareRootView).setOnClickListener{}

    }

    /**
     * The first call starts UserVisitingCardActivity for a result, stores the returned path, then
     * runs the callback through addJob(300). Later calls, such as tapping QQ after WeChat, skip
     * generation and call back at once with the cached path.
     */
    private fun genCardFile(callback: (file: String) -> Unit) {
        if(cardFilePath.isNotEmpty()){
            callback(cardFilePath)
            return
        }

        val params = UserVisitingCardActivity.Params()
        params.forResult = true
        params.userProfile = intentParams().userProfile
        UserVisitingCardActivity.newInstance(this, params) {
            cardFilePath = it
            addJob(300){
                callback(cardFilePath)
            }
        }
    }

    /**
     * The sheet only closes from successCallback, so it stays open if saving does not report
     * success.
     */
    fun download(filePath: String) {
        BitmapUtils.saveImageToFile(object :
            BitmapUtils.SaveParams(this, filePath, true, false, false, false) {
            override fun successCallback() {
                finish();
            }
        })
    }

    fun shareToUmeng(shareMedia: SHARE_MEDIA, filePath: String) {
        // The file is decoded into a bitmap for each share, and the sheet closes from the share
        // completion callback.
        ShareUtils.shareBitmap(shareMedia, this, BitmapFactory.decodeFile(filePath)) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        //判断微信是不是安装，没有安装图标隐藏
        findViewById<LinearLayout>(R.id.wechatfriend)?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.wecharcircle)?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.qq)?.visibility = if (UmengHelper.isInstallQQ(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.weibo)?.visibility = if (UmengHelper.isInstallSina(this)) View.VISIBLE else View.GONE
    }

    override fun finish() {
        super.finish()
        // Overriding finish applies the fade to every close path, including the finish calls in
        // the share callbacks.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so that the Umeng SDK can complete share flows that return through
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Releases the Umeng handle before the base class tears down the activity.
        UMShareAPI.get(this).release()
        super.onDestroy()
    }
}
