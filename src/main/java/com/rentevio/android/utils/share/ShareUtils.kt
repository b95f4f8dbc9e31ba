/*
 * Builds a share panel whose buttons either save a snapshot of a view to storage or send content
 * through the Umeng share SDK to WeChat, Moments, QQ or Weibo. initShare binds the panel's
 * buttons, and each tap decides the route at that moment. A feed share with a non-empty shareUrl
 * goes through shareUrl as a web card built from the feed, island or island TV model. Every other
 * tap goes through share, which renders the view into a bitmap via getShareBitmap and
 * getUmengShareMedia. shareBitmap and shareWeb are separate entry points, one for an existing
 * bitmap and one for a link whose thumbnail is downloaded first.
 */
package com.rentevio.android.utils.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.Island
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.yalantis.ucropisland.util.FileUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File

object ShareUtils {

    //分享类型，用户邀请
    const val SHARE_TYPE_USER_INVITE = 0x1

    //分享类型，Feed分享
    const val SHARE_TYPE_FEED = 0x2

    //分享类型，岛排行榜
    const val SHARE_TYPE_ISLAND_RANK = 0x4

    /**
     * Shared mutable state on the singleton. Callers set it before initShare, and it stays set for
     * every later share until it is overwritten. Callers use it both as shareUrl and through
     * getShareUrl()/setShareUrl().
     */
    @get:JvmName("shareUrlOf")
    @set:JvmName("shareUrlTo")
    var shareUrl = ""

    fun getShareUrl(): String = shareUrl

    fun setShareUrl(url: String) {
        shareUrl = url
    }

    /**
     * Shows layoutView and binds the panel's buttons, and nothing is shared until one is tapped.
     * shareType matters only when it equals SHARE_TYPE_FEED. shareUrl is read at tap time, not
     * here, so a later change to it changes what a tap sends. Buttons absent from the layout are
     * skipped through the safe calls.
     */
    fun initShare(feed: Feed? = null, island: Island? = null, islandTvFeedModel: IslandTvFeedModel? = null, shareType: Int, isShowShareType: Int, activity: Activity, layoutView: View?, shareView: View?, shareViewCornerValue: Int, titleText: String, closeFunc: () -> Unit) {
        // With either view missing, the panel stays hidden and no listener is bound.
        if (layoutView == null || shareView == null) {
            return
        }
        layoutView.visibility = View.VISIBLE

        DbHelper.getAppConfig()

        val titleView = layoutView.findViewById<TextView>(R.id.title)
        titleView?.text = "${titleText}"

        val shareLocationImageView = layoutView.findViewById<LinearLayout>(R.id.shareLocation)
        val shareWxImageView = layoutView.findViewById<LinearLayout>(R.id.shareWx)
        val shareMomentImageView = layoutView.findViewById<LinearLayout>(R.id.shareMoment)
        val shareQqImageView = layoutView.findViewById<LinearLayout>(R.id.shareQq)
        val shareWbImageView = layoutView.findViewById<LinearLayout>(R.id.shareWb)
        val closeImageView = layoutView.findViewById<ImageView>(R.id.close)

        // Storage permission is requested first. On grant, the panel is closed, then the snapshot
        // is rendered and written as a JPEG to the temp folder under a millisecond timestamp name.
        // It is then copied to public storage with a toast. On denial, PermissionUtils' save-image
        // error handler runs.
        shareLocationImageView?.setOnClickListener {
            // This cast throws ClassCastException when activity is not a FragmentActivity. After
            // it, activity is smart-cast for storagePermission.
            activity as FragmentActivity
            PermissionUtils.storagePermission(activity, {
                closeFunc()
                val bitmap = getShareBitmap(shareView, shareViewCornerValue)
                val path = "${PathUtils.getTempFolder()}${System.currentTimeMillis()}"
                BitmapUtils.bitmap2Jpeg(bitmap, path)
                BitmapUtils.saveImageToFile(BitmapUtils.SaveParams(activity, path, copyToPublicPath = true, toast = true))
            }, PermissionUtils.saveImagePermissionError(activity))
        }

        // The link card is used only for feed shares with shareUrl set, and the platform tag is
        // appended with "&&platform=". For example, a shareUrl of X is sent to WeChat as
        // X&&platform=wechat. Otherwise shareView is sent as an image. The three buttons below
        // follow the same rule with pyq, qq and weibo.
        shareWxImageView?.setOnClickListener {
            if (shareType == SHARE_TYPE_FEED && shareUrl.isNotEmpty()) {
                shareCommon(SHARE_MEDIA.WEIXIN, activity, "$shareUrl&&platform=wechat", feed, island, islandTvFeedModel)
            } else {
                shareCommon(SHARE_MEDIA.WEIXIN, activity, shareView, shareViewCornerValue)
            }
        }

        shareMomentImageView?.setOnClickListener {
            if (shareType == SHARE_TYPE_FEED && shareUrl.isNotEmpty()) {
                shareCommon(SHARE_MEDIA.WEIXIN_CIRCLE, activity, "$shareUrl&&platform=pyq", feed, island, islandTvFeedModel)
            } else {
                shareCommon(SHARE_MEDIA.WEIXIN_CIRCLE, activity, shareView, shareViewCornerValue)
            }
        }

        shareQqImageView?.setOnClickListener {
            if (shareType == SHARE_TYPE_FEED && shareUrl.isNotEmpty()) {
                shareCommon(SHARE_MEDIA.QQ, activity, "$shareUrl&&platform=qq", feed, island, islandTvFeedModel)
            } else {
                shareCommon(SHARE_MEDIA.QQ, activity, shareView, shareViewCornerValue)
            }
        }

        shareWbImageView?.setOnClickListener {
            if (shareType == SHARE_TYPE_FEED && shareUrl.isNotEmpty()) {
                shareCommon(SHARE_MEDIA.SINA, activity, "$shareUrl&&platform=weibo", feed, island, islandTvFeedModel)
            } else {
                shareCommon(SHARE_MEDIA.SINA, activity, shareView, shareViewCornerValue)
            }
        }

        closeImageView?.setOnClickListener {
            closeFunc()
        }
    }

    /**
     * This is the image route, kept apart from the URL overload below so each button picks its
     * route by argument types.
     */
    private fun shareCommon(media: SHARE_MEDIA, activity: Activity, shareView: View, shareViewCornerValue: Int) {
        share(media, activity, shareView, shareViewCornerValue)
    }

    private fun shareCommon(media: SHARE_MEDIA, activity: Activity, url: String, feed:Feed? = null, island: Island? = null, islandTvFeedModel: IslandTvFeedModel? = null) {
        shareUrl(media, activity, url, feed, island, islandTvFeedModel)
    }

    /**
     * Builds a web card, and later models override earlier ones. feed sets title, content and
     * thumb. island then replaces title and content, and replaces thumb only when its banner is
     * non-empty. islandTvFeedModel replaces all three. With no model given, title and content stay
     * empty.
     */
    private fun shareUrl(media: SHARE_MEDIA, activity: Activity, url: String, feed:Feed? = null, island: Island? = null, islandTvFeedModel: IslandTvFeedModel? = null) {
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast("无网络连接")
            return
        }

        val resources = activity.resources

        // The launcher icon is decoded up front as the fallback image for when no thumbnail URL is
        // found.
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        var thumb = ""
        var title = ""
        var content = ""
        feed?.let { item ->
            val tags = item.tags
            // The first tag's name is inserted into the invitation text. With a null or empty tag
            // list, "我" is inserted instead.
            content = "有脑有趣的人都在这，来 ${if (tags.isNullOrEmpty()) {
                "我"
            } else {
                tags[0].name
            }} 岛chill一下"
            // A feed without text falls back to a title built from the creator's nickname.
            title = if (item.text.isNullOrEmpty()) {
                "${item.creator.info.nickname} 的一篇岛记"
            } else {
                "${item.text}"
            }
            thumb = if (item.creator != null) { item.creator.info.avatarBePng } else { "" }
            // Override order matters. The creator avatar is the fallback, a video frame from the
            // middle of the clip replaces it, and the first image wins over both. For a 30 second
            // (30000 ms) video the frame is taken at 15000 ms.
            item.video?.let { video ->
                thumb = ImageUrlUtils.getVideoThumbnail(video, video.duration / 2)
            }
            // the first image, if any, is used as the thumbnail
            item.images.firstOrNull()?.let { image ->
                thumb = ImageUrlUtils.showAvatarImage(image.url)
            }
        }
        island?.let { item ->
            title = "${item.name}"
            content = "有脑有趣的人都在这，来 ${item.name} 岛chill一下"
            if (item.banner.isNotEmpty()) {
                thumb = "${item.banner}"
            }
        }
        islandTvFeedModel?.let { item ->
            title = "${item.title}"
            thumb = "${item.cover_url}"
            content = "【岛App】多元青年文化创作社区，有脑有趣的人都在这~"
        }
        // An empty thumb falls back to the launcher icon, for example for a feed with no creator,
        // video or image.
        val image =  if (thumb.isNotEmpty()) {
            UMImage(activity, thumb)
        } else {
            UMImage(activity, bitmap)
        }
        ShareAction(activity)
                .setPlatform(media)
                .withMedia(UMWeb(url, title, content, image))
                .setCallback(object : UMShareListener {
                    // Result, cancel and error each go back once with a fade, so the screen closes
                    // whatever the outcome. onStart does nothing.
                    override fun onResult(shareMedia: SHARE_MEDIA?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onCancel(shareMedia: SHARE_MEDIA?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onError(shareMedia: SHARE_MEDIA?, throwable: Throwable?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onStart(shareMedia: SHARE_MEDIA?) {

                    }
                }).share()
    }

    /**
     * Renders shareView at tap time, so the sent image shows the view's current content rather
     * than its state when initShare ran.
     */
    private fun share(shareMedia: SHARE_MEDIA, activity: Activity, shareView: View, shareViewCornerValue: Int) {
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast("无网络连接")
            return
        }
        // The callbacks match those in shareUrl: every outcome except start goes back with a fade.
        ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(getUmengShareMedia(activity, shareView, shareViewCornerValue))
                .setCallback(object : UMShareListener {
                    override fun onResult(shareMedia: SHARE_MEDIA?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onCancel(shareMedia: SHARE_MEDIA?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onError(shareMedia: SHARE_MEDIA?, throwable: Throwable?) {
                        activity.onBackPressed()
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }

                    override fun onStart(shareMedia: SHARE_MEDIA?) {

                    }
                }).share()
    }

    /**
     * Wraps the snapshot of shareView as an Umeng image with the SCALE compression style, and uses
     * that image as its own thumbnail.
     */
    fun getUmengShareMedia(activity: Activity, shareView: View, shareViewCornerValue: Int):UMImage {
        val bitmap = getShareBitmap(shareView, shareViewCornerValue)
        val umImage = UMImage(activity, bitmap)
        umImage.compressStyle = UMImage.CompressStyle.SCALE
        umImage.setThumb(umImage)
        return umImage
    }

    /**
     * Renders shareView at its current laid-out size into an RGB_565 bitmap over a black fill.
     * That config has no alpha, so any transparent part of the view comes out black. The view
     * needs a non-zero width and height, since Bitmap.createBitmap throws otherwise.
     */
    fun getShareBitmap(shareView: View, shareViewCornerValue: Int):Bitmap {
        shareView.invalidate()
        var bitmap = Bitmap.createBitmap(shareView.width, shareView.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        shareView.draw(canvas)
        // The corners are rounded after drawing, so the fill and the view are clipped too. A value
        // of 0 keeps the plain rectangle.
        if (shareViewCornerValue != 0) {
            // The radius is converted from dp to px first, so the same value gives the same visual
            // rounding on any screen density.
            bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, ScreenUtils.dpToPx(shareViewCornerValue))
        }
        return bitmap
    }

    /**
     * Shares an already built bitmap. With no network or a null bitmap it returns without calling
     * callback. Otherwise callback runs once on result, cancel or error, and navigation is left to
     * the caller, unlike the panel shares.
     */
    fun shareBitmap(shareMedia: SHARE_MEDIA, activity: Activity, bitmap: Bitmap?, callback: () -> Unit = {}) {
        if (!NetworkMonitor.isConnected()) {
            ToastUtil.toast("无网络连接")
            return
        }
        bitmap?: return

        val thumb = UMImage(activity, bitmap)
        thumb.setThumb(UMImage(activity, bitmapBytes(bitmap, 16 * 1024)))
        val share = UMImage(activity, bitmap)
        // The shared image gets a second image of the same bitmap as its thumbnail, with the SCALE
        // compression style.
        val thumbImage = UMImage(activity, bitmap)
        thumbImage.compressStyle = UMImage.CompressStyle.SCALE
        share.setThumb(thumbImage)
        ShareAction(activity)
            .withMedia(share)
            .setPlatform(shareMedia)
            .setCallback(object : UMShareListener {
                override fun onResult(p0: SHARE_MEDIA?) {
                    LogUtils.e("onResult")
                    callback()
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    LogUtils.e("onCancel")
                    callback()
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    if (null != p1) {
                        LogUtils.e(p1)
                    }
                    callback()
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                    LogUtils.e("onStart")
                }
            })
            .share()
    }

    /**
     * Starts with a lossless PNG. While the output is larger than maxkb bytes, it retries as JPEG
     * at quality 100, 90 and so on down to 20, stopping at the first pass that fits. For example,
     * with 16 * 1024 the limit is 16384 bytes. The loop also stops after the quality-20 pass, so
     * the returned bytes can still exceed the limit.
     */
    fun bitmapBytes(bitmap: Bitmap, maxkb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        var options = 100
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        while (output.toByteArray().size > maxkb && options != 10) {
            output.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output)
            options -= 10
        }
        return output.toByteArray()
    }

    /**
     * Downloads the thumbnail before sharing, so the card carries a local image file. The
     * subscription is dropped when the activity is destroyed, and no share is then sent.
     */
    fun shareWeb(activity: BaseActivity, thumbnail: String, title: String, desc: String, url: String, shareMedia: SHARE_MEDIA) {
        if (!NetworkMonitor.isConnected()) { ToastUtil.toast("无网络连接"); return }

        // An empty title is replaced by a single space, which serves as both the card title and
        // the share text. A null image shares the card without a thumbnail.
        fun share(share: String, image: UMImage?) {
            val share0 = if (share.isEmpty() ) " " else share
            val web = UMWeb(url)
            web.setTitle(share0)
            web.setDescription(desc)
            image?.let { web.setThumb(image) }
            ShareAction(activity).setPlatform(shareMedia).withText(share0).withMedia(web).share()
        }

        Observable.just(thumbnail)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .map { thumb -> Glide.with(activity).load(thumb).downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE).get() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The cached file is copied to the temp folder under a millisecond timestamp
                    // name before being wrapped as the thumbnail.
                    if (it.exists()) {
                        val path = PathUtils.getTempFolder() + System.currentTimeMillis()
                        FileUtils.writeFile(it, path)
                        share(title, UMImage(activity, File(path)))
                    } else {
                        share(title, null)
                    }
                }, {
                    // A failed download still shares the link, just without a thumbnail.
                    share(title, null)
                })
    }

}
