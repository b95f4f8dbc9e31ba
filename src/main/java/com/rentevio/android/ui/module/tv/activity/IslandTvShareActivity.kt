/*
 * Shows a share panel for one island TV feed item. On start it asks the presenter for a share URL
 * and caches it. Each button then either sends that URL through the share SDK to a platform, with
 * a platform code appended, or copies it to the clipboard, or forwards the feed to the in-app
 * friend screen. If the URL has not arrived when a button is tapped, the config is fetched again
 * and the action retried once. Most exits close the panel with a fade transition.
 */
package com.rentevio.android.ui.module.tv.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.ShareUrlModel
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.mvp.ShareGetConfigPresenter
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataIslandTv
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import android.content.Context
import kotlinx.android.synthetic.main.activity_island_tv_share.*

class IslandTvShareActivity : BaseActivity() {

    // Stays null until the config callback in shareGetConfig fills it. A null or empty url here
    // makes shareUrl and clipboard fall back to refetching.
    private var shareUrlModel: ShareUrlModel? = null
    private val shareGetConfigPresenter = ShareGetConfigPresenter()

    // Reads the intent extra on every access. When the extra is missing or is not an
    // IslandTvFeedModel, it closes the activity and returns a fresh default model, so callers
    // still get a non-null value.
    internal val feed: IslandTvFeedModel
        get() {
            var feed = intent.getSerializableExtra(KEY_FEED) as? IslandTvFeedModel
            if (feed == null) {
                onBackPressed()
                feed = IslandTvFeedModel()
            }
            return feed
        }

    private val timeFlag: String?
        get() = intent.getStringExtra(KEY_TIME_FLAG)

    override fun layoutContentResID(): Int = R.layout.activity_island_tv_share

    protected override fun initViewBindClick() {
        close?.click { onBackPressed() }
        finishView?.click { onBackPressed() }
        // Keeps taps on the share panel from falling through to the views behind it
        shareRootView.setOnClickListener { }
        // Logs the share and closes this panel before opening the friend screen. The ShareData is
        // built from feed only when that screen asks for it.
        shareIslandFriend?.click {
            GrowingIOTrackHelper.ivideoShare(feed, "岛友")
            onBackPressed()
            ShareToFriendActivity.newInstance(
                this@IslandTvShareActivity,
                object : ShareToFriendActivity.ShareOption {
                    override fun getShareData(): ShareData {
                            val data = ShareDataIslandTv()
                            data.tvFeedModel = feed
                            return data
                        }

                    override fun onShare() {
                    }
                })
        }
        // The outer call's callback runs only when no URL is cached yet: it refetches the config,
        // then calls shareUrl again. That second call uses the default no-op callback, so a
        // still-empty URL ends the chain instead of looping.
        wechatfriend?.click { shareUrl(SHARE_MEDIA.WEIXIN) { shareGetConfig { shareUrl(SHARE_MEDIA.WEIXIN) } } }
        wecharcircle?.click { shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE) { shareGetConfig { shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE) } } }
        qq?.click { shareUrl(SHARE_MEDIA.QQ) { shareGetConfig { shareUrl(SHARE_MEDIA.QQ) } } }
        weibo?.click { shareUrl(SHARE_MEDIA.SINA) { shareGetConfig { shareUrl(SHARE_MEDIA.SINA) } } }
        // Uses the same fetch-then-retry-once pattern as the platform buttons.
        copyLink?.click { clipboard { shareGetConfig { clipboard() } } }
    }

    protected override fun initViewData() {
        // The view must be attached before the first request so the presenter has a target for its
        // result.
        shareGetConfigPresenter.attachView(this)
        shareGetConfig()
    }

    private fun shareUrl(shareMedia: SHARE_MEDIA, urlEmptyCallback: () -> Unit = {}) {
        // The network check comes before the URL check, so when offline only a toast is shown and
        // no config refetch is triggered.
        if (!NetworkMonitor.isConnected) {
            ToastUtil.toast("无网络连接")
            return
        }
        val url = this.shareUrlModel?.url
        if (url == null || url.isEmpty()) {
            urlEmptyCallback()
            return
        }
        GrowingIOTrackHelper.ivideoShare(this.feed, platformName(shareMedia))
        // For example, a cached url ending in "?id=7" shared to QQ becomes "?id=7&platform=qq".
        val link = "$url&platform=${platform(shareMedia)}"
        val title = this.feed.title
        val cover_url = this.feed.cover_url
        // Falls back to a bundled drawable decoded to a bitmap when the feed has no cover URL.
        val umImage =
            if (cover_url == null || cover_url.isEmpty())
                UMImage(this, BitmapFactory.decodeResource(resources, R.drawable.image_umeng_share_default))
            else
                UMImage(this, cover_url)
        ShareAction(this).setPlatform(shareMedia)
            .withMedia(
                UMWeb(
                    link,
                    title,
                    "【岛App】多元青年文化创作社区，有脑有趣的人都在这~",
                    umImage
                )
            )
            .setCallback(object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {
                }

                // Success, cancel and error all close the panel with the same fade, so the panel
                // never stays open after the share SDK returns.
                override fun onResult(p0: SHARE_MEDIA?) {
                    onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    onBackPressed()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }

            })
            .share()
    }

    private fun clipboard(urlEmptyCallback: () -> Unit = {}) {
        val url = this.shareUrlModel?.url
        if (url == null || url.isEmpty()) {
            urlEmptyCallback()
            return
        }
        GrowingIOTrackHelper.ivideoShare(this.feed, "复制链接")
        val link = "$url&&platform=cl"
        // Throws a NullPointerException if the system returns no clipboard service.
        val cm = (this.getSystemService(Context.CLIPBOARD_SERVICE) ?: throw NullPointerException("null cannot be cast to non-null type android.content.ClipboardManager")) as ClipboardManager
        cm.text = link
        ToastUtil.toast("已复制到粘贴板")
    }

    private fun platform(shareMedia: SHARE_MEDIA): String {
        // Gives the code appended to the shared link. Any other media yields an empty string,
        // which leaves "&platform=" with no value.
        return when (shareMedia) {
            SHARE_MEDIA.WEIXIN -> {
                "wechat"
            }
            SHARE_MEDIA.WEIXIN_CIRCLE -> {
                "pyq"
            }
            SHARE_MEDIA.QQ -> {
                "qq"
            }
            SHARE_MEDIA.SINA -> {
                "weibo"
            }
            else -> {
                ""
            }
        }
    }

    private fun platformName(shareMedia: SHARE_MEDIA): String {
        // In the shown code these labels are passed only to the analytics call in shareUrl.
        return when (shareMedia) {
            SHARE_MEDIA.WEIXIN -> {
                "微信好友"
            }
            SHARE_MEDIA.WEIXIN_CIRCLE -> {
                "朋友圈"
            }
            SHARE_MEDIA.QQ -> {
                "QQ"
            }
            SHARE_MEDIA.SINA -> {
                "微博"
            }
            else -> {
                ""
            }
        }
    }

    internal fun shareGetConfig(getConfigCallback: () -> Unit = {}) {
        // Disposes the presenter before each request. The number 4 and the feed id are passed
        // unchanged to shareConfig. The result replaces shareUrlModel before the callback runs, so
        // a retry sees the new URL.
        shareGetConfigPresenter.dispose()
        shareGetConfigPresenter.shareConfig(4, this.feed.id, {
            this.shareUrlModel = it
            getConfigCallback()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results of screens opened during sharing on to the share SDK as well as to the
        // base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    // Finishes instead of running default back handling. The feed getter and the share callbacks
    // call this too, so all those paths share the same fade exit.
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onDestroy() {
        // Detaches the view before releasing the SDK and before the base teardown.
        shareGetConfigPresenter.detachView()
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    companion object {

        private val KEY_FEED = "feed"
        private val KEY_TIME_FLAG = "timeFlag"

        /**
         * A null feed is allowed here, but the feed getter then closes the new activity. The fade
         * is applied only when the context is an Activity, since overridePendingTransition is an
         * Activity method.
         */
        fun newInstance(context: Context, feed: IslandTvFeedModel?, timeFlag: String) {
            val intent = Intent(context, IslandTvShareActivity::class.java)
            intent.putExtra(KEY_FEED, feed)
            intent.putExtra(KEY_TIME_FLAG, timeFlag)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}
