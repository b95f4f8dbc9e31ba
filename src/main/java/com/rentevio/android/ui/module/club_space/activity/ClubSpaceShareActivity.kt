/*
 * Presents a sheet of share targets for a club room and hands the chosen target to the Umeng share
 * SDK. initViewData starts loading the share info through the presenter into the shareClubRoom
 * field. Each target's click handler reads that field; while it is still null, the handler asks
 * the presenter again and repeats the action from the callback. shareUrl and clipboard both build
 * the link by appending a platform query parameter to the loaded URL. Every share outcome closes
 * the screen, and finish plays the slide-down animation.
 */
package com.rentevio.android.ui.module.club_space.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ShareClubRoom
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.mvp.ShareClubRoomPresenter
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.Serializable

class ClubSpaceShareActivity : BaseActivity() {
    private val shareClubRoomPresenter: ShareClubRoomPresenter = ShareClubRoomPresenter()
    private val params: Params = Params()
    /**
     * Stays null until the lambda in shareClub stores the presenter's result; every share and copy
     * action reads it.
     */
    private var shareClubRoom: ShareClubRoom? = null

    /**
     * Prefers the Params carried in the launching Intent and falls back to the default instance
     * when the extra is missing or of another type.
     */
    private fun currentParams(): Params = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: params

    companion object {
        private const val KEY_PARAMS = "params"

        /**
         * The up_in transition is applied only when the caller is an Activity, since
         * overridePendingTransition exists only on Activity.
         */
        fun newInstance(context: Context, params: Params? = null) {
            val intent = Intent(context, ClubSpaceShareActivity::class.java)
                .putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
            if (context is Activity) context.overridePendingTransition(R.anim.up_in, R.anim.fade_out)
        }

    }
    override fun layoutContentResID() = R.layout.activity_club_space_share
    override fun initViewBindClick() {
        findViewById<View>(R.id.view_back)?.click {
            finish()
        }
        findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }
        // If the share info isn't loaded yet, fetch it and retry once
        findViewById<LinearLayout>(R.id.wechatfriend)?.click {
            val shareMedia =SHARE_MEDIA.WEIXIN
            shareUrl(shareMedia) {
                shareClub {
                    shareUrl(shareMedia)
                }
            }
        }
        findViewById<LinearLayout>(R.id.wecharcircle)?.click {
            val shareMedia=SHARE_MEDIA.WEIXIN_CIRCLE
            shareUrl(shareMedia) {
                shareClub {
                    shareUrl(shareMedia)
                }
            }
        }
        findViewById<LinearLayout>(R.id.qq)?.click {
            val shareMedia=SHARE_MEDIA.QQ
            shareUrl(shareMedia) {
                shareClub {
                    shareUrl(shareMedia)
                }
            }
        }
        findViewById<LinearLayout>(R.id.weibo)?.click {
            val shareMedia=SHARE_MEDIA.SINA
            shareUrl(shareMedia) {
                shareClub {
                    shareUrl(shareMedia)
                }
            }
        }
        // On every launch, the friend row is hidden and the copy-link row is shown, whatever the
        // layout declares.
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.apply {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.apply {
            visibility = View.VISIBLE
        }
        // Copying follows the same load-then-retry pattern; the inner clipboard() call has an
        // empty callback, so a second null result ends silently instead of looping.
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.click {
            clipboard {
                shareClub {
                    clipboard()
                }
            }
        }
    }

    override fun initViewData() {
        addPresenters(shareClubRoomPresenter)
        shareClub()
        // view_back appears only after a 350 ms delay, and finish hides it again before the exit
        // animation.
        addJob(350L) {
            findViewById<View>(R.id.view_back)?.apply {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Calls dispose on the presenter before issuing each request. getConfigCallback runs only from
     * the lambda that stores the result, so it always sees shareClubRoom already set.
     */
    fun shareClub(getConfigCallback: () -> Unit = {}) {
        shareClubRoomPresenter.dispose()
        shareClubRoomPresenter.shareClub(
            "",
            { shareClubRoom = it; getConfigCallback() }
        )
    }

    private fun shareUrl(
        shareMedia: SHARE_MEDIA,
        urlEmptyCallback: () -> Unit = {}
    ) {
        // The network check runs before the null check, so no fetch-and-retry is triggered while
        // offline.
        if (!NetworkMonitor.isConnected()) {
            toast("无网络连接")
            return
        }
        val shareClubRoom = this.shareClubRoom ?: run {
            urlEmptyCallback()
            return
        }
        // The joiner is always "&". For example, a url of ".../room?id=5" shared to QQ becomes
        // ".../room?id=5&platform=qq".
        val url = "${shareClubRoom.url}&platform=${platform(shareMedia)}"
        val image = shareClubRoom.image
        val title = shareClubRoom.title
        val desc = shareClubRoom.desc
        // When the room has no image URL, the bundled default drawable is decoded into a bitmap
        // instead.
        val umImage = if (image.isNullOrEmpty()) UMImage(
            this,
            BitmapFactory.decodeResource(resources, R.drawable.image_umeng_share_default)
        ) else UMImage(this, image)
        // onResult, onCancel and onError all call finish, so the screen closes whatever the
        // outcome; onStart does nothing.
        ShareAction(this)
            .setPlatform(shareMedia)
            .withMedia(UMWeb(url, title, desc, umImage))
            .setCallback(object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA) {}
                override fun onResult(platform: SHARE_MEDIA) {
                    finish()
                }

                override fun onCancel(platform: SHARE_MEDIA) {
                    finish()
                }

                override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                    finish()
                }
            })
            .share()
    }

    /**
     * Maps the four offered platforms to the query-parameter value; any other SHARE_MEDIA yields
     * an empty string, producing "&platform=".
     */
    private fun platform(platform: SHARE_MEDIA): String {
        return when (platform) {
            SHARE_MEDIA.WEIXIN -> "wechat"
            SHARE_MEDIA.WEIXIN_CIRCLE -> "pyq"
            SHARE_MEDIA.QQ -> "qq"
            SHARE_MEDIA.SINA -> "weibo"
            else -> ""
        }
    }

    private fun platformName(platform: SHARE_MEDIA): String {
        return when (platform) {
            SHARE_MEDIA.WEIXIN -> "微信好友"
            SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
            SHARE_MEDIA.QQ -> "QQ"
            SHARE_MEDIA.SINA -> "微博"
            else -> ""
        }
    }

    private fun clipboard(
        urlEmptyCallback: () -> Unit = {}
    ) {
        val shareClubRoom = this.shareClubRoom ?: run {
            urlEmptyCallback()
            return
        }
        // The copied link uses its own fixed platform value instead of going through platform().
        val url = "${shareClubRoom.url}&platform=cl"
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(url)
        ToastUtil.toast("已复制到粘贴板")
    }

    /**
     * Visibility is recomputed on every resume, so rows follow apps installed or removed while the
     * screen was in the background; both WeChat rows use the same check.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.wechatfriend)?.apply {
            visibility = if (UmengHelper.isInstallWechat(this@ClubSpaceShareActivity)) View.VISIBLE else View.GONE
        }
        findViewById<LinearLayout>(R.id.wecharcircle)?.apply {
            visibility = if (UmengHelper.isInstallWechat(this@ClubSpaceShareActivity)) View.VISIBLE else View.GONE
        }
        findViewById<LinearLayout>(R.id.qq)?.apply {
            visibility = if (UmengHelper.isInstallQQ(this@ClubSpaceShareActivity)) View.VISIBLE else View.GONE
        }
        findViewById<LinearLayout>(R.id.weibo)?.apply {
            visibility = if (UmengHelper.isInstallSina(this@ClubSpaceShareActivity)) View.VISIBLE else View.GONE
        }
    }

    /**
     * Hides view_back before the superclass finish, then replaces the exit animation with
     * down_out.
     */
    override fun finish() {
        findViewById<View>(R.id.view_back)?.apply {
            visibility = View.GONE
        }
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    /**
     * Forwards activity results to UMShareAPI, which handles results from shares that open another
     * app's Activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releases the UMShareAPI instance before the superclass teardown runs.
     */
    override fun onDestroy() {
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    /**
     * Has no fields; it serves only as the Serializable type of the launch extra.
     */
    class Params: Serializable
}
