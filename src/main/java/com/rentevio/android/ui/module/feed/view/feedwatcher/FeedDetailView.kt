/*
 * Renders the detail screen for one feed post: a colour-gradient or image background, text with
 * tappable mentions, images, video, music and web-link cards, a club notice, the like strip, and a
 * comment list. setData drives the flow: setFeed stores the post and refreshUI draws it, the
 * comment list and scroll-to-bottom loading are wired, the view registers with EventBus, and four
 * presenters are attached. The post is then fetched again from the server, and a successful
 * response goes back through setFeed. After a 300 ms delay, the first comments and the like users
 * load. The host must forward onResume, onPause, handleBackPressed and onDestroy, and onDestroy
 * undoes the EventBus registration and the presenter attachments made in setData.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.media.MediaManager
import com.rentevio.android.nim.uikit.common.ui.dialog.CustomAlertDialog
import com.rentevio.android.nim.uikit.common.util.sys.ClipboardUtil
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.activity.feed.imagewatcher.FeedWatcher
import com.rentevio.android.ui.activity.feed.imagewatcher.FeedWatcherKit
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.FeedBgColorLineGradientColor
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.getDeepCopy
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedClubNoticeView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedIslandsView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedRichMediaUnknownView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.CommentDeletePresenter
import com.rentevio.android.ui.mvp.CommentsPresenter
import com.rentevio.android.ui.mvp.FeedPresenter
import com.rentevio.android.ui.mvp.LikeUsersPresenter
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeImageView
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeTransFormation
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.CustomNestedScrollView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ImageUrlUtils
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.glide.GlideUtils
import com.rentevio.android.utils.video.VideoUtils
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements FeedWatcher.ViewDataProvider so the full-screen viewer opened from the images or
 * video can call back into this view. Most of those callbacks do nothing here.
 */
open class FeedDetailView(context: Context) : FrameLayout(context) ,FeedWatcher.ViewDataProvider{
    /**
     * Set true once the layout is inflated. The first successful server response for the post
     * clears it.
     */
    private var isInit=false
    /**
     * The view must be built with a BaseActivity context, or this cast throws ClassCastException.
     * Presenter attachment, the watcher kit, the gyroscope registration and every navigation call
     * depend on it.
     */
    private fun getActivity(): BaseActivity {
        return context as BaseActivity
    }
    
    private val timeFlag = "timeFlag_" + System.currentTimeMillis()
    /**
     * Public so a caller can keep a coroutine here. onDestroy cancels it if one was stored.
     */
    var openFeedJob:Job? = null
    
    /**
     * Built on first use: a tap on the video or an image, onResume, onPause, or handleBackPressed.
     * A single tap closes the viewer, and its top and bottom bars are hidden.
     */
    private val feedWatcherKit by lazy{
        FeedWatcherKit.instance()
            .setBaseActivity(getActivity())//绑定当前的activity
            .setViewDataProvider(this)//绑定数据实现接口
            .setOptions(
                FeedWatcherKit.Options().apply {
                    canSinglePressClose = true
                    showTop = false
                    showBottom = false
                }
            )//添加配置
            .init()
        
    }
    
    /**
     * When the full-screen viewer closes, this runs the same steps as a host resume. It
     * re-registers the gyroscope, resumes the kit and refreshes the music icon.
     */
    override fun onFeedWatchDismiss() {
        onResume()

    }

    /**
     * Each of these presenters is attached in initViewData and detached in onDestroy, so they only
     * make requests between those two calls.
     */
    private val feedPresenter = FeedPresenter()
    private val likeUsersPresenter = LikeUsersPresenter()
    private val commentsPresenter = CommentsPresenter()
    private val commentDeletePresenter = CommentDeletePresenter()
    
    
    protected var onViewListener: FeedView.OnViewListener? = null
    /**
     * Keeps a single listener. A later call replaces the earlier one instead of adding to it.
     */
    fun addOnViewListener(listener: FeedView.OnViewListener?) {
        onViewListener = listener
    }

    fun getFeed(): Feed? {
        return mFeed
    }

    /**
     * Stores the post and redraws at once. setData calls it first, and updateFeedFromServer calls
     * it again with the server copy, so refreshUI must cope with running more than once on the
     * same view.
     */
    fun setFeed(feed: Feed?) {
        mFeed = feed
        refreshUI()
    }

    private var mFeed: Feed? = null

    init {
        // Inflates into this FrameLayout with attach set to true. Every findViewById below looks
        // up ids from that layout.
        LayoutInflater.from(context).inflate(R.layout.view_feed_detail, this, true)
        
        isInit=true
        
    }

    /**
     * Call once per instance, before onDestroy: initViewData registers this object with EventBus,
     * and EventBus refuses a second registration of the same subscriber. setFeed runs first so the
     * comment params and the like button see a non-null post. The comment and like-user loads wait
     * 300 ms on the main dispatcher.
     */
    fun setData(feed: Feed?) {

        setFeed(feed)
        initViewBindClick()
        initViewData()

        updateFeedFromServer()

        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            findViewById<CommentListView?>(R.id.view_comments)?.loadData()
            getLikeFeedPassportList()
        }

    }
    private fun initViewBindClick() {
        // The comment list neither scrolls nor pulls to refresh, because the outer
        // NestedScrollView does the scrolling. It is paged through loadMoreData from the scroll
        // listener below.
        findViewById<CommentListView?>(R.id.view_comments)?.run {
            onCreate()
            setCanScroll(false)
            setCanRefresh(false)
            params = CommentListView.Params().apply {
                // Holds the Feed object present when setData ran. A later server copy passed to
                // setFeed does not replace it here.
                feed = this@FeedDetailView.getFeed()
                from = "feed详情-评论区"
            }
            // Routes page loads to getMultistageCommentListByFeed and deletions to deleteComment.
            // The list itself reports size changes back through onDataChange.
            dataProvider = (object : CommentListView.DataProvider() {
                override fun loadData(
                    params: CommentListView.Params,
                    callback: (CommentListView.LoadDataResponse) -> Unit
                ) {
                    getMultistageCommentListByFeed(params, callback)
                }

                override fun deleteComment(comment: Comment) {
                    this@FeedDetailView.deleteComment(comment)
                }

                // The list is hidden when empty. The end footer appears only with more than two
                // comments, and the tip view shows a prompt otherwise. For example, listSize 2
                // keeps the list visible with no footer and shows the tip, while listSize 3 sets
                // the footer text and calls show(null).
                override fun onDataChange(listSize: Int) {
                    this@FeedDetailView.findViewById<CommentListView?>(R.id.view_comments)?.run {
                        visibility = if (listSize == 0) View.GONE else View.VISIBLE
                    }
                    this@FeedDetailView.findViewById<CommentListView?>(R.id.view_comments)?.run {
                        setEndNoMoreContent(if (listSize > 2) "- 就到这 -" else null)
                    }
                    this@FeedDetailView.findViewById<EmptyView?>(R.id.view_comments_tips)?.run {
                        val params = if (listSize > 2) null else EmptyView.Params.genFeedDetailCommentTips().apply {
                            // Tapping the tip posts FeedDetail2Send. This view's own eventReceive
                            // ignores that code and lets it fall to else.
                            clickListener = {
                                EventBus.getDefault().post(EventModel(EventCode.FeedDetail2Send))
                            }
                        }
                        show(params)
                    }
                }
            })
        }
        // Loads the next comment page when the scroll reaches within 50 dp of the bottom. For
        // example, with content 3000 px tall, a viewport of 2000 px and 50 dp equal to 150 px,
        // loading fires once scrollY is 850 or more. It fires again on every later scroll event in
        // that zone.
        findViewById<CustomNestedScrollView?>(R.id.nestedScrollView)?.run {
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                //触底
                if (scrollY >= v.getChildAt(0).measuredHeight - v.measuredHeight - ScreenUtils.dpToPx(50)) {
                    this@FeedDetailView.findViewById<CommentListView?>(R.id.view_comments)?.run {
                        loadMoreData()
                    }
                }
            })
        }
    }

    /**
     * Synchronized on this view. It returns without change when the container is missing or
     * already has children, so only the first call that adds images builds the list. Later calls
     * with a different list leave it as it is.
     */
    @Synchronized
    private fun addImageList(
        feedImages: ArrayList<Feed.Image>,
        loadSuccess: () -> Unit = {},
        feedWatcherListener:((index:Int)->Unit)={}
    ) {

        val llImageContainer = findViewById<LinearLayout?>(R.id.imageLayout) ?: return
        if (llImageContainer.childCount > 0) return
        llImageContainer.removeAllViews()
        // Counts the images added so far. A 16 dp spacer follows each image except the last, so
        // three images give five children.
        var index = 0
        //图片之间间隔 16dp
        for (i in 0 until feedImages.size) {
            val feedImage = feedImages[i]
            FeedDetailImageView(context,feedImage).run {
                click {
                    // Passes the image's position in feedImages, not its child index in the
                    // container, which also counts the spacers.
                    feedWatcherListener(i)
                }
                llImageContainer.addView(this)
            }
            index++
            if (index < feedImages.size) {
                val spaceDivider = View(context)
                llImageContainer.addView(
                    spaceDivider,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(16)
                    )
                )
            }

        }



    }

    private fun initViewData() {
        // Registers the @Subscribe method eventReceive. onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // Every presenter takes the host activity as its view. onDestroy detaches all four.
        feedPresenter.attachView(getActivity())
        likeUsersPresenter.attachView(getActivity())
        commentsPresenter.attachView(getActivity())
        commentDeletePresenter.attachView(getActivity())
        findViewById<FrameLayout>(R.id.videoLayout).click {
            getFeed()?.let { feed ->
                val datas = feedWatcherKit.feeds2Datas(arrayListOf(feed), true)
                val index = datas.indexOfFirst { it.feed === feed && it.position == 0 }.coerceAtLeast(0)
                feedWatcherKit.show(datas, index, "feed详情")
            }
        }
        findViewById<LinearLayout>(R.id.musicLayout).click {
            val feed = getFeed() ?: Feed()
            val music = feed.music_link ?: return@click
            // An empty URL, or the literal text "null", counts as no playable track. In that case
            // the source page opens in the browser when source_url is set, and nothing happens
            // otherwise. A real URL toggles playback through MediaManager.
            if (music.url.isEmpty() || music.url == "null") {
                if (music.source_url.isNotEmpty()) BrowserActivity.newInstance(
                    getActivity(),
                    music.source_url
                )
                return@click
            } else {
                MediaManager.toggleMusic(feed)
            }
        }
        findViewById<LinearLayout>(R.id.gotoUrl).click {
            getFeed()?.let {
                // Passes web_link?.url, which is null when the post has no link. refreshUI hides
                // this card in that case.
                BrowserActivity.newInstance(getActivity(), it.web_link?.url);
            }
        }
        // Rounds the like button before LikeUtil binds its state and click handling.
        findViewById<FrameLayout>(R.id.layout_btn_like)?.radius(22)
        bindLikeBtn()
    }

    /**
     * Hands like state, tap handling and the icon to LikeUtil with a zero animation size. It runs
     * again after like events so the button reflects the updated visitor and like_count.
     */
    private fun bindLikeBtn() {
        getFeed()?.let {
            LikeUtil.bindFeed(
                feed = it,
                clickView = findViewById<FrameLayout>(R.id.layout_btn_like),
                iconView = findViewById<ImageView?>(R.id.iv_btn_like),
                animationSize = arrayOf(0, 0)
            )
        }
    }

    /**
     * Redraws every section from getFeed(). It is called on each setFeed, so each section either
     * sets both of its visibility states or relies on addImageList's build-once guard.
     */
    private fun refreshUI() {

        val feed = getFeed()
        //背景色
        val feedBgColorList= feed?.background?.backgroundColor ?: arrayListOf()
        // Two or more colours give a gradient from the first two, and the image layers are hidden.
        // For example, [a, b, c] draws a to b. Fewer colours, or a null post, fall to the image
        // background.
        if(feedBgColorList.size>1){
            findViewById<View>(R.id.feedDetailColorBg).visibility=View.VISIBLE
            findViewById<FrameLayout>(R.id.feedDetailBgLayout).visibility=View.GONE

            findViewById<View>(R.id.feedDetailColorBg).FeedBgColorLineGradientColor(ColorUtils.intToColorInt(feedBgColorList[0]),ColorUtils.intToColorInt(feedBgColorList[1]),0)
        }else{
            findViewById<View>(R.id.feedDetailColorBg).visibility=View.GONE
            findViewById<FrameLayout>(R.id.feedDetailBgLayout).visibility=View.VISIBLE

            feed?.background?.let {
                // The dark overlay stays hidden for backgrounds listed in the app config's default
                // set and is shown for any other image.
                if (DbHelper.appConfig.defaultFeedBackgrounds.contains(it.image.url)) {
                    findViewById<FrameLayout>(R.id.imageBlackShape).visibility=View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.imageBlackShape).visibility=View.VISIBLE
                }
                val isGif = it.image.url.lowercase(Locale.ROOT).contains(".gif")
                // An image counts as long when a dimension is 0 or one side exceeds 2.5 times the
                // other. For example, 1000x2600 is long (2600 > 2500) and goes to the plain
                // ImageView. 1000x2000 is not long and goes to the gyroscope view.
                val isLongImage =
                    if (it.image.width == 0 || it.image.height == 0 || (it.image.height > (it.image.width * 2.5)) || (it.image.width > (it.image.height * 2.5))) {
                        true
                    } else {
                        false
                    }

                if (isGif || isLongImage) {
                    findViewById<ImageView?>(R.id.hivFeedDetailBg)?.visibility=View.VISIBLE
                    findViewById<GyroscopeImageView?>(R.id.gyroscopeImageView)?.visibility=View.INVISIBLE
                    // GIFs and long images load a small background thumbnail through Glide into
                    // the plain image view.
                    GlideUtils.loadImageOrGif(//gif 或者长图
                        getActivity(),
                         ImageThumbnailUtils.feedImageBackgroundSmall(it.image),
                        findViewById<ImageView?>(R.id.hivFeedDetailBg),
                        R.drawable.shape_defalut_feedimage_placeholder
                    )

                } else {
                    findViewById<ImageView?>(R.id.hivFeedDetailBg)?.visibility=View.INVISIBLE
                    findViewById<GyroscopeImageView?>(R.id.gyroscopeImageView)?.visibility=View.VISIBLE
                    // Waits for layout with post so the gyroscope view has a real width and
                    // height. GyroscopeTransFormation is built from those sizes before Picasso
                    // loads the original image.
                    findViewById<GyroscopeImageView>(R.id.gyroscopeImageView).post {
                        val width = findViewById<GyroscopeImageView>(R.id.gyroscopeImageView).width
                        val height = findViewById<GyroscopeImageView>(R.id.gyroscopeImageView).height
                        Picasso.get().load(ImageThumbnailUtils.feedImageOrigin(it.image))
                            .transform(GyroscopeTransFormation(width,height))
                            .into(findViewById<GyroscopeImageView>(R.id.gyroscopeImageView) as ImageView);
                    }
                }
            }
        }

        // Sets the music card's visibility and the play or pause icon from MediaManager's current
        // state.
        initMusicPlayState()

        feed?.let {

            findViewById<TextView?>(R.id.tvFeedDetailTime)?.text = TimeUtils.toFeedTime(it.create_time)

            //展示来源Icons
            findViewById<FeedIslandsView?>(R.id.view_islands)?.run {
                // Binds the islands, rich-media and club-notice item views with position 0 and a
                // from label, the same call shape used for list items.
                initViewData(0, feed = it, FeedListView.Params().apply {
                    this.from = "feed详情"
                })
            }

            //音乐模块
            findViewById<LinearLayout?>(R.id.musicLayout)?.visibility =
                if (it.music_link == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            findViewById<ImageView?>(R.id.ablums)?.setImage(
                url = it.music_link?.cover,
                radiusDp = 2,
                scaleType = ImageView.ScaleType.CENTER_CROP,
                placeholderResId = R.drawable.default_music,
                errorResId = R.drawable.default_music
            )

            findViewById<TextView?>(R.id.tv_music_name)?.text = it.music_link?.name
            findViewById<TextView?>(R.id.tv_music_artist)?.text = it.music_link?.artist

            //网页模块
            findViewById<LinearLayout?>(R.id.gotoUrl)?.visibility =
                if (it.web_link == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            findViewById<ImageView?>(R.id.iv_url_unit)?.setImage(
                url = it.web_link?.logo_url,
                radiusDp = 2,
                scaleType = ImageView.ScaleType.CENTER_CROP,
                placeholderResId = R.drawable.defalut_url,
                errorResId = R.drawable.defalut_url
            )
            findViewById<TextView?>(R.id.tv_url_unit_title)?.text = it.web_link?.title
            findViewById<TextView?>(R.id.tv_url_unit_url)?.text = it.web_link?.url
            // The URL text is filled in but always hidden. Only the logo and title show on the
            // card.
            findViewById<TextView?>(R.id.tv_url_unit_url)?.visibility = View.GONE

            //视频模块
            findViewById<FrameLayout?>(R.id.videoLayout)?.visibility =
                if (it.video == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            //文本内容
            findViewById<TextView?>(R.id.tvFeedDetailContent)?.let { tvContent ->
                val textStr = it.text
                // Each mention becomes a ClickableSpan from start to end that opens that user's
                // profile, drawn in the accent colour without underline. setSpan throws on offsets
                // outside the text, so each call is wrapped and a bad range only drops that one
                // mention.
                tvContent.setText(SpannableString(textStr).apply {
                    it.at_users.forEach { atUser ->
                        val clickableSpan = object : ClickableSpan() {
                            override fun onClick(v: View) {
                                RouterActivity.toUser(tvContent.context, atUser.uid, "")
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }
                        try {
                            setSpan(
                                clickableSpan,
                                atUser.start,
                                atUser.end,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }, TextView.BufferType.SPANNABLE)
                // Without a link movement method the spans would not receive taps.
                tvContent.movementMethod = CustomLinkMovementMethod.getInstance(null)
                tvContent.visibility = if (textStr.isNullOrEmpty()) View.GONE else View.VISIBLE
                tvContent.longClick {
                    CustomAlertDialog(tvContent.context).run {
                        setCancelable(true)
                        setCanceledOnTouchOutside(true)
                        addItem(ResourceUtils.getString(R.string.copy_has_blank)) {
                            // findViewById on a view returns that view itself when its id matches,
                            // so this copies the text currently shown in tvContent, spans included
                            // as text.
                            ClipboardUtil.clipboardCopyText(context, tvContent.findViewById<TextView?>(R.id.tvFeedDetailContent)?.text ?: "")
                        }
                        show()
                    }
                    true
                }
            }

            refreshClubNotice()
            //未知富媒体卡片
            findViewById<FeedRichMediaUnknownView?>(R.id.view_rich_media_unknown)?.run {
                initViewData(0, feed = it, FeedListView.Params().apply {
                    this.from = "feed详情"
                })
            }

            //图片列表
            findViewById<LinearLayout?>(R.id.imageLayout)?.visibility =
                if (it.images.size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            findViewById<LinearLayout?>(R.id.selectAdressLinear)?.visibility =
                if (!TextUtils.isEmpty(it.location.city)) View.VISIBLE else View.GONE
            // The city is prefixed with a separator dot. The text is set even when empty, but its
            // row is hidden then.
            findViewById<TextView?>(R.id.tvFeedDetailLocation)?.text = "  ·  ${it.location.city}"
            // This label is overwritten by refreshLoveUI with its own wording once the like users
            // load.
            if (it.like_count > 0) {
                findViewById<TextView?>(R.id.loveTitleCount)?.text = (
                        ResourceUtils.getString(R.string.feedLoveTitle) + " " + it.like_count
                )
            } else {
                findViewById<TextView?>(R.id.loveTitleCount)?.text =
                    ResourceUtils.getString(R.string.feedLoveTitle)
            }
        }

        // Adds corner clipping, a thumbnail frame and a duration label when the post has a video.
        // duration is divided by 1000 for the label, and the thumbnail uses half of it. For
        // example, 30000 requests the frame at 15000 and formats 30.0.
        mFeed?.video?.let {
            ViewUtils.setClipViewCornerRadius(findViewById<FrameLayout?>(R.id.videoLayout), 4)
            findViewById<HotImageView?>(R.id.videoThumbs)?.let { imageView ->
                val videoUrl = ImageUrlUtils.getVideoThumbnail(it, it.duration / 2)
                Glide.with(imageView.context)
                    .load(videoUrl)
                    .centerInside()
                    .into(imageView)
            }
            findViewById<TextView?>(R.id.tv_video_duration)?.let { textView ->
                textView.radius(2)
                textView.text = VideoUtils.getVideoFormatFromTime(it.duration.toDouble() / 1000)
            }

        }

        // A tap on an image opens the viewer at the entry whose position equals the image index.
        // When no entry matches, it falls back to the raw index.
        addImageList(mFeed?.images ?: arrayListOf(), {
            
        }) { index->
            getFeed()?.let { feed ->
                val datas = feedWatcherKit.feeds2Datas(arrayListOf(feed), true)
                val dataIndex = datas.indexOfFirst { it.feed === feed && it.position == index }.takeIf { it >= 0 } ?: index
                feedWatcherKit.show(datas, dataIndex, "feed详情")
            }
        }
    }

    /**
     * Rebinds the club notice card from the post's current clubNotice. The notice events below
     * change that object first and then call this.
     */
    private fun refreshClubNotice() {
        val feed = getFeed() ?: return
        findViewById<FeedClubNoticeView?>(R.id.view_club_notice)?.run {
            initViewData(0, feed = feed, FeedListView.Params().apply {
                this.from = "feed详情"
            })
        }
    }

    /**
     * The header shows a formatted count or a prompt. Up to 8 avatars of 24 dp with 12 dp gaps are
     * rebuilt. Null entries are skipped but still use up a slot number, so the first avatar shown
     * gets a left margin if index 0 was null.
     */
    private fun refreshLoveUI(expList: ArrayList<LikeUserProfile?>?) {

        val feed = getFeed()
        val feedLikeCount = feed?.like_count ?: 0
        findViewById<TextView?>(R.id.loveTitleCount)?.text =
            if (feedLikeCount > 0) "- 收到${feedLikeCount.countFormat()}个表态 -" else "- 留下你的表态 -"
        findViewById<LinearLayout?>(R.id.loveRecyclerView)?.let { linearLayout ->

            linearLayout.removeAllViews()
            if (expList != null && expList.size > 0) {

                for (i in 0 until expList.size) {
                    if (i < 8) {

                        // Only indexes 0 to 7 are drawn, so at most eight avatars appear even
                        // though twelve are requested.
                        val userInfo = expList[i] ?: continue

                        val itemView = FrameLayout(context)
                        val avatarLayout = AvatarDoubleColorView(getActivity(),null)
                        itemView.addView(
                            avatarLayout,
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        avatarLayout.setData(userInfo.info.startColorStr,userInfo.info.endColorStr,userInfo.info.avatarBePng)
                        // A non-empty identity icon adds an 8.4 dp badge at the avatar's
                        // bottom-right corner.
                        if(userInfo.identity.icon.isNullOrEmpty().not()){
                            val levelMsgV = ImageView(getActivity(),null)
                            levelMsgV.also {
                                itemView.addView(
                                    levelMsgV,
                                    FrameLayout.LayoutParams(
                                        ScreenUtils.dpToPx(8.4f),ScreenUtils.dpToPx(8.4f)
                                    ).apply { gravity = Gravity.BOTTOM or Gravity.RIGHT }
                                )
                            }
                            Glide.with(levelMsgV).load(userInfo.identity.icon).centerCrop().into(levelMsgV)
                        }

                        // With more than eight likers, the eighth slot gets a full-size "more"
                        // overlay. Its own click handler opens the full liker list, so taps on it
                        // do not reach the item's profile handler.
                        if (i == 7 && expList.size > 8) {
                            val moreView = ImageView(context)
                            moreView.setImageResource(R.drawable.icon_more_cover)
                            moreView.click {
                                val params = FeedLikePassportListWidgetActivity.Params().apply {
                                    setFeed(this@FeedDetailView.getFeed())
                                }
                                FeedLikePassportListWidgetActivity.newInstance(moreView.context,params)
                            }
                            itemView.addView(
                                moreView,
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                            )
                        }
                        // Each item opens that user's profile, passing the already loaded profile
                        // object.
                        itemView.click {
                            val params = UserActivity.Params().apply {
                                userProfile = userInfo
                                from = "feed详情-点赞列表"
                            }
                            UserActivity.newInstance(itemView.context, params)
                        }

                        val params = LinearLayout.LayoutParams(
                            ScreenUtils.dpToPx(24),
                            ScreenUtils.dpToPx(24)
                        )
                        if (i > 0) {
                            params.leftMargin = ScreenUtils.dpToPx(12)
                        }
                        linearLayout.addView(
                            itemView,
                            params
                        )
                    }
                }
            }
        }
    }

    /**
     * Registers the gyroscope view with the activity and resumes the watcher kit, which builds the
     * kit on first call. The music icon is refreshed because playback may have changed while the
     * view was paused.
     */
    fun onResume() {
        findViewById<GyroscopeImageView?>(R.id.gyroscopeImageView)?.register(getActivity() as Activity)
        feedWatcherKit.onResume()
        initMusicPlayState()
    }

    /**
     * Mirrors onResume: the gyroscope view is unregistered and the watcher kit paused.
     */
    fun onPause() {
        findViewById<GyroscopeImageView?>(R.id.gyroscopeImageView)?.unregister(getActivity() as Activity)
        feedWatcherKit.onPause()
    }


    /**
     * Fetches one page of comments for this post, with type "feed", lastId and count from the
     * list's paging params. An empty id is sent if there is no post. Both outcomes are wrapped in
     * a LoadDataResponse for the list.
     */
    private fun getMultistageCommentListByFeed(
        params: CommentListView.Params,
        callback: (CommentListView.LoadDataResponse) -> Unit
    ) {
        val lastId = params.lastId
        val count = params.count
        commentsPresenter.comments(mFeed?.id
                ?: "", "feed", "", lastId, count, {
            val response = CommentListView.LoadDataResponse()
            response.isSuccess = true
            response.comments = it
            response.emptyParams = EmptyView.Params.genCommentEmpty()
            callback(response)
        }, {
            val response = CommentListView.LoadDataResponse()
            response.isSuccess = false
            response.comments = null
            // The no-network check comes before the general network check, so an offline device
            // gets the no-network empty view and not the socket-error one. Any other failure shows
            // the server-error view.
            response.emptyParams = when {
                it.isNoNetworkError() -> EmptyView.Params.genNoNetwork()
                it.isNetworkError() -> EmptyView.Params.genSocketError()
                else -> EmptyView.Params.genServerError()
            }
            callback(response)
        })

    }

    /**
     * Shows pause only when this post is MediaManager's current feed and its playing state is 1 or
     * 2. For example, when another post's music is playing, or this one is in any other state, the
     * play icon shows.
     */
    private fun initMusicPlayState() {
        if (getFeed()?.music_link == null) {
            findViewById<LinearLayout?>(R.id.musicLayout)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.musicPlay)?.setImageResource(R.drawable.floating_player_play)
        } else {
            findViewById<LinearLayout?>(R.id.musicLayout)?.visibility = View.VISIBLE
            if (getFeed()?.music_link == null || MediaManager.currentFeed == null || MediaManager.currentFeed?.value == null
                || getFeed()?.id != MediaManager.currentFeed?.value?.id || !(MediaManager.getPlayingState() == 1 || MediaManager.getPlayingState() == 2)
            ) {
                findViewById<ImageView?>(R.id.musicPlay)?.setImageResource(R.drawable.floating_player_play)

            } else {
                findViewById<ImageView?>(R.id.musicPlay)?.setImageResource(R.drawable.floating_player_pause)
            }
        }

    }

    /**
     * Runs on the main thread. Each branch reads its payload from eventModel.object and ignores
     * events for other posts or notices. The casts in the like branches throw if the payload shape
     * differs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        var feed: Feed? = null
        var feedId: String? = null
        when (eventModel.eventCode) {
            // The payload is the post id at index 0 and the updated Feed at index 1. Only visitor
            // and like_count are copied into the local post, and then the like users are fetched
            // again and the button is rebound.
            EventCode.AllLike -> {
                feedId = eventModel.`object`[0] as String
                feed = eventModel.`object`[1] as Feed
                if (feedId != getFeed()?.id) return
                getFeed()?.visitor = feed.visitor
                getFeed()?.like_count = feed.like_count
                getLikeFeedPassportList()
                bindLikeBtn()
            }
            EventCode.AllCancelLike -> {
                feedId = eventModel.`object`[0] as String
                feed = eventModel.`object`[1] as Feed
                if (feedId != getFeed()?.id) return
                getFeed()?.visitor = feed.visitor
                getFeed()?.like_count = feed.like_count
                getLikeFeedPassportList()
                bindLikeBtn()
            }
            EventCode.MusicStatusChange -> initMusicPlayState()
            EventCode.UpdateClubNotice -> {
                val objects = eventModel.`object` ?: arrayOf<Any>()
                // A deep copy keeps this post from sharing the notice instance with the sender. An
                // empty payload or a non-ClubNotice first item ends handling here.
                val notice = if (objects.isEmpty()) null else (objects[0] as? ClubNotice ?: return).getDeepCopy()
                notice ?: return
                val feed = getFeed() ?: return
                val clubNotice = feed.clubNotice ?: return
                // Replaces the notice only when the ids match, after carrying over the custom
                // variables from the old one. The card is refreshed either way.
                if (notice.id == clubNotice.id) {
                    // Copy custom variable
                    notice.copyCustomVariable(clubNotice)
                    feed.clubNotice = notice
                }
                refreshClubNotice()
            }
            EventCode.DeleteClubNotice -> {
                val objects = eventModel.`object` ?: arrayOf<Any>()
                // An empty payload compares "" with the notice id. A non-String first item ends
                // handling.
                val id = if (objects.isEmpty()) "" else objects[0] as? String ?: return
                val feed = getFeed() ?: return
                val clubNotice = feed.clubNotice ?: return
                if (id == clubNotice.id) {
                    clubNotice.setDeleted(true)
                }
                refreshClubNotice()
            }
            EventCode.RefreshFeedTalkCountCut -> {
                val objects = eventModel.`object` ?: arrayOf<Any>()
                val id = if (objects.isEmpty()) "" else objects[0] as? String ?: return
                // An empty id is ignored. The comment count on a matching notice goes down by one,
                // and only then is the card redrawn.
                if (id.isEmpty()) return
                val feed = getFeed() ?: return
                val clubNotice = feed.clubNotice ?: return
                if (id == clubNotice.id) {
                    clubNotice.comment_count -= 1
                    refreshClubNotice()
                }
            }
            EventCode.RefreshFeedTalkCountAdd -> {
                val objects = eventModel.`object` ?: arrayOf<Any>()
                val id = if (objects.isEmpty()) "" else objects[0] as? String ?: return
                // Same checks as the decrement case, but the matching notice's comment count goes
                // up by one.
                if (id.isEmpty()) return
                val feed = getFeed() ?: return
                val clubNotice = feed.clubNotice ?: return
                if (id == clubNotice.id) {
                    clubNotice.comment_count += 1
                    refreshClubNotice()
                }
            }
            else -> {}
        }
    }

    /**
     * Shows the error overlay on top of the content and sets an empty click handler on it.
     */
    fun showFeedError() {
        findViewById<FrameLayout?>(R.id.errorLayout)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.errorLayout).click {

        }
    }

    /**
     * Fetches the post again by id. A null result is treated as deleted: DeleteFeed is posted with
     * the id and the error overlay shown. Otherwise the local tracking source is kept and the
     * server copy is redrawn through setFeed. The comment params and the like binding keep the
     * object from setData.
     */
    private fun updateFeedFromServer() {
        val feed = getFeed() ?: return
        feedPresenter.feed(feed.id, {
            // Success callback
            if(this.isInit){
                this.isInit=false
            }
            if (it == null) {
                EventBus.getDefault().post(EventModel(EventCode.DeleteFeed, feed.id))
                showFeedError()
            } else {
                it.from4Tracking = feed.from4Tracking
                setFeed(it)
            }


        }, { // Failed callback
            // Only an ApiException with result code 5003 counts as "not found". Every other
            // failure leaves the local copy on screen.
            if (it is ApiException) {
                when (it.resultCode) {
                    5003 -> {
                        // Feed not exist

                        EventBus.getDefault().post(EventModel(EventCode.DeleteFeed, feed.id))
                        showFeedError()

                    }
                }
            }
        })
    }

    /**
     * Requests the first 12 like users from the start, since last_id is empty, and copies them
     * into a list of nullable profiles for refreshUI's like section. No failure callback is
     * passed.
     */
    fun getLikeFeedPassportList() {
        getFeed()?.let {
            likeUsersPresenter.likeUsers(
                type_id = it.id,
                type = "feed",
                last_id = "",
                count = 12,
                success = { users ->
                    refreshLoveUI(users?.let { list -> ArrayList<LikeUserProfile?>(list) })
                }
            )
        }
    }

    private fun deleteComment(comment: Comment) {
        // Nothing is done here when the delete completes.
        commentDeletePresenter.commentDelete(comment, {
        })
    }

    /**
     * Pairs with setData: the comment list is shut down, any stored job cancelled, EventBus
     * unregistered and all four presenters detached. Calling it without a prior setData makes
     * EventBus unregister a subscriber it never registered.
     */
    fun onDestroy() {
        findViewById<CommentListView?>(R.id.view_comments)?.run {
            onDestroy()
        }
        openFeedJob?.cancel()
        EventBus.getDefault().unregister(this)
        feedPresenter.detachView()
        likeUsersPresenter.detachView()
        commentsPresenter.detachView()
        commentDeletePresenter.detachView()
    }


    /**
     * Returns whatever the watcher kit reports for a back press, building the kit if it does not
     * exist yet.
     */
    fun handleBackPressed(): Boolean {
        return feedWatcherKit.handleBackPressed()
    }
  
    /**
     * After 300 ms, animates the outer scroll view's scrollY to the bottom of the likes section
     * over 500 ms. If the likes layout is not found, the target is 0.
     */
    fun scrollToComment(){
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            val animator= ObjectAnimator.ofInt(findViewById<CustomNestedScrollView?>(R.id.nestedScrollView), "scrollY", *intArrayOf(findViewById<LinearLayout?>(R.id.layout_likes)?.bottom ?: 0))
            AnimatorSet().apply {
                this.playTogether(
                    animator
                )
                this.duration = 500
            }.start()
        }
    }


    /**
     * The provider callbacks below report no edge-stretch on either side, return no origin view,
     * and do nothing on loadData or lastToast.
     */
    override fun lastToast() {
    }

    override fun stretchLeftEnable(): Boolean {
       return false
    }

    override fun stretchLeftCallback(feedData: FeedWatcher.FeedData) {

    }

    override fun stretchRightEnable(): Boolean {
       return false
    }

    override fun stretchRightCallback(feedData: FeedWatcher.FeedData) {
      
    }

    override fun loadData(feedData: FeedWatcher.FeedData) {

    }

    override fun originView(feedData: FeedWatcher.FeedData): View? {
        return null
    }
    
}
