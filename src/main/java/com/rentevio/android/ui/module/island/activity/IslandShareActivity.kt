/*
 * Shows a share sheet for one tag, called an island here, built from a serialized Params taken
 * from the launching intent. It renders a scaled-down preview card with the banner, name, energy
 * count, QR image and a non-scrolling list of the passed feeds. Link sharing and copying read the
 * URL cached in shareUrlModel. If that is empty, they ask ShareGetConfigPresenter for it and then
 * retry once. Other actions save the card as an image, send the tag to a friend, block or unblock
 * it, or post a leave event, and most of them close the sheet with onBackPressed.
 */
package com.rentevio.android.ui.module.island.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.request.gateway.TagBlockParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.ShareUrlModel
import com.rentevio.android.http.response.model.Tag
import com.rentevio.android.ui.activity.SharePopupActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.setLinearGradientDrawableBackgroundForProfile
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.mvp.ShareGetConfigPresenter
import com.rentevio.android.ui.mvp.TagBlockPresenter
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataTag
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class IslandShareActivity :
    BaseActivity() {

    /**
     * newInstance puts params in the intent as a Serializable extra. It only overrides the
     * transition when the context is an Activity, because overridePendingTransition is an Activity
     * method.
     */
    companion object {
        private const val KEY_PARAMS = "params"
        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, IslandShareActivity::class.java).putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    private val tagBlockPresenter = TagBlockPresenter()
    private val shareGetConfigPresenter = ShareGetConfigPresenter()
    /**
     * Holds the share config from the last successful shareGetConfig. It is null until that
     * request succeeds, and shareUrl and clipboard both read its url.
     */
    private var shareUrlModel: ShareUrlModel? = null

    /**
     * Serializable so it can travel as an intent extra. shareFeeds fills the preview list, and
     * timeFlag is sent back with the TagOut event.
     */
    class Params : Serializable {
        var tag: Tag = Tag()
        var shareFeeds = ArrayList<Feed>()
        var timeFlag:String = ""
    }

    private val defaultParams = Params()
    /**
     * Reads the extra again on every call. If the extra is missing or is not a Params, it returns
     * defaultParams, whose tag id then decides whether initViewData closes the screen.
     */
    private fun resolveParams(): Params = intent.getSerializableExtra(KEY_PARAMS) as? Params ?: defaultParams
    private fun getTag(): Tag {
        return resolveParams().tag
    }

    override fun layoutContentResID() = R.layout.activity_island_share
    override fun initViewBindClick() {

        findViewById<View>(R.id.finishView)?.setOnClickListener {
            onBackPressed()
        }
        // Setting a listener makes the panel clickable, so taps inside it are consumed here and do
        // not reach views beneath it.
        findViewById<LinearLayout>(R.id.shareRootView)?.setOnClickListener {
            // nothing
        }
        findViewById<LinearLayout>(R.id.shareIslandFriend)?.click {
            shareToIslandFriend()
        }
        findViewById<LinearLayout>(R.id.download4Share)?.click {
            download()
        }
        // Same pattern for every share platform: first try with the cached URL. If it is empty,
        // fetch the config and call shareUrl again with the default empty callback, so a second
        // miss stops instead of looping.
        findViewById<LinearLayout>(R.id.wechatfriend)?.click {
            shareUrl(SHARE_MEDIA.WEIXIN) {
                shareGetConfig {
                    shareUrl(SHARE_MEDIA.WEIXIN)
                }
            }
        }
        findViewById<LinearLayout>(R.id.wecharcircle)?.click {
            shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareGetConfig {
                    shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE)
                }
            }
        }

        findViewById<LinearLayout>(R.id.qq)?.click {
            shareUrl(SHARE_MEDIA.QQ) {
                shareGetConfig {
                    shareUrl(SHARE_MEDIA.QQ)
                }
            }
        }
        findViewById<LinearLayout>(R.id.weibo)?.click {
            shareUrl(SHARE_MEDIA.SINA) {
                shareGetConfig {
                    shareUrl(SHARE_MEDIA.SINA)
                }
            }
        }
        findViewById<LinearLayout>(R.id.download)?.run {
            // `?.isEmpty() != false` treats a null list like an empty one. For null, null != false
            // is true, so the button is GONE; it is visible only when feeds exist.
            visibility = if (resolveParams().shareFeeds?.isEmpty() != false) View.GONE else View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.download)?.click {
            download()
        }
        findViewById<TextView>(R.id.download_text)?.run {
            text = "生成长图"
        }

        // The label and action are picked once, from tag.block at bind time. Both success
        // callbacks close the screen, so the stale state is never shown again.
        if (getTag().block) {
            findViewById<TextView>(R.id.tv_btn_block)?.run {
                text = "取消屏蔽"
            }
            findViewById<LinearLayout>(R.id.btn_block)?.click {
                tagBlockPresenter.tagUnBlock(getTag().id, {
                    toast("取消屏蔽成功")
                    onBackPressed()
                })
            }
        } else {
            findViewById<TextView>(R.id.tv_btn_block)?.run {
                text = "屏蔽"
            }
            findViewById<LinearLayout>(R.id.btn_block)?.click {
                val tagBlockParams = TagBlockParams()
                tagBlockParams.tagId = getTag().id
                tagBlockPresenter.tagBlock(tagBlockParams, {
                    toast("屏蔽成功")
                    onBackPressed()
                })
            }
        }
        // A followed tag shows the leave button and hides block; any other tag shows block and
        // hides leave.
        if (getTag().follow) {
            findViewById<LinearLayout>(R.id.btn_out)?.run {
                visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.btn_block)?.run {
                visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.btn_out)?.run {
                visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.btn_block)?.run {
                visibility = View.VISIBLE
            }
        }
        findViewById<LinearLayout>(R.id.btn_out)?.click {
            // This screen only posts TagOut with the caller's timeFlag and closes. Leaving the tag
            // is left to whatever receives the event.
            EventBus.getDefault().post(EventModel(EventCode.TagOut, resolveParams().timeFlag))
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.btn_copy_link)?.click {
            // Same fetch-then-retry-once pattern as the share buttons, with the default callback
            // on the retry.
            clipboard {
                shareGetConfig {
                    clipboard()
                }
            }
        }

        findViewById<ImageView>(R.id.close)?.click {
            finish()
        }
    }

    override fun initViewData() {
        addPresenters(tagBlockPresenter, shareGetConfigPresenter)
        // A tag without an id cannot be shared or blocked, so the screen closes before any view is
        // filled.
        if (getTag().id.isNullOrEmpty()) {
            onBackPressed()
            return
        }
        // The card gets a flat gradient from color to color. The bottom strip fades from color to
        // 0, the transparent ARGB value.
        val color = getTag().getColorInt()
        findViewById<LinearLayout>(R.id.shareLayoutView)?.setLinearGradientDrawableBackgroundForProfile(color, color)
        findViewById<View>(R.id.bottomLinearGradient)?.setLinearGradientDrawableBackgroundForProfile(color, 0)

        Glide.with(this)
            .load(getTag().getBannerBePng())
            .into(findViewById<ImageView>(R.id.topImage))

        findViewById<TextView>(R.id.islandName)?.text = ResourceUtils.getString(R.string.islandShareNameText, getTag().name)

        Glide.with(this)
            .load(DbHelper.getAppConfig().defaultShareQrcodeImage)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.shape_defalut_feedimage_placeholder)
                    .error(R.drawable.shape_defalut_feedimage_placeholder)
            )
            .into(findViewById<ImageView>(R.id.zxing))

        findViewById<TextView>(R.id.tv_energy_count)?.text = getTag().energy.countFormat()

        // The list is fed locally and never asks the network. Offset 0 gets the preset shareFeeds,
        // and any later offset gets null feeds, so only that one page is supplied.
        findViewById<FeedListView>(R.id.view_feeds)?.run {
            setCanScroll(false)
            setCanRefresh(false)
            params = FeedListView.Params().apply {
                scene = "share"
                from = "岛分享"
            }
            dataProvider = object : FeedListView.DataProvider() {
                override fun loadData(
                    params: FeedListView.Params,
                    callback: (FeedListView.LoadDataResponse) -> Unit
                ) {
                    val response = FeedListView.LoadDataResponse().apply {
                        sourceParams = params
                        feeds = if (params.offset == 0) resolveParams().shareFeeds else null
                        success = true
                        emptyParams = null
                    }
                    callback.invoke(response)
                }

                // Left empty, so the callback is never invoked for a single-feed lookup.
                override fun getFeed(feedId: String, callback: (feed: Feed?) -> Unit) {
                }
            }
            loadData()
        }

        // Shrinks the card to leave a 40 dp margin on each side. For example, a 1080 px wide
        // screen with 80 dp equal to 240 px gives (1080 - 240) / 1080 ≈ 0.778. On a 2340 px tall
        // screen, translationY = -(2340 × 0.222) + 300 ≈ -220 px.
        val scale = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80)).toFloat() / ScreenUtils.getScreenWidth()
        findViewById<LinearLayout>(R.id.shareLayoutView)?.scaleX = scale
        findViewById<LinearLayout>(R.id.shareLayoutView)?.scaleY = scale
        findViewById<LinearLayout>(R.id.shareLayoutView)?.translationY = -(ScreenUtils.getScreenHeight() * (1 - scale)) + ScreenUtils.dpToPx(100)

        findViewById<View>(R.id.paddingBottomView)?.scaleX = scale
        findViewById<View>(R.id.paddingBottomView)?.scaleY = scale
    }

    /**
     * dispose is called before each new request. On success the model is cached before the
     * callback runs, so the retried call finds the URL. No failure callback is passed, so a failed
     * fetch ends the tap silently.
     */
    private fun shareGetConfig(getConfigCallback: () -> Unit = {}) {
        shareGetConfigPresenter.dispose()
        shareGetConfigPresenter.shareConfig(2, id = getTag().id, success = {
            shareUrlModel = it
            getConfigCallback()
        })
    }

    /**
     * Closes this sheet first, then opens the friend picker with a ShareDataTag for the current
     * tag. onShare is left empty.
     */
    private fun shareToIslandFriend() {
        GrowingIOTrackHelper.islandShare(getTag(), "岛友")
        onBackPressed()
        ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
            override fun getShareData(): ShareData {
                return ShareDataTag().apply {
                    tag = getTag()
                }
            }
            override fun onShare() {
            }
        })
    }

    /**
     * Everything runs only after storage permission is granted. The card is rendered to a JPEG in
     * the temp folder, named by the current millisecond time with no extension, and that path goes
     * to SharePopupActivity in download mode.
     */
    private fun download() {
        GrowingIOTrackHelper.islandShare(getTag(), "保存到相册")
        PermissionUtils.storagePermission(this, {
            val shareBitmap = ShareUtils.getShareBitmap(findViewById(R.id.shareLayoutView), 0)
            val shareImagePath = PathUtils.getTempFolder() + System.currentTimeMillis()
            BitmapUtils.bitmap2Jpeg(shareBitmap, shareImagePath)
            val params = SharePopupActivity.Params()
            params.image = shareImagePath
            params.download = true
            SharePopupActivity.newInstance(this, params)
            onBackPressed()
        }, PermissionUtils.saveImagePermissionError(this))
    }

    /**
     *  分享岛链接；尚未获取到分享链接时调用 urlEmptyCallback
     */
    private fun shareUrl(shareMedia: SHARE_MEDIA, urlEmptyCallback: () -> Unit = {}) {
        // Only link sharing checks the network. Without a connection it shows a toast and does not
        // fetch the config.
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast("无网络连接")
            return
        }
        val url: String? = shareUrlModel?.url
        if (url.isNullOrEmpty()) {
            urlEmptyCallback.invoke()
            return
        }
        GrowingIOTrackHelper.islandShare(getTag(), platformName(shareMedia))
        // Appends the platform with "&", so the stored URL is expected to already carry a query.
        // For example, u?id=1 with WEIXIN becomes u?id=1&platform=wechat, and an unmapped platform
        // gives platform= with no value.
        val shareUrl = "$url&platform=${platform(shareMedia)}"
        val title = getTag().name
        val shareContent = "有脑有趣的人都在这，来 ${getTag().name} 岛chill一下"
        val logoUrl = getTag().getBannerBeResize()
        // Uses the resized banner URL when one exists, and otherwise a bundled default drawable
        // decoded from resources.
        val image = if (logoUrl.isNullOrEmpty()) {
            UMImage(this, BitmapFactory.decodeResource(resources, R.drawable.image_umeng_share_default))
        } else {
            UMImage(this, logoUrl)
        }
        ShareAction(this)
            .setPlatform(shareMedia)
            .withMedia(UMWeb(shareUrl, title, shareContent, image))
            .setCallback(object : UMShareListener {
                // Result, cancel and error all close the sheet with the same fade; onStart does
                // nothing.
                override fun onResult(p0: SHARE_MEDIA?) {
                    this@IslandShareActivity.onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                override fun onCancel(p0: SHARE_MEDIA?) {
                    this@IslandShareActivity.onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    this@IslandShareActivity.onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                override fun onStart(p0: SHARE_MEDIA?) {
                }
            }).share()
    }

    /**
     * Same empty-URL handling as shareUrl but without the network check. Analytics are recorded
     * only when a URL is actually copied.
     */
    private fun clipboard(urlEmptyCallback: () -> Unit = {}) {
        val url = shareUrlModel?.url
        if (url.isNullOrEmpty()) {
            urlEmptyCallback.invoke()
            return
        }
        GrowingIOTrackHelper.islandShare(getTag(), "复制链接")
        val mClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mClipboardManager.text = "$url&&platform=cl"
        ToastUtil.toast("已复制到粘贴板")
    }

    /**
     * Maps each supported platform to the value of the platform query parameter. Any other
     * platform maps to "".
     */
    private fun platform(shareMedia: SHARE_MEDIA) = when (shareMedia) {
        SHARE_MEDIA.WEIXIN -> "wechat"
        SHARE_MEDIA.WEIXIN_CIRCLE -> "pyq"
        SHARE_MEDIA.QQ -> "qq"
        SHARE_MEDIA.SINA -> "weibo"
        else -> ""
    }

    /**
     * Maps each supported platform to the label sent to analytics, with "" for any other platform.
     */
    private fun platformName(shareMedia: SHARE_MEDIA) = when (shareMedia) {
        SHARE_MEDIA.WEIXIN -> "微信好友"
        SHARE_MEDIA.WEIXIN_CIRCLE -> "朋友圈"
        SHARE_MEDIA.QQ -> "QQ"
        SHARE_MEDIA.SINA -> "微博"
        else -> ""
    }

    override fun finish() {
        super.finish()
        // Uses the app's own fade animations, while the entry transition and the share callbacks
        // use the android.R ones.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the share SDK, so it can deliver its UMShareListener
        // callbacks after the target app returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    override fun onDestroy() {
        // Releases the share SDK's hold on this activity before the base class tears down.
        UMShareAPI.get(this).release()
        super.onDestroy()
    }
}
