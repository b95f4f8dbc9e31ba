/*
 * Shows a club notice's poster with share targets: a friend list inside the app, saving to the
 * gallery, copying a link, and WeChat, QQ or Weibo through Umeng. A looping scan animation plays
 * while the poster is not ready. showImage polls for it: with no poster URL it refetches the
 * notice, then downloads the poster to a local file and retries until that file exists. All share
 * actions except copy-link and saving need posterLocalPath. Most actions finish the screen, which
 * slides it down.
 */
package com.rentevio.android.ui.module.club.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImageSimple
import com.rentevio.android.ui.mvp.ClubNoticePresenter
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataImage
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.rentevio.android.utils.thirdparty.UmengHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File
import java.io.Serializable

class ClubNoticeShareActivity : BaseActivity() {

    private val clubNoticePresenter: ClubNoticePresenter = ClubNoticePresenter()

    /**
     * Serializable so it can travel as an intent extra; isCreate shows the "created successfully"
     * banner.
     */
    class Params : Serializable {
        var clubNotice: ClubNotice? = null
        var isCreate: Boolean = false//是否新建的公告
    }

    /**
     * Used only when the launch intent has no Params extra.
     */
    private val params: Params = Params()

    companion object {
        private const val KEY_PARAMS = "params"

        // Puts params in the intent and, when context is an Activity, plays up_in as the enter
        // animation; finish() plays the matching down_out.
        fun newInstance(context: Context, params: Params) {
            context.startActivity(Intent(context, ClubNoticeShareActivity::class.java)
                    .putExtra(KEY_PARAMS, params))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.up_in, 0)
            }
        }
    }

    override fun layoutContentResID() = R.layout.activity_club_notice_share

    override fun initViewBindClick() {
        findViewById<TextView>(R.id.btn_close)?.click {
            finish()
        }
        findViewById<LinearLayout>(R.id.layout_create_success)?.visibility = if (currentParams.isCreate) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.click {
            shareToIslandFriend()
        }
        findViewById<LinearLayout>(R.id.download4Share)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.download4Share)?.click {
            download()
        }
        findViewById<LinearLayout>(R.id.wechatfriend)?.click {
            shareToUmeng(SHARE_MEDIA.WEIXIN)
        }
        findViewById<LinearLayout>(R.id.wecharcircle)?.click {
            shareToUmeng(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        findViewById<LinearLayout>(R.id.qq)?.click {
            shareToUmeng(SHARE_MEDIA.QQ)
        }
        findViewById<LinearLayout>(R.id.weibo)?.click {
            shareToUmeng(SHARE_MEDIA.SINA)
        }
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.btn_share_copy_link)?.click {
            clipboard()
        }
    }

    /**
     * Read again from the intent on every access, falling back to params when the extra is missing
     * or not a Params.
     */
    private val currentParams: Params
        get() = (intent.getSerializableExtra(KEY_PARAMS) as? Params) ?: params

    /**
     * Returned by clubNotice when the Params hold no notice; the setter writes both places so a
     * refetched notice is found either way.
     */
    private var fallbackNotice: ClubNotice = ClubNotice()

    private var clubNotice: ClubNotice
        get() = currentParams.clubNotice ?: fallbackNotice
        set(value) {
            fallbackNotice = value
            currentParams.clubNotice = value
        }

    override fun initViewData() {
        addPresenters(clubNoticePresenter)

        // Without an id the notice cannot be refetched in clubNotice(), so the screen closes
        // before any animation or polling starts.
        if (clubNotice.id.isNullOrEmpty()) {
            this@ClubNoticeShareActivity.finish()
            return
        }
        // The scan moves down 273dp in 3s and fades from opaque to clear over its last second
        // (startOffset 2000 + duration 1000 = 3000), so each pass vanishes at the bottom; both
        // parts repeat without end.
        findViewById<FixedRatioFrameLayout>(R.id.view_anim)?.let {
            val animationSet = AnimationSet(true)
            val animation = TranslateAnimation(0f, 0f, 0f, ScreenUtils.dpToPx(273f).toFloat())
            animation.apply {
                duration = 3000
                interpolator = LinearInterpolator()
                repeatMode = Animation.RESTART
                repeatCount = Animation.INFINITE
            }
            animationSet.addAnimation(animation)

            val alpha = AlphaAnimation(1f, 0f)
            alpha.apply {
                duration = 1000
                interpolator = LinearInterpolator()
                repeatMode = Animation.RESTART
                repeatCount = Animation.INFINITE
                startOffset = 2000
            }
            animationSet.addAnimation(alpha)
            it.startAnimation(animationSet)
        }
        // Waits 500ms so shareButtonAllLayout has been measured; view_bottom then takes its height
        // plus 5dp, or just 5dp if that layout is missing, before loading starts.
        addJob(500L) {
            findViewById<View>(R.id.view_bottom)?.let {
                val layoutParams = it.layoutParams
                layoutParams.height = (findViewById<LinearLayout>(R.id.shareButtonAllLayout)?.measuredHeight ?: 0) + ScreenUtils.dpToPx(5)
                it.layoutParams = layoutParams
            }
            showImage()
        }
    }

    fun showImage() {
        //没有海报，延时后重新拉取公告数据
        if (clubNotice.poster.isNullOrEmpty()) {
            // Refetches after 2s; clubNotice() calls showImage again when the request completes,
            // so the loop continues until a poster URL arrives.
            addJob(2000L) {
                clubNotice()
            }
        } else {
            if (clubNotice.posterLocalPath.isNullOrEmpty()) {
                // On a usable file the path is stored and showImage runs again at once, taking the
                // display branch; an empty name or missing file retries the download after 1s.
                BitmapUtils.netImage2LocalImage(clubNotice.poster) { fileName ->
                    var delayMillis = 0L
                    if (fileName.isNotEmpty() && File(fileName).exists()) {
                        clubNotice.posterLocalPath = fileName
                    } else {
                        delayMillis = 1000
                    }
                    addJob(delayMillis) {
                        showImage()
                    }
                }
            } else {
                // Poster is local now, so the loading overlay is hidden and the looping scan
                // stopped.
                findViewById<LinearLayout>(R.id.layout_anim)?.visibility = View.GONE
                findViewById<FixedRatioFrameLayout>(R.id.view_anim)?.clearAnimation()
                findViewById<ImageView>(R.id.iv_image)?.let { imageView ->
                    imageView.setImageSimple(clubNotice.posterLocalPath) { resource ->
                        val layoutParams = imageView.layoutParams
                        if (layoutParams != null) {
                            // Keeps the image's aspect ratio at the view's width; for example a
                            // width of 900 and a 1080x1920 image give 900*1920/1080 = 1600.
                            // Multiplying before dividing keeps integer precision.
                            layoutParams.height = imageView.measuredWidth * resource.intrinsicHeight / resource.intrinsicWidth
                            imageView.layoutParams = layoutParams
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the poster is saved locally; the local path is handed over as the image
     * URL and this screen closes right after launching the friend picker.
     */
    private fun shareToIslandFriend() {
        if (clubNotice.posterLocalPath.isNullOrEmpty()) {
            return
        }
        handleTrack("岛友")
        ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
            override fun getShareData(): ShareData? {
                val shareData = ShareDataImage()
                shareData.url = clubNotice.posterLocalPath
                return shareData
            }

            override fun onShare() {
            }
        })
        ClubNoticeShareActivity@ this.finish()
    }

    /**
     * Has no posterLocalPath check; the screen closes only when saving reports success.
     */
    private fun download() {
        handleTrack("保存到相册")
        BitmapUtils.saveImageToFile(object : BitmapUtils.SaveParams(
                this,
                clubNotice.posterLocalPath,
                true,
                needWaterMark = false
        ) {
            override fun successCallback() {
                this@ClubNoticeShareActivity.finish()
            }
        })
    }

    /**
     * Ignored until the poster is local; decodes the file to a bitmap for Umeng and closes the
     * screen from the share callback.
     */
    private fun shareToUmeng(platform: SHARE_MEDIA) {
        if (clubNotice.posterLocalPath.isNullOrEmpty()) {
            return
        }
        handleTrack(name(platform))
        ShareUtils.shareBitmap(platform, this, BitmapFactory.decodeFile(clubNotice.posterLocalPath)) {
            this.finish()
        }
    }

    /**
     * Tracking label for each platform; platforms not listed get an empty label.
     */
    private fun name(platform: SHARE_MEDIA): String {
        return when (platform) {
            SHARE_MEDIA.WEIXIN -> "微信好友"
            SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
            SHARE_MEDIA.QQ -> "QQ"
            SHARE_MEDIA.SINA -> "微博"
            else -> ""
        }
    }

    /**
     * Copies the remote poster URL with "&platform=cl" appended, so unlike the other actions it
     * does not wait for the local file.
     */
    private fun clipboard() {
        handleTrack("复制链接")
        val sb = StringBuilder()
        sb.append(clubNotice.poster)
        sb.append("&platform=cl")
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setText(sb.toString())
        this@ClubNoticeShareActivity.toast("已复制到粘贴板")
        ClubNoticeShareActivity@ this.finish()
    }

    private fun handleTrack(shareTo: String) {
        GrowingIOTrackHelper.yuliao_announce_share(clubNotice, shareTo)
    }

    /**
     * The first callback replaces the notice only when a non-null one comes back; the third calls
     * showImage, which keeps the polling loop going.
     */
    private fun clubNotice() {
        clubNoticePresenter.clubNotice(clubNotice.id, { clubNotice ->
            if (clubNotice != null) {
                this.clubNotice = clubNotice
            }
        }, {}, {
            showImage()
        })
    }

    /**
     * Checked on every resume so the share buttons follow apps installed or removed while this
     * screen was in the background.
     */
    override fun onResume() {
        super.onResume()
        findViewById<LinearLayout>(R.id.wechatfriend)?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.wecharcircle)?.visibility = if (UmengHelper.isInstallWechat(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.qq)?.visibility = if (UmengHelper.isInstallQQ(this)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.weibo)?.visibility = if (UmengHelper.isInstallSina(this)) View.VISIBLE else View.GONE
    }

    /**
     * Every close path goes through here, so each one gets the down_out exit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    /**
     * Forwards results to Umeng so share flows that open another app can report back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Umeng is released before the activity is torn down.
     */
    override fun onDestroy() {
        UMShareAPI.get(this).release()
        super.onDestroy()
    }
}
