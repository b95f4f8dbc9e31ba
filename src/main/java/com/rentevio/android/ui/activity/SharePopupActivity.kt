/*
 * Shows a popup that previews a local image file and offers these actions: send it to an in-app
 * friend, save it, share it through the Umeng share API to WeChat friends, WeChat circle, QQ or
 * Sina Weibo, or copy a link. All settings arrive as one serializable Params object in the
 * launching intent and are read through currentParams. initViewBindClick wires the buttons and
 * shows or hides them from those settings. initViewData closes the popup if the image file is
 * missing, and otherwise loads and sizes the preview. onResume hides platform buttons whose apps
 * are not installed, and actions close the popup through finish, which plays the slide-down exit.
 */
package com.rentevio.android.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataImage
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_share_popup.*
import java.io.File

class SharePopupActivity : BaseActivity() {

    override fun layoutContentResID(): Int {
        return R.layout.activity_share_popup
    }

    /**
     * Default used when the intent carries no Params extra, so every setting is an empty string or
     * false.
     */
    private val params = Params()

    /**
     * Recomputed from the intent on every access; a missing extra, or one of another type, falls
     * back to params instead of failing the cast.
     */
    private val currentParams: Params
        get() {
            val extra = intent.getSerializableExtra(KEY_PARAMS)
            return extra as? Params ?: params
        }

    /**
     * Local file path of the image; the existence check, the Glide load, the bitmap decode, the
     * save and the in-app share all read it from here.
     */
    private val image: String
        get() = currentParams.image

    override fun initViewBindClick() {
        // INVISIBLE rather than GONE, so the title bar keeps its space even when there is no title
        // text.
        layout_title?.visibility = if (currentParams.title.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        btn_back?.click { finish() }
        tv_title?.text = currentParams.title
        close?.click { finish() }
        shareIslandFriend?.visibility = if (currentParams.isIslandFriend) View.VISIBLE else View.GONE
        shareIslandFriend?.click { shareToIslandFriend() }
        download4Share?.visibility = if (currentParams.download) View.VISIBLE else View.GONE
        download4Share?.click { download() }
        wechatfriend?.click { shareToUmeng(SHARE_MEDIA.WEIXIN) }
        wecharcircle?.click { shareToUmeng(SHARE_MEDIA.WEIXIN_CIRCLE) }
        qq?.click { shareToUmeng(SHARE_MEDIA.QQ) }
        weibo?.click { shareToUmeng(SHARE_MEDIA.SINA) }
        // The copy-link button is shown only with a non-empty link, so clipboard is never reached
        // from this screen with an empty copy_link.
        btn_share_copy_link?.visibility = if (currentParams.copy_link.isNotEmpty()) View.VISIBLE else View.GONE
        btn_share_copy_link?.click { clipboard() }
    }

    override fun initViewData() {
        // With no file at the path there is nothing to preview or share, so the popup closes
        // before any job is added.
        if(!File(image).exists()){
            finish()
            return
        }
        addJob(200) {
            // The SimpleTarget receives the decoded Drawable instead of letting Glide set it on
            // the view, so the view's height can be matched to the image's aspect ratio.
            Glide.with(this).load(image).into(object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    iv_image?.let {
                        it.setImageDrawable(resource)
                        (it.drawable as? Animatable)?.let { animatable ->
                            if (!animatable.isRunning) {
                                // The isRunning check avoids restarting an animation that is
                                // already playing.
                                animatable.start()
                            }
                        }
                        it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {

                            }

                            // Stops any animation once the view leaves the window, so it does not
                            // keep running after the screen goes away.
                            override fun onViewDetachedFromWindow(v: View) {
                                (it.drawable as? Animatable)?.stop()
                            }

                        })
                        it.layoutParams = it.layoutParams?.apply {
                            // Scales the height to the measured width by the image's aspect ratio,
                            // multiplying before the integer division; a width of 1080 with a
                            // 600x800 image gives 1080*800/600 = 1440.
                            height =  it.measuredWidth * resource.intrinsicHeight / resource.intrinsicWidth
                        }
                    }
                }
            })
        }
        addJob(500) {
            view_bottom?.let {
                val layoutParams = it.layoutParams
                // The bottom spacer matches the share button block plus a 5 dp margin; if that
                // block is absent, only the margin remains.
                layoutParams.height = (shareButtonAllLayout?.measuredHeight ?: 0) + ScreenUtils.dpToPx(5)
                it.layoutParams = layoutParams
            }
        }
    }

    private fun shareToIslandFriend() {
        handleTrack("岛友")
        // The friend picker gets a ShareDataImage whose url is the local file path, and this popup
        // closes right after launching it, without waiting for onShare.
        ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
            override fun getShareData(): ShareData {
                val shareImage = ShareDataImage()
                shareImage.url = image
                return shareImage
            }

            override fun onShare() {
            }
        })
        finish()
    }

    private fun download() {
        handleTrack("保存到相册")
        // Only successCallback closes the popup, so if the save never reports success the popup
        // stays open.
        BitmapUtils.saveImageToFile(object : BitmapUtils.SaveParams(
            this,
            image,
            needAddToGallery = true
        ) {
            override fun successCallback() {
                finish()
            }
        })
    }

    private fun shareToUmeng(shareMedia: SHARE_MEDIA) {
        handleTrack(platformName(shareMedia))
        // Decodes the whole file into a Bitmap for the share call and passes finish as the lambda
        // that ShareUtils invokes.
        ShareUtils.shareBitmap(shareMedia, this,BitmapFactory.decodeFile(image)) {
            finish()
        }
    }

    /**
     * Gives the label passed to handleTrack for each platform; the four buttons pass only these
     * four values, so this class never reaches the empty fallback.
     */
    private fun platformName(shareMedia: SHARE_MEDIA): String {
        return when (shareMedia) {
            SHARE_MEDIA.WEIXIN -> "微信好友"
            SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
            SHARE_MEDIA.QQ -> "QQ"
            SHARE_MEDIA.SINA -> "微博"
            else -> ""
        }
    }

    private fun clipboard() {
        handleTrack("复制链接")
        // The suffix is joined with &, which assumes copy_link already has a query string; for
        // example, a?id=1 becomes a?id=1&platform=cl.
        val link = "${currentParams.copy_link}&platform=cl"
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(
            link
        )
        ToastUtil.toast("已复制到粘贴板")
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so an app installed or removed while this popup was in the
        // background shows or hides its button.
        wechatfriend?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        wecharcircle?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        qq?.visibility = if (UmengHelper.isInstallQQ(this)) View.VISIBLE else View.GONE
        weibo?.visibility = if (UmengHelper.isInstallSina(this)) View.VISIBLE else View.GONE
    }

    /**
     * Every close path goes through here, so each exit plays down_out, the counterpart of the
     * up_in entry set in newInstance.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val shareAPI = UMShareAPI.get(this)
        // Forwards activity results to the share SDK so it can complete share flows that return
        // through this activity.
        shareAPI.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Frees the share SDK's state for this activity before the base teardown runs.
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    private fun handleTrack(shareTo: String) {
    }

    companion object {

        private const val KEY_PARAMS = "params"

        /**
         * Puts params into the intent as a Serializable; the up_in entry animation is applied only
         * when the caller is an Activity, because overridePendingTransition is an Activity method.
         */
        fun newInstance(context: Context, params: Params) {
            context.startActivity(
                Intent(context, SharePopupActivity::class.java)
                    .putExtra(KEY_PARAMS, params)
            )
            if (context is Activity) {
                context.overridePendingTransition(R.anim.up_in, 0)
            }
        }
    }

    class Params : java.io.Serializable {
        var title: String = ""
        var image: String = ""
        var isIslandFriend: Boolean = false
        var download: Boolean = false
        /** The same flag, for callers that set it as isDownload. */
        var isDownload: Boolean
            get() = download
            /**
             * A Kotlin property named isDownload gets a setter named setDownload, which clashes
             * with the setter of download, so this setter is given another JVM name.
             */
            @JvmName("assignIsDownload") set(value) {
                download = value
            }
        var copy_link: String = ""
    }

}
