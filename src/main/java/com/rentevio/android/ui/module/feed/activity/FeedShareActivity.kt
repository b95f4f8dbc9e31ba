/*
 * Shows a share sheet for one feed post over a scaled-down preview of that post, and handles the
 * actions offered there: saving the video or a rendered long image, copying a link, sharing to
 * friends or through the share SDK, pinning, favoriting, reporting and deleting. initViewData
 * reads the Feed from the intent and fills most of the preview at once. It then posts the feed
 * into a LiveData whose observer fills in the video thumbnail and the image list. Two requests
 * finish the screen later: the feed extension data drives the pin and favorite controls, and the
 * share config supplies the share URL and the QR code. Deletion goes through an EventBus event
 * keyed by timeFlag.
 */
package com.rentevio.android.ui.module.feed.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.request.gateway.FeedTopParams
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.FeedExt
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BasePopupActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.FeedBgColorLineGradientColor
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.feedImage
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.inform.activity.InformActivity
import com.rentevio.android.ui.mvp.FavoriteDeletePresenter
import com.rentevio.android.ui.mvp.FavoritePresenter
import com.rentevio.android.ui.mvp.FeedDeletePresenter
import com.rentevio.android.ui.mvp.FeedExtPresenter
import com.rentevio.android.ui.mvp.FeedTopPresenter
import com.rentevio.android.ui.mvp.ShareGetConfigPresenter
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.activity.SharePopupActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.QRCodeUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ToastUtil
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.share.ShareData
import com.rentevio.android.utils.share.ShareDataFeed
import com.rentevio.android.utils.share.ShareToFriendActivity
import com.rentevio.android.utils.share.ShareUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.umeng.socialize.UMShareAPI

import java.util.ArrayList

import jp.wasabeef.glide.transformations.BlurTransformation

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedShareActivity : BaseActivity() {
    companion object {
        private const val KEY_FEED = "feed"

        /**
         * Starts the share screen with the feed as a Serializable extra and the caller's timeFlag,
         * then swaps the activities with a fade; eventReceive later matches the same timeFlag.
         */
        fun newInstance(activity: Activity, feed: Feed, timeFlag: String) {
            activity.startActivity(
                Intent(activity, FeedShareActivity::class.java)
                    .putExtra(KEY_FEED, feed)
                    .putExtra("timeFlag", timeFlag)
            )
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Incremented by the load callbacks of the background image, the video thumbnail and each feed
     * image.
     */
    private var loadingImageCount = 0
    /**
     * Holds the feed being shown; the pin, favorite and delete handlers read the feed or its id
     * from here, not from the intent.
     */
    private var feed = MutableLiveData<Feed>()
    /**
     * Filled from the intent extra with toString, so a missing extra becomes the text "null"
     * rather than a Kotlin null.
     */
    private var timeFlag: String = ""

    private val feedExtPresenter = FeedExtPresenter()
    private val feedTopPresenter = FeedTopPresenter()
    private val feedDeletePresenter = FeedDeletePresenter()
    private val shareGetConfigPresenter = ShareGetConfigPresenter()
    private val favoriteDeletePresenter = FavoriteDeletePresenter()
    private val favoritePresenter = FavoritePresenter()

    override fun initViewBindClick() {

    }

    override fun initViewData() {
        // A missing extra, or one that is not a Feed, closes the screen before any presenter is
        // added or any view is touched.
        val feedShare = intent.getSerializableExtra(KEY_FEED) as? Feed
        if (feedShare == null) {
            onBackPressed()
            return
        }
        // Registers every presenter used below with the base activity before any request is made.
        addPresenters(
            feedExtPresenter,
            feedTopPresenter, shareGetConfigPresenter, feedDeletePresenter, favoriteDeletePresenter, favoritePresenter
        )

        this.timeFlag = intent.getStringExtra("timeFlag").toString()
        // More than one background color selects a gradient: both color views get the same
        // start-to-end gradient and the image layer is hidden. Otherwise the image layer shows a
        // small PNG thumbnail over a blurred copy of the same image.
        if (feedShare.background.backgroundColor.size > 1) {
            findViewById<View>(R.id.feedShareColorBg).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.bgImageLayout).visibility = View.GONE
            val backgroundView = findViewById<View>(R.id.feedShareColorBg2)
            backgroundView.FeedBgColorLineGradientColor(
                feedShare.background.startColorInt,
                feedShare.background.endColorInt,
                0
            )
            val backgroundView2 = findViewById<View>(R.id.feedShareColorBg)
            backgroundView2.FeedBgColorLineGradientColor(
                feedShare.background.startColorInt,
                feedShare.background.endColorInt,
                0
            )
        } else {
            findViewById<View>(R.id.feedShareColorBg).visibility = View.GONE
            findViewById<View>(R.id.feedShareColorBg2).visibility = View.GONE
            findViewById<FrameLayout>(R.id.bgImageLayout).visibility = View.VISIBLE
            val image = feedShare.background
            // The dark overlay appears only on custom background images; a URL listed in the app
            // config's default backgrounds is shown without it.
            if (DbHelper.getAppConfig().defaultFeedBackgrounds.contains(image.image.url)) {
                findViewById<FrameLayout>(R.id.imageBlackShape).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.imageBlackShape).visibility = View.VISIBLE
            }
            findViewById<HotImageView>(R.id.bgImage)?.setData(
                ImageThumbnailUtils.imageUrlWithPng(
                    ImageThumbnailUtils.feedImageBackgroundSmall(feedShare.background.image)
                ),
                0
            ) { loadingImageCount++ }
            // Loads the same small background image again, blurred, as the backdrop behind the
            // sharp thumbnail; both placeholder and error fall back to the default feed
            // placeholder shape.
            Glide.with(this).load(ImageThumbnailUtils.feedImageBackgroundSmall(feedShare.background.image))
                .dontAnimate()
                .apply(
                    RequestOptions.bitmapTransform(BlurTransformation(25, 3)).placeholder(R.drawable.shape_defalut_feedimage_placeholder)
                        .error(R.drawable.shape_defalut_feedimage_placeholder)
                )
                .into(findViewById<View>(R.id.bgImagebg) as ImageView)
        }

        // A non-empty video URL switches the download button between saving the video and
        // rendering the preview into a long image, both for its label and for its action.
        var isVideo = !feedShare.video?.url.isNullOrEmpty()
        val downloadText = if (isVideo) {
            "保存视频"
        } else {
            "生成长图"
        }
        findViewById<TextView>(R.id.download_text)?.text = downloadText
        findViewById<LinearLayout>(R.id.download).clicks {
            TrackingHelper.feedShare(feedShare)
            GrowingIOTrackHelper.feedShare(feedShare, "保存到相册")
            // Either branch runs only after storage permission is granted; the last argument is
            // the denial handler that matches the chosen branch.
            PermissionUtils.storagePermission(this, {
                if (isVideo) {
                    val videoUrl = feedShare.video?.url ?: ""
                    // Saves the video from its URL; only on success is this screen closed.
                    BitmapUtils.saveVideoToFile(object : BitmapUtils.SaveParams(
                        this@FeedShareActivity,
                        videoUrl,
                        true,
                        true,
                        false,
                        false
                    ) {
                        override fun successCallback() {
                            onBackPressed()
                        }
                    })
                } else {
                    // Renders the preview layout to a bitmap and writes it as a JPEG in the temp
                    // folder, named by the current time in milliseconds. The path goes to the
                    // share popup with download set, and then this screen closes.
                    val shareLayout = findViewById<ConstraintLayout>(R.id.shareLayoutView)
                    val bitmap = ShareUtils.getShareBitmap(shareLayout, 0)
                    //保存图片
                    val path = PathUtils.getTempFolder() + System.currentTimeMillis()
                    BitmapUtils.bitmap2Jpeg(bitmap, path)
                    SharePopupActivity.newInstance(this, SharePopupActivity.Params().apply {
                        image = path
                        download = true
                    })
                    onBackPressed()
                }
            }, if (isVideo) PermissionUtils.saveVideoPermissionError(this) else PermissionUtils.saveImagePermissionError(this))
        }

        findViewById<ImageView>(R.id.close).setOnClickListener { onBackPressed() }

        //复制链接
        findViewById<LinearLayout>(R.id.copyLink).clicks {
            TrackingHelper.feedShare(feedShare)
            GrowingIOTrackHelper.feedShare(feedShare, "复制链接")

            // The share URL is set only when initShareGetConfig's request returns, so a tap before
            // then copies nothing; a URL u is copied as u followed by &&platform=cl.
            if (!ShareUtils.getShareUrl().isNullOrEmpty()) {
                val copyUrl = ShareUtils.getShareUrl() + "&&platform=cl"
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.text = copyUrl
                ToastUtil.toast("已复制到粘贴板")
            }

        }

        // Someone else's post: delete is hidden but keeps its space, report shows unless the
        // creator is an official identity, and pin is removed. Own post: delete shows and report
        // is removed, and handlerTopFeed later decides pin.
        if (!feedShare.creator.isMyself) {
            findViewById<LinearLayout>(R.id.feeddetailDeleteFeed)?.visibility = View.INVISIBLE
            if (!feedShare.creator.identity.isIdentityOffcial) {
                findViewById<LinearLayout>(R.id.feeddetailInform)?.visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.feeddetailInform)?.visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.setTop)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.feeddetailDeleteFeed)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.feeddetailInform)?.visibility = View.GONE
        }
        // Pin and favorite controls wait for the feed extension data; a null result and a failed
        // request both fall back to a new FeedExt.
        feedExtPresenter.feedExt(feedShare.id, {
            val feedExt = it ?: FeedExt()
            handlerTopFeed(feedExt)
            showFavoriteStatus(feedExt)
        }, {
            handlerTopFeed(FeedExt())
            showFavoriteStatus(FeedExt())
        })
        // Reporting opens the inform screen with type 1 and this feed, then closes the share
        // screen.
        findViewById<LinearLayout>(R.id.feeddetailInform).clicks {
            InformActivity.newInstance(it.context, InformActivity.Params().apply {
                type = 1
                feed = feedShare
            })
            finish()
        }
        // The click does not delete. It posts an event carrying feedDetailMyMore, option 1 and
        // this screen's timeFlag, and eventReceive performs the delete when that event arrives.
        findViewById<LinearLayout>(R.id.feeddetailDeleteFeed).clicks {
            EventBus.getDefault().post(
                EventModel(EventCode.onClickBasePopup, BasePopupActivity.feedDetailMyMore, 1, timeFlag)
            )
        }

        // Avatar colors and image come from the creator info, not from the feed background.
        findViewById<AvatarDoubleColorView>(R.id.avatarDoubleColorView)?.setData(
            feedShare.creator.info.startColorStr,
            feedShare.creator.info.endColorStr,
            feedShare.creator.info.avatarBePng
        )
        findViewById<TextView>(R.id.name)?.text = feedShare.creator.info.nickname
        val tags = feedShare.tags
        // Shows the first tag's name, or an empty label when there are no tags.
        findViewById<TextView>(R.id.islandName)?.text = if (tags.isNullOrEmpty()) "" else tags[0].name
        //音乐
        if (feedShare.music_link == null) {
            // The music card is shown only when the feed has a music link; the cover, name and
            // artist below are set either way.
            findViewById<LinearLayout>(R.id.musicLayout)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.musicLayout)?.visibility = View.VISIBLE
        }
        // A missing cover uses the default music drawable as both placeholder and error image.
        findViewById<ImageView>(R.id.ablums)?.setImage(
            feedShare.music_link?.cover
            , circle = false, radiusDp = 2,
            ImageView.ScaleType.CENTER_CROP,
            placeholderResId = R.drawable.default_music,
            errorResId = R.drawable.default_music
        )
        findViewById<TextView>(R.id.tv_music_name)?.text = feedShare.music_link?.name
        findViewById<TextView>(R.id.tv_music_artist)?.text = feedShare.music_link?.artist

        //网页
        findViewById<LinearLayout>(R.id.gotoUrl)?.visibility = if (feedShare.web_link == null) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_url_unit)?.setImage(
            feedShare.web_link?.logo_url
            , circle = false, radiusDp = 2,
            ImageView.ScaleType.CENTER_CROP,
            placeholderResId = R.drawable.defalut_url,
            errorResId = R.drawable.defalut_url
        )
        findViewById<TextView>(R.id.tv_url_unit_title)?.text = feedShare.web_link?.title
        findViewById<TextView>(R.id.tv_url_unit_url)?.text = feedShare.web_link?.url
        // The link URL text is filled in but kept hidden, so the card shows only the logo and
        // title.
        findViewById<TextView>(R.id.tv_url_unit_url)?.visibility = View.GONE

        // The video frame shows whenever a video object exists; its thumbnail is loaded later by
        // the observer.
        findViewById<FrameLayout>(R.id.videoLayout)?.visibility = if (feedShare.video == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvFeedDetailContent)?.let {
            // Each mention carries its own start and end offsets into the post text, and these
            // become clickable ranges that open that user's page.
            val originalText = feedShare.text
            val spannableString = SpannableString(originalText)
            //自定义@的点击事件
            for (user in feedShare.at_users) {
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        RouterActivity.toUser(it.context, user.uid, "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Mentions are colored from a resource and drawn without the default link
                        // underline.
                        ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                        ds.isUnderlineText = false
                    }
                }
                // setSpan throws when an offset lies outside the text or end comes before start;
                // catching it drops only that mention's link, and the rest of the text still
                // shows.
                try {
                    spannableString.setSpan(
                        clickableSpan,
                        user.start,
                        user.end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            it.setText(
                spannableString, TextView.BufferType.SPANNABLE
            )
            // The movement method lets taps reach the clickable spans.
            it.movementMethod = CustomLinkMovementMethod.getInstance(null)
            // An empty or null text hides the content view, but its spannable is still set first.
            it.visibility = if (originalText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // The image list container is hidden when the feed has no images; its children are built
        // by the observer.
        findViewById<LinearLayout>(R.id.imageLayout)?.visibility = if (feedShare.images.size == 0) View.GONE else View.VISIBLE

        // postValue delivers on a later main-loop pass; the observer attached below still gets the
        // value, because LiveData hands the latest value to a newly active observer.
        this.feed.postValue(feedShare)

        feed.observe(this) { feed ->
            if (feed == null) return@observe

            //视频
            feed.video?.let {
                // Rounds the video frame's corners before the thumbnail is loaded into it.
                ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout>(R.id.videoLayout), 4)
                // The thumbnail is taken at the middle of the video: duration / 2, e.g. a 30000 ms
                // video gives a 15000 frame offset.
                findViewById<HotImageView>(R.id.videoThumbs)?.setData(ImageUrlUtils.getVideoThumbnail(feed.video, it.duration / 2), 0) {
                    loadingImageCount++
                }
            }

            //图片
            addImageList(feed.images, true) { loadingImageCount++ }

        }

        // Builds the share platform buttons into shareDialogLayout and passes shareLayoutView
        // along with the feed; closing from there closes this screen.
        ShareUtils.initShare(
            feedShare, null, null,
            2, 3, this,
            findViewById<LinearLayout>(R.id.shareDialogLayout),
            findViewById<ConstraintLayout>(R.id.shareLayoutView), 0,
            titleText = "分享到", closeFunc = { onBackPressed() }
        )

        // Closes this screen first, then opens the friend picker with the feed wrapped as share
        // data; nothing happens after the share is sent.
        findViewById<LinearLayout>(R.id.shareIslandFriend).clicks {
            TrackingHelper.feedShare(feedShare)
            GrowingIOTrackHelper.feedShare(feedShare, "岛友")
            onBackPressed()

            ShareToFriendActivity.newInstance(this, object : ShareToFriendActivity.ShareOption {
                override fun getShareData(): ShareData {
                    return ShareDataFeed().apply {
                        feed = feedShare
                    }
                }

                override fun onShare() {

                }
            })
        }

        // 按 (屏幕宽度 - 80dp) / 屏幕宽度 缩放预览内容
        val scale =
            (ScreenUtils.getScreenWidth().toFloat() - ScreenUtils.dpToPx(80)) / ScreenUtils.getScreenWidth()
        // The preview is shrunk by the same factor on both axes: a 1080 px wide screen with 80 dp
        // at 240 px gives (1080 - 240) / 1080, about 0.78.
        findViewById<NestedScrollView>(R.id.nestedScrollView)?.scaleX = scale
        findViewById<NestedScrollView>(R.id.nestedScrollView)?.scaleY = scale

        // 消费点击，不向下传递
        findViewById<LinearLayout>(R.id.shareButtonAllLayout).setOnClickListener {

        }

        // A tap on the area outside the sheet closes the screen.
        findViewById<View>(R.id.finishView).setOnClickListener { onBackPressed() }

        // Requested last, so the QR code and copy link become available only once this response
        // arrives.
        initShareGetConfig(feedShare.id)
    }

    /**
     * Rebuilds the image list from the feed images, one inflated row per image, in list order.
     * GIFs load into an ImageView inside a frame with a fixed aspect ratio, and every other image
     * loads into a WebView. loadSuccess runs for each GIF that loads, and feedWatcherListener gets
     * the tapped index only when isShare is false.
     */
    private fun addImageList(
        list: ArrayList<Feed.Image>,
        isShare: Boolean,
        loadSuccess: () -> Unit = {},
        feedWatcherListener: (Int) -> Unit = {}
    ) {
        // Clearing first means a second delivery of the feed replaces the rows rather than adding
        // duplicates.
        findViewById<LinearLayout>(R.id.imageLayout).removeAllViews()
        // The bottom divider is hidden only on the last row: with 3 images, index 2 gives index +
        // 1 == 3.
        for (index in list.indices) {
            val image = list[index]
            val view = LayoutInflater
                .from(this)
                .inflate(
                    R.layout.item_thread_detail_image,
                    findViewById<LinearLayout>(R.id.imageLayout),
                    false
                )
            // Both the GIF and the WebView branch load this 1500-width variant of the image URL.
            val savePath = ImageThumbnailUtils.imageUrlWithWidth(image.url, 1500)
            // The GIF check ignores case, so ".GIF" also counts.
            if (image.url.endsWith(".gif", true)) {
                view.findViewById<ImageView>(R.id.isGifFlag).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.isGifFlag).visibility = View.GONE
            }
            if (image.url.endsWith(".gif", true)) {
                view.findViewById<ImageView>(R.id.isGifFlag).visibility = View.VISIBLE
                view.findViewById<FixedRatioFrameLayout>(R.id.fixedFrameLayout).visibility = View.VISIBLE
                view.findViewById<WebView>(R.id.webView).visibility = View.GONE
                view.findViewById<ImageView>(R.id.gifImage)?.feedImage(
                    savePath,
                    0,
                    R.drawable.shape_defalut_feedimage_placeholder_radius_0,
                    R.drawable.shape_defalut_feedimage_placeholder_radius_0, loadSuccess = loadSuccess
                )
                view.findViewById<FixedRatioFrameLayout>(R.id.fixedFrameLayout)?.setRatio(
                    image.width, image.height
                )
            } else {
                view.findViewById<FixedRatioFrameLayout>(R.id.fixedFrameLayout).visibility = View.GONE
                view.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.isGifFlag).visibility = View.GONE
                view.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                // Wide viewport with overview mode makes the WebView zoom out so the image fits
                // the row width.
                val settings = view.findViewById<WebView>(R.id.webView).settings
                settings.useWideViewPort = true
                settings.loadWithOverviewMode = true
                view.findViewById<WebView>(R.id.webView).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
                view.findViewById<WebView>(R.id.webView).setBackgroundResource(R.color.black)
                view.findViewById<WebView>(R.id.webView).loadUrl(savePath)
            }
            //判断是否是最后一张图片，是则隐藏底部分割线
            view.findViewById<View>(R.id.view_split_bottom)?.visibility = if (index + 1 == list.size) View.GONE else View.VISIBLE
            // Every call in this class passes isShare as true, so tapping a row does nothing here.
            ViewUtils.clicks(view) {
                if (!isShare) {
                    feedWatcherListener(index)
                }
            }
            // Each row is added only after all its views are configured.
            findViewById<LinearLayout>(R.id.imageLayout).addView(view)
        }
    }

    /**
     * Shows the pin control only when the extension data says the post is the viewer's own, and
     * labels it as pin or unpin from isTop. The click listener is rebound on each call and keeps
     * the feedExt it was given. Either request closes the screen on success.
     */
    fun handlerTopFeed(feedExt: FeedExt) {
        val value = findViewById<LinearLayout>(R.id.setTop)
        value?.visibility = if (feedExt.isMyself) View.VISIBLE else View.GONE

        if (feedExt.isTop) {
            findViewById<TextView>(R.id.setTopText).text = "取消置顶"
            findViewById<ImageView>(R.id.setTopImage).setImageResource(R.drawable.feedshare_cancelsettop)
        } else {
            findViewById<TextView>(R.id.setTopText).text = "置顶"
            findViewById<ImageView>(R.id.setTopImage).setImageResource(R.drawable.feedshare_settop)
        }
        findViewById<LinearLayout>(R.id.setTop).clicks {
            // An empty id is sent if the LiveData has no feed yet.
            val id = feed.value?.id ?: ""
            if (feedExt.isTop) {
                feedTopPresenter.topFeedDelete(id, {
                    toast("取消置顶成功")
                    finish()
                })
            } else {
                feedTopPresenter.topFeed(FeedTopParams().apply { this.id = id }, {
                    toast("置顶成功")
                    finish()
                })
            }

        }
    }

    /**
     * Shows the favorite button and binds it to the action opposite to its current state. On
     * success the method sets feedExt.favorite, calls itself to redraw the opposite state, and
     * then closes the screen. Failures change nothing, and a tap before the feed value is set does
     * nothing.
     */
    private fun showFavoriteStatus(feedExt: FeedExt) {
        findViewById<LinearLayout>(R.id.btn_favorite)?.visibility = View.VISIBLE
        if (feedExt.isFavorite) {
            findViewById<ImageView>(R.id.iv_favorite)?.setImageResource(R.drawable.btn_favorite_ed)
            findViewById<TextView>(R.id.tv_favorite)?.text = "取消收藏"
            // Rebinding replaces the previous listener, so only the action that matches the
            // current state stays attached.
            findViewById<LinearLayout>(R.id.btn_favorite)?.click {
                val feed = feed.value ?: return@click
                favoriteDeletePresenter.favoriteDelete(feed, {
                    toast("已取消收藏")
                    feedExt.favorite = 0
                    showFavoriteStatus(feedExt)
                    finish()
                }, {}, {})
            }
        } else {
            findViewById<ImageView>(R.id.iv_favorite)?.setImageResource(R.drawable.btn_favorite)
            findViewById<TextView>(R.id.tv_favorite)?.text = "收藏"
            findViewById<LinearLayout>(R.id.btn_favorite).click {
                val feed = feed.value ?: return@click
                // A favorite is shown as done only when the response is non-null; a null response
                // leaves the button unchanged.
                favoritePresenter.favorite(feed, {
                    if (it != null) {
                        toast("已收藏")
                        feedExt.favorite = 1
                        showFavoriteStatus(feedExt)
                        finish()
                    }
                }, {}, {})
            }
        }
    }

    /**
     * Asks for the share config with type 1 for this feed. A non-null response stores the share
     * URL for copying and draws it as a QR code 60 dp square; a null one leaves both unset.
     */
    fun initShareGetConfig(feedId: String) {
        shareGetConfigPresenter.shareConfig(1, feedId, {
            if (it != null) {
                ShareUtils.setShareUrl(it.url)
                val bp = QRCodeUtils.createQrCode(it.url, ScreenUtils.dpToPx(60))
                findViewById<ImageView>(R.id.zxing)?.setImageBitmap(bp)
            }
        })
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_feed_share
    }

    /**
     * Forwards activity results to the share SDK so its share callbacks can finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Adds the fade transition to every close, matching the fade used in newInstance.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Releases the share SDK for this activity before the base class tears down.
     */
    override fun onDestroy() {
        UMShareAPI.get(this).release()
        super.onDestroy()
    }

    /**
     * Reacts only to popup click events whose payload includes this screen's timeFlag, so other
     * screens' events are ignored. A payload of feedDetailMyMore with option 1 deletes the feed
     * and closes the screen when the request succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            EventCode.onClickBasePopup -> {
                // A null payload also fails the find and returns here.
                if (eventModel.`object`?.find { it == timeFlag } == null) {
                    return
                }
                // The payload's first element is read as the popup type and the second as the
                // chosen option, matching the event posted by the delete button.
                when (eventModel.`object`[0] as Int) {
                    BasePopupActivity.feedDetailMyMore -> when (eventModel.`object`[1] as Int) {
                        1 -> {
                            // An empty id is sent if the LiveData holds no feed.
                            val id = feed.value?.id ?: ""
                            feedDeletePresenter.feedDelete(id, {
                                onBackPressed()
                            })
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
