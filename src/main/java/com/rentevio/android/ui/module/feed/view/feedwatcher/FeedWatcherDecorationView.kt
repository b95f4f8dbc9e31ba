/*
 * Draws the overlay that sits over a single feed viewer: the author bar with close, avatar,
 * nickname and follow button; page dots for multi-image feeds; the post text with tappable
 * mentions; location and islands; and an input bar with like, comment count, share and reply
 * entry. resetView hides each section, clears the input and unregisters from EventBus, and
 * refreshViewData always calls it first. refreshViewData then stores the feed, image position,
 * feed view and detail flag, registers on EventBus and shows sections one by one as Options
 * allows. That stored state is read later by eventReceive (count, like and input updates), by
 * onSinglePress and by the click handlers. Options are read only inside refreshViewData, so
 * setOptions must come before it.
 */
package com.rentevio.android.ui.module.feed.view.feedwatcher

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentListActivity
import com.rentevio.android.ui.module.feed.activity.FeedShareActivity
import com.rentevio.android.ui.module.feed.activity.FeedWatcherRotateAnimationActivity
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.feed.view.internal.item.FeedIslandsView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.mvp.CommentPresenter
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.ui.view.aliplayer.TimeBar
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.ScreenUtilsJava
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.LoveManager
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Overlay for one feed in a viewer screen; until refreshViewData is called with a non-null feed,
 * all its sections stay hidden and it receives no events.
 */
class FeedWatcherDecorationView constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Recomputed on each read by casting context, so the view must be created with a BaseActivity
     * context; init already reads it through resetView, so any other context throws
     * ClassCastException at construction.
     */
    private val activity: BaseActivity get() = context as BaseActivity

    /**
     * Read only while refreshViewData runs; a change shows up on the next refresh, not on screen
     * at once.
     */
    private var options: Options = Options()
    /**
     * Both an omitted argument and null fall back to an all-true Options, so passing null turns
     * every section on rather than keeping the old flags.
     */
    fun setOptions(options: Options? = Options()) {
        this.options = options ?: Options()
    }

    /**
     * showTop gates showClose, showAvatar, showNickname and showFollow; showBottom gates
     * showContent, showLocation, showIsland and showInput; showComment is read only inside
     * showInput. showPoints stands alone. Being Serializable lets an instance be put into an
     * Intent extra or a Bundle.
     */
    data class Options(
        var showTop: Boolean = true,
        var showClose: Boolean = true,
        var showAvatar: Boolean = true,
        var showNickname: Boolean = true,
        var showFollow: Boolean = true,
        var showPoints: Boolean = true,
        var showBottom: Boolean = true,
        var showContent: Boolean = true,
        var showIsland: Boolean = true,
        var showLocation: Boolean = true,
        var showInput: Boolean = true,
        var showComment: Boolean = true
    ) : Serializable

    init {
        // The layout is attached straight to this FrameLayout, so every later findViewById
        // resolves inside this overlay or, for the player views, inside the feed view.
        LayoutInflater.from(context).inflate(R.layout.view_feed_watcher_decoration, this)
        // Called with no feed view here, so only the overlay's own sections are hidden; no player
        // view is touched yet.
        resetView()
    }

    /**
     * Puts the overlay back into its blank state. Inside this method the name feedView means the
     * parameter, not the field, so the player lookups below use the view just passed in.
     */
    fun resetView(feedView: View? = null) {
        // The safe cast stores null for any view that is not a FeedView, so passing another view
        // type clears the stored player reference.
        this.feedView = feedView as? FeedView
        // Unregistering here means a reset overlay reacts to no events; refreshViewData registers
        // again only after it has a non-null feed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        findViewById<View>(R.id.view_video_progress_height)?.run {
            layoutParams?.let {
                // Baseline spacer height of 12dp; the callback below may raise it once the
                // progress bar's height is known.
                it.height = ScreenUtils.dpToPx(12)
                layoutParams = it
            }
        }
        // The callback lifts the player progress bar above the input bar and sizes the spacer to
        // match. For example, at density 2 with an input bar measured at 50px, bottomMargin
        // becomes 50 + 5 = 55px; with a 4px progress bar the spacer becomes 48 + 4 = 52px.
        ScreenUtilsJava.isNavigationBarExist(activity) { _, _ ->
            feedView?.findViewById<View>(R.id.player_progress)?.run {
                val progressView = this
                (layoutParams as FrameLayout.LayoutParams).run {
                    // Uses whatever measured height the input bar has when the callback runs; if
                    // layout_input is not found, the margin is just 2.5dp.
                    bottomMargin = (this@FeedWatcherDecorationView.findViewById<LinearLayout>(R.id.layout_input)?.measuredHeight
                        ?: 0) + ScreenUtils.dpToPx(2.5f)
                    layoutParams = this
                }

                this@FeedWatcherDecorationView.findViewById<View>(R.id.view_video_progress_height)?.run {
                    layoutParams?.let {
                        it.height =
                            ScreenUtils.dpToPx(24) + progressView.height
                        layoutParams = it
                    }
                }
            }
        }
        feedView?.run {
            // A video feed view gets seekTo(0) on every reset, and that includes the rebind done
            // on PassportFollowRefresh.
            if (feedView is FeedVideoView) {
                (feedView as FeedVideoView).run { seekTo(0) }
            }

            findViewById<View>(R.id.player_progress)?.run {
                if (this is TimeBar) {
                    addListener(object : TimeBar.OnScrubListener {
                        // While the user scrubs, the duration readout replaces the bottom text.
                        // INVISIBLE keeps the bottom block's space, so the layout does not shift
                        // under the finger.
                        override fun onScrubStart(timeBar: TimeBar, position: Long) {
                            feedView?.findViewById<View>(R.id.layout_duration)?.run {
                                visibility = View.VISIBLE
                            }
                            this@FeedWatcherDecorationView.findViewById<LinearLayout>(R.id.layout_bottom_content)?.run {
                                visibility = View.INVISIBLE
                            }
                        }

                        override fun onScrubMove(timeBar: TimeBar, position: Long) {
                        }

                        // On stop, the duration readout goes away and the bottom text comes back,
                        // whether or not the scrub was canceled.
                        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                            feedView?.findViewById<View>(R.id.layout_duration)?.run {
                                visibility = View.GONE
                            }
                            this@FeedWatcherDecorationView.findViewById<LinearLayout>(R.id.layout_bottom_content)?.run {
                                visibility = View.VISIBLE
                            }
                        }
                    })
                }
            }
        }

        findViewById<LinearLayout>(R.id.layout_top)?.run {
            // Top-bar parts are made INVISIBLE, keeping their space, while the bottom sections
            // below are made GONE; refreshViewData turns each one back on as its flag allows.
            visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_top).click { }
        findViewById<ImageView>(R.id.btn_close)?.run {
            visibility = View.INVISIBLE
        }
        findViewById<FrameLayout>(R.id.layout_avatar)?.run {
            visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_nickname)?.run {
            visibility = View.INVISIBLE
        }
        findViewById<FrameLayout>(R.id.layout_follow)?.run {
            visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.layout_bottom)?.run {
            visibility = View.GONE
        }
        findViewById<View>(R.id.view_bg)?.run {
            visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.layout_content)?.run {
            visibility = View.GONE
        }
        // The full-text view starts hidden. It gets a scrolling movement method so a long post can
        // scroll once the text is expanded.
        findViewById<TextView>(R.id.tv_content_origin)?.run {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_content_origin)?.run {
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        findViewById<FeedIslandsView>(R.id.view_islands)?.run {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layout_location)?.run {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layout_input)?.run {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layout_input)?.run {
            click { }
        }
        findViewById<ConstraintLayout>(R.id.layout_edit_text)?.run {
            radius(18)
        }
        // Clears any draft left from the previous feed and restores the default hint from the app
        // config.
        findViewById<EditText>(R.id.edit_text_common)?.text?.clear()
        findViewById<EditText>(R.id.edit_text_common)?.hint = DbHelper.getAppConfig().inputTextHint
    }

    /**
     * Set once per instance from the creation time and handed to FeedShareActivity on each share;
     * two overlays created in the same millisecond would get the same value.
     */
    private val timeFlag = "timeFlag_${System.currentTimeMillis()}"
    /**
     * The last non-null feed passed to refreshViewData. eventReceive edits its comment_count in
     * place.
     */
    private var feed: Feed? = null
    private var feedView: FeedView? = null
    /**
     * Index of the image being shown; it picks the highlighted page dot and is passed back in on
     * rebind.
     */
    private var position = 0
    private var isDetail = false

    /**
     * Binds one feed. A non-empty commentId opens that comment's thread once the comment is
     * fetched. isTalk opens the comment list only when commentId is empty and isDetail is false.
     * from is used only for tracking.
     */
    fun refreshViewData(
        feed: Feed?, position: Int,
        commentId: String? = "", isTalk: Boolean = false,
        feedView: View? = null, isDetail: Boolean = false, from: String = ""
    ) {
        resetView(feedView)
        // Compared before this.feed is replaced, so tracking fires only when the bound feed id
        // changes. Rebinding the same feed, for example on PassportFollowRefresh, does not track
        // it again.
        if (this.feed?.id != feed?.id) {
            TrackingHelper.feedClick(feed)
            if (isDetail) {
                GrowingIOTrackHelper.show_feed(feed, from)
            } else {
                GrowingIOTrackHelper.showMedia(feed, from)
            }
        }
        // A null feed returns here with the overlay already reset and unregistered, while the old
        // feed stays stored in this.feed.
        this.feed = feed ?: return
        // Non-null local copy that the lambdas below capture, so they keep pointing at this feed
        // even if this.feed changes later.
        val feed = this.feed ?: return
        val creator = feed.creator
        this.position = position
        this.isDetail = isDetail
        // Unlike the id-gated tracking above, this photo impression fires on every refresh of a
        // non-detail feed that has no video.
        if (!isDetail && this.feed?.video == null) {
            GrowingIOTrackHelper.showPhoto()
        }
        // 注册 EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (options.showTop) {
            findViewById<LinearLayout>(R.id.layout_top)?.run {
                visibility = View.VISIBLE
            }
            if (options.showClose) {
                findViewById<ImageView>(R.id.btn_close)?.run {
                    visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.btn_close).click {
                    // Close ends the whole host activity, not just this overlay.
                    activity.finish()
                }
            }
            // The passport area opens the creator's profile even when the avatar or nickname is
            // hidden; the profile's source label depends on isDetail.
            findViewById<LinearLayout>(R.id.layout_passport)?.run {
                click {
                    UserActivity.newInstance(
                        context,
                        UserActivity.Params().apply {
                            this.userProfile = creator
                            this.from =
                                if (isDetail) "feed详情-发布者" else "媒体详情"
                        }
                    )
                }
            }
            if (options.showAvatar) {
                findViewById<FrameLayout>(R.id.layout_avatar)?.run {
                    visibility = View.VISIBLE
                }
                findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.run {
                    setData(
                        creator.info.startColorStr,
                        creator.info.endColorStr,
                        creator.info.avatarBePng,
                        2f
                    )
                }
                val avatarV = creator.identity.icon
                // A null or empty identity icon hides the badge; otherwise Glide loads it
                // center-cropped into the same ImageView.
                if (avatarV.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.iv_avatar_v_flag)?.run {
                        visibility = View.GONE
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_avatar_v_flag)?.run {
                        visibility = View.VISIBLE
                    }
                    Glide.with(findViewById<ImageView>(R.id.iv_avatar_v_flag)).load(avatarV).centerCrop()
                        .into(findViewById<ImageView>(R.id.iv_avatar_v_flag))
                }
            }
            if (options.showNickname) {
                findViewById<LinearLayout>(R.id.layout_nickname)?.run {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_nickname)?.run {
                    text = creator.info.nickname
                }
                findViewById<TextView>(R.id.tv_nickname)?.run {
                    requestLayout()
                }
            }
            // The follow button is never set up for the viewer's own feeds. Tagging it with the
            // creator uid lets the asynchronous profile reply below be matched to whatever the
            // view shows when the reply arrives.
            if (options.showFollow && !creator.isMyself) {
                findViewById<FrameLayout>(R.id.layout_follow)?.run {
                    tag = creator.uid
                }
                UserProfilePresenter().getUserProfile(creator.uid, {
                    val item = it ?: return@getUserProfile
                    val uid = item.uid
                    // Two guards drop stale replies: the button's tag must still hold this uid,
                    // and the currently bound feed's creator must be the same user. A reply for a
                    // creator the view has already moved past is ignored.
                    if (uid != findViewById<FrameLayout>(R.id.layout_follow)?.tag) {
                        return@getUserProfile
                    }
                    if (item.uid != this@FeedWatcherDecorationView.feed?.creator?.uid) {
                        return@getUserProfile
                    }
                    val guanzhu = item.visitor.isFollowed()
                    findViewById<FrameLayout>(R.id.layout_follow)?.run {
                        radius(12)

                        // An already-followed creator gets a hidden button with no listener.
                        // Otherwise a tap shows the spinner and calls UserFollowUtils.follow with
                        // a source label chosen by isDetail.
                        if (guanzhu) {
                            visibility = View.INVISIBLE
                            setOnClickListener(null)
                        } else {
                            visibility = View.VISIBLE
                            val progressBar = this@FeedWatcherDecorationView.findViewById<ProgressBar>(R.id.progress_bar_follow_status)
                            setOnClickListener { view ->
                                progressBar?.visibility = View.VISIBLE
                                UserFollowUtils.follow(view.context, item, 0, if (isDetail) "feed详情" else "媒体详情", {
                                    // The first callback hides the spinner and the button after
                                    // 1000ms and leaves an empty listener; the second callback
                                    // hides the spinner and shows the button again. The delayed
                                    // work is skipped entirely if the spinner view was not found.
                                    progressBar?.postDelayed({
                                        progressBar?.visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.layout_follow)?.run {
                                            visibility = View.INVISIBLE
                                            setOnClickListener { }
                                        }
                                    }, 1000)
                                }, {
                                    progressBar?.postDelayed({
                                        progressBar?.visibility = View.GONE
                                        findViewById<FrameLayout>(R.id.layout_follow)?.run {
                                            visibility = View.VISIBLE
                                        }
                                    }, 1000)
                                })
                            }
                        }
                    }
                })
            }
        }
        if (options.showPoints) {
            findViewById<LinearLayout>(R.id.layout_points)?.run {
                // Removing old dots first keeps repeated refreshes from stacking them. The row
                // stays hidden unless the feed has more than one image.
                removeAllViews()
            }
            findViewById<LinearLayout>(R.id.layout_points)?.run {
                visibility = View.GONE
            }
            val params = LinearLayout.LayoutParams(ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5)).apply {
                leftMargin = ScreenUtils.dpToPx(2)
                rightMargin = ScreenUtils.dpToPx(2)
            }
            val size = feed.images.size
            if (size > 1) {
                findViewById<LinearLayout>(R.id.layout_points)?.run {
                    visibility = View.VISIBLE
                }
                // One 5dp dot per image with 2dp on each side. For 3 images at position 1, the row
                // is 3 × 9 = 27dp wide and the second dot gets the current background; a position
                // outside 0..size-1 highlights no dot.
                for (i in 0 until size) {
                    val point = View(context)
                    if (i == position) {
                        point.setBackgroundResource(R.drawable.feed_watcher_pointbg_cur)
                    } else {
                        point.setBackgroundResource(R.drawable.feed_watcher_pointbg)
                    }
                    findViewById<LinearLayout>(R.id.layout_points)?.run {
                        addView(point, params)
                    }
                }
            }
        }
        if (options.showBottom) {
            findViewById<LinearLayout>(R.id.layout_bottom)?.run {
                visibility = View.VISIBLE
            }
            // Runs only when feed.text is non-null; a null text leaves the content views as
            // resetView left them. Inside this block, this@content is that text.
            feed.text?.run content@{
                if (options.showContent) {
                    findViewById<FrameLayout>(R.id.layout_content)?.run {
                        visibility = if (this@content.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                    findViewById<EllipsizeTextView>(R.id.tv_content)?.run {
                        if (!this@content.isNullOrEmpty()) {
                            // Video feeds reserve 23dp of width for the text, others none. The
                            // callback receives the text as it will be shown, and the code below
                            // treats any difference from the original as truncation.
                            setEmptyWidth(ScreenUtils.dpToPx(if (feed.video != null) 23 else 0))
                            setEllipsizeText(
                                this@content, false, { result ->
                                    val spannableStr = SpannableString(result)
                                    // Mention ranges index into the full text, so on a shortened
                                    // result a range past its end makes setSpan throw. That throw
                                    // is caught and printed and the mention stays plain: a 40-char
                                    // result with a mention at 50..56 loses that link.
                                    // INCLUSIVE_INCLUSIVE lets text inserted at either edge join
                                    // the span.
                                    feed.at_users.forEach { user ->
                                        val clz = object : ClickableSpan() {
                                            override fun onClick(widget: View) {
                                                RouterActivity.toUser(context, user.uid, "")
                                            }

                                            override fun updateDrawState(ds: TextPaint) {
                                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                                ds.isUnderlineText = false
                                            }
                                        }
                                        try {
                                            spannableStr.setSpan(
                                                clz, user.start, user.end,
                                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                            )
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                        }
                                    }
                                    setText(spannableStr, TextView.BufferType.SPANNABLE)
                                    movementMethod = CustomLinkMovementMethod.getInstance(this@FeedWatcherDecorationView.findViewById<EllipsizeTextView>(R.id.tv_content))
                                    if (feed.video != null) {
                                        if (!result.isNullOrEmpty()) {
                                            // Places the "more" label right after the text by
                                            // setting its left margin to the measured pixel width
                                            // of the shown text; a result measuring 180px gives
                                            // leftMargin 180.
                                            val resultWidth = paint.measureText(result.toString()).toInt()
                                            this@FeedWatcherDecorationView.findViewById<TextView>(R.id.tv_content_more)?.run {
                                                layoutParams?.run {
                                                    (this as FrameLayout.LayoutParams).run {
                                                        leftMargin = resultWidth
                                                        findViewById<TextView>(R.id.tv_content_more)?.layoutParams = this
                                                    }
                                                }
                                            }
                                        }

                                        this@FeedWatcherDecorationView.findViewById<TextView>(R.id.tv_content_more)?.run {
                                            // The "more" label shows only when the text was
                                            // shortened.
                                            visibility = if (this@content == result) View.GONE else View.VISIBLE
                                        }

                                        // On a video feed, tapping shortened text swaps in the
                                        // full scrollable text over the dim background; tapping
                                        // text that was not shortened does nothing.
                                        click {
                                            // 若截断
                                            if (this@content != result) {
                                                this@FeedWatcherDecorationView.findViewById<FrameLayout>(R.id.layout_content)?.run {
                                                    visibility = View.GONE
                                                }
                                                this@FeedWatcherDecorationView.findViewById<TextView>(R.id.tv_content_origin)?.run {
                                                    visibility = View.VISIBLE
                                                }
                                                this@FeedWatcherDecorationView.findViewById<View>(R.id.view_bg)?.run {
                                                    visibility = View.VISIBLE
                                                }
                                            }
                                        }
                                    } else {
                                        // On feeds without video, tapping the text opens the
                                        // rotate-animation screen with the window's decor view
                                        // instead of expanding in place.
                                        click {
                                            FeedWatcherRotateAnimationActivity.newInstance(
                                                context, feed, "媒体详情",
                                                activity.window.decorView
                                            )
                                        }
                                    }
                                },
                                0
                            )
                        }
                    }
                }
                // Filled from the full text whether or not showContent is set, so the expanded
                // view always has every mention in range of its text. It stays hidden until a tap
                // on the shortened text shows it.
                findViewById<TextView>(R.id.tv_content_origin)?.run {
                    val spannableStr = SpannableString(this@content)
                    feed.at_users.forEach { user ->
                        val clz = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                RouterActivity.toUser(context, user.uid, "")
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }
                        try {
                            spannableStr.setSpan(
                                clz, user.start, user.end,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    setText(spannableStr, TextView.BufferType.SPANNABLE)
                    movementMethod = CustomLinkMovementMethod.getInstance(this@FeedWatcherDecorationView.findViewById<TextView>(R.id.tv_content_origin))
                    visibility = View.GONE
                }
                findViewById<View>(R.id.view_bg)?.run {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_content_origin)?.run {
                    // Tapping the expanded text collapses it back to the short view; onSinglePress
                    // reaches this same handler through performClick.
                    click {
                        this@FeedWatcherDecorationView.findViewById<FrameLayout>(R.id.layout_content)?.run {
                            visibility = View.VISIBLE
                        }
                        this@FeedWatcherDecorationView.findViewById<TextView>(R.id.tv_content_origin)?.run {
                            visibility = View.GONE
                        }
                        this@FeedWatcherDecorationView.findViewById<View>(R.id.view_bg)?.run {
                            visibility = View.GONE
                        }
                    }
                }
            }
            if (options.showLocation) {
                // feed.location is read without a null check, so it must be non-null here; a null
                // or empty city hides the location row.
                feed.location.city.run {
                    findViewById<TextView>(R.id.tv_location)?.text = this
                    findViewById<LinearLayout>(R.id.layout_location)?.visibility = if (this.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
            if (options.showIsland) {
                findViewById<FeedIslandsView>(R.id.view_islands)?.run {
                    visibility = View.VISIBLE
                }
                findViewById<FeedIslandsView>(R.id.view_islands)?.run {
                    val params = FeedListView.Params().apply {
                        this.from = "媒体详情"
                    }
                    // The islands view always gets index 0 and the "媒体详情" source, whatever the
                    // image position.
                    initViewData(0, feed, params)
                }
            }
            if (options.showInput) {
                findViewById<LinearLayout>(R.id.layout_input)?.run {
                    visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.btn_more)?.run {
                    // The more button uses a different icon on the viewer's own feeds; either way
                    // it opens the share screen with this overlay's timeFlag.
                    setImageResource(if (creator.isMyself) R.drawable.btn_more_mine else R.drawable.btn_more)
                }
                findViewById<ImageView>(R.id.btn_more)?.run {
                    click {
                        FeedShareActivity.newInstance(activity, feed, timeFlag)
                    }
                }
                findViewById<LinearLayout>(R.id.layout_comment)?.run {
                    visibility = if (options.showComment) View.VISIBLE else View.GONE
                }
                findViewById<LinearLayout>(R.id.layout_comment)?.run {
                    // In detail mode the tap scrolls only when the stored feed view is a
                    // FeedDetailView. Outside detail mode, a feed with zero comments simulates a
                    // tap on gotoTalk, which opens the composer through the handler set below;
                    // otherwise the full comment list opens.
                    click {
                        if (isDetail) {
                            // 如果是feed详情里
                            if (feedView is FeedDetailView) {
                                (feedView as FeedDetailView).scrollToComment()
                            }
                        } else {
                            // comment_count is the same field eventReceive adjusts, so counts
                            // changed by events decide this branch.
                            if (feed.comment_count == 0) {
                                this@FeedWatcherDecorationView.findViewById<View>(R.id.gotoTalk)?.run {
                                    performClick()
                                }
                            } else {
                                FeedCommentListActivity.newInstance(
                                    activity,
                                    FeedCommentListActivity.Params().apply {
                                        this.feed = feed
                                        this.commentId = ""
                                    }
                                )
                            }
                        }
                    }
                }

                findViewById<TextView>(R.id.tv_comment_count)?.run {
                    // eventReceive later rewrites this label with LoveManager().handlerCount, and
                    // with "回应" for counts of 0 or less, so the format can change after the first
                    // event.
                    text = feed.comment_count.countFormat(true)
                }
                initLoveAbout(feed)
                //feed详情页导览图
                if (DbHelper.isGuideFloatFeedDetailLike()) {
                    // The flag is cleared before the guide appears, so the guide shows only once.
                    // The nested job hides it again; a like clears the flag and hides the guide
                    // earlier through initLoveAbout's callback.
                    activity.addJob(3000) {
                        DbHelper.setGuideFloatFeedDetailLike(false)
                        findViewById<ImageView>(R.id.view_guide_float_feed_detail_like)?.run {
                            visibility = View.VISIBLE
                        }
                        activity.addJob(5000) {
                            findViewById<ImageView>(R.id.view_guide_float_feed_detail_like)?.run {
                                visibility = View.GONE
                            }
                        }
                    }
                }
                // This handler on gotoTalk is also what the zero-comment branch above triggers
                // with performClick.
                ViewUtils.clicks(findViewById(R.id.gotoTalk), block = {
                    openFeedTalkActivity(feed)
                })
            }
        }

        // Deep-link handling after binding. Without a commentId, a non-detail bind with isTalk
        // opens the comment list. With a commentId, a top-level comment (empty group_id) opens its
        // own thread; a reply triggers a second fetch by group_id, and the thread of that root
        // comment opens. A null result at either step opens nothing.
        if (commentId.isNullOrEmpty()) {
            if (!isDetail && isTalk) {
                FeedCommentListActivity.newInstance(
                    activity,
                    FeedCommentListActivity.Params().apply {
                        this.feed = feed
                        // commentId is null or empty on this branch, so the list always gets an
                        // empty id here.
                        this.commentId = commentId ?: ""
                    }
                )
            }
        } else {
            getComment(feed.id, commentId, {
                if (it != null) {
                    if (it.group_id.isNullOrEmpty()) {
                        FeedCommentChildListActivity.newInstance(
                            context,
                            FeedCommentChildListActivity.Params().apply {
                                this.comment = it
                                this.feed = feed
                            }
                        )
                    } else {
                        getComment(feed.id, it.group_id, {
                            if (it != null) {
                                FeedCommentChildListActivity.newInstance(
                                    context,
                                    FeedCommentChildListActivity.Params().apply {
                                        this.comment = it
                                        this.feed = feed
                                    }
                                )
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Binds the like button, icon and count to the given feed. It runs on first bind and again on
     * each like event, with the feed carried by that event. The callback treats a like as having
     * seen the like guide, so it clears the flag and hides the guide.
     */
    private fun initLoveAbout(feed: Feed) {
        LikeUtil.bindFeed(feed,
            findViewById<LinearLayout>(R.id.layout_like),
            true,
            findViewById<ImageView>(R.id.iv_like_icon),
            0, 0, arrayOf(ScreenUtils.dpToPx(47), ScreenUtils.dpToPx(8)),
            findViewById<TextView>(R.id.tv_like_count), {
                DbHelper.setGuideFloatFeedDetailLike(false)
                findViewById<ImageView>(R.id.view_guide_float_feed_detail_like)?.run {
                    visibility = View.GONE
                }
            })
    }

    private fun openFeedTalkActivity(feed: Feed) {
        // Waits 200ms before opening the composer. The timer runs on the io scheduler and the
        // result is handled on the main thread; bindUntilEvent(DESTROY) drops it if the activity
        // is destroyed first. The composer starts with the current draft and hint, both trimmed.
        Observable.timer(200L, TimeUnit.MILLISECONDS)
            .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                CreateCommentActivity.newInstance(
                    activity, CreateCommentActivity.Params().apply {
                        this.feed = feed
                        this.content = findViewById<EditText>(R.id.edit_text_common)?.text.toString().trim()
                        this.hint = findViewById<EditText>(R.id.edit_text_common)?.hint.toString().trim()
                    }
                )
            }
    }

    /**
     * Each call makes a new CommentPresenter and hands it to the activity. Null ids become empty
     * strings, and the type is always "feed". The result arrives through next.
     */
    private fun getComment(
        type_id: String?, comment_id: String?, next: (item: Comment?) -> Unit = {}
    ) {
        val presenter = CommentPresenter()
        activity.addPresenter(presenter)
        presenter.comment(type_id ?: "", "feed", comment_id ?: "", next)
    }

    /**
     * EventBus delivers on the main thread, and only between a refresh and the next reset. A GONE
     * overlay ignores every event, while an INVISIBLE one still handles them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        if (visibility == View.GONE) {
            return
        }
        when (eventModel.eventCode) {
            EventCode.RefreshFeedTalkCountAdd -> {
                // object[0] holds the feed id. The count is changed on the shared Feed object, so
                // the comment-button branch in refreshViewData sees the new value.
                val id = eventModel.`object`[0]
                if (id == feed?.id) {
                    feed?.run {
                        comment_count += 1
                        // A count of 0 becomes 1 and is shown through handlerCount(1); cutting 1
                        // back to 0 shows "回应". Extra cut events can push the count below zero,
                        // and the label still reads "回应".
                        findViewById<TextView>(R.id.tv_comment_count)?.text = if (comment_count > 0) LoveManager().handlerCount(comment_count) else "回应"
                    }
                }
            }
            EventCode.RefreshFeedTalkCountCut -> {
                val id = eventModel.`object`[0]
                if (id == feed?.id) {
                    feed?.run {
                        comment_count -= 1
                        findViewById<TextView>(R.id.tv_comment_count)?.text = if (comment_count > 0) LoveManager().handlerCount(comment_count) else "回应"
                    }
                }
            }
            EventCode.FeedDetailText -> {
                // object[0] must be the draft text and object[1] the feed id; any other types
                // throw ClassCastException. The draft is copied into the input only when the id is
                // this feed's.
                val text = eventModel.`object`[0] as String
                val id = eventModel.`object`[1] as String
                if (id == feed?.id) {
                    findViewById<EditText>(R.id.edit_text_common)?.setText(text)
                }
            }
            EventCode.FeedDetailSendtalkSuccess -> {
                // No feed id is checked here, so any send success clears this overlay's draft and
                // hides the keyboard.
                findViewById<EditText>(R.id.edit_text_common)?.run {
                    text?.clear()
                }
                activity.hideSoftKeyboard()
            }
            EventCode.FeedDetail2Send -> {
                // Opens the composer for whichever feed is bound now, with no id check, after the
                // same 200ms delay.
                feed?.run {
                    openFeedTalkActivity(this)
                }
            }
            EventCode.DeleteFeed -> {
                // Deleting the bound feed closes the host activity.
                val id = eventModel.`object`[0]
                if (id == feed?.id) {
                    activity.finish()
                }
            }
            EventCode.AllLike -> {
                // object[1] carries the updated Feed. Only the like widgets are rebound with it;
                // this.feed keeps the old object.
                val feed = eventModel.`object`[1] as Feed
                if (feed.id == this.feed?.id){
                    initLoveAbout(feed)
                }
            }
            EventCode.AllUnLike -> {
                val feed = eventModel.`object`[1] as Feed
                if (feed.id == this.feed?.id){
                    initLoveAbout(feed)
                }
            }
            EventCode.AllCancelLike -> {
                // Unlike the two cases above, the match here uses the id in object[0], while the
                // widgets are rebound from the Feed in object[1].
                val id = eventModel.`object`[0] as String
                val feed = eventModel.`object`[1] as Feed
                if (id == this.feed?.id){
                    initLoveAbout(feed)
                }
            }
            EventCode.PassportFollowRefresh -> {
                // A null payload is treated as empty. A first element that is not a String, or a
                // second that is not a Boolean, drops the event; the Boolean is not used
                // otherwise.
                val objects = eventModel.`object` ?: arrayOf()
                val passportId = if (objects.isNotEmpty()) objects[0] as? String ?: return else ""
                if (objects.size > 1) {
                    objects[1] as? Boolean ?: return
                }
                if (passportId == feed?.creator?.uid){
                    // Rebinding keeps the feed view and the detail flag, drops any comment id, and
                    // it refetches the follow state.
                    refreshViewData(feed, position, feedView = feedView, isDetail = isDetail)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Maps the pager's offset p to the overlay's alpha. p = 0 gives 1. On (0, 0.2] it fades out: p
     * = 0.1 gives 0.5 and p = 0.2 gives 0. On [0.8, 1) it fades in: p = 0.9 gives 0.5. Every other
     * value, including 1 and negative values, gives 0.
     */
    fun notifyAlphaChanged(p: Float) {
        alpha = when {
            0f < p && p <= 0.2f -> {
                (0.2f - p) * 5
            }
            0.8f <= p && p < 1f -> {
                (p - 0.8f) * 5
            }
            0f == p -> {
                1f
            }
            else -> 0f
        }
    }

    fun onSinglePress() {
        // Image feeds treat a single tap as back. A null feed, or a feed with neither images nor
        // video, does nothing.
        if (!feed?.images.isNullOrEmpty()) {
            activity.onBackPressed()
        } else if (feed?.video != null) {
            findViewById<TextView>(R.id.tv_content_origin)?.run {
                // On a video feed, a tap first collapses expanded text through that view's click
                // handler. Only when the text is not expanded does the tap reach the player.
                if (visibility == View.VISIBLE) {
                    performClick()
                    return
                }
            }
            (feedView as? FeedVideoView)?.run {
                toggle()
            }
        }
    }
}
