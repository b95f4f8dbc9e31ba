/*
 * Renders one feed entry in a linear list: background, author header or user-page timeline, follow
 * button, text with tappable mentions, embedded child views for islands, club notice, images and
 * video, and link, music, time, comment and like rows. initViewData binds all of it and keeps
 * position, feed and params in fields, so refreshPart and refreshPart4ClubNotice can later rebind
 * parts of the view without a full bind. Media requests from the image and video children, and
 * taps on the item or its comment row, go to the externally set dataProvider along with the stored
 * params. Video size, position, play and pause calls go to the embedded video child, giving 0 or
 * false when that child is absent.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.media.MediaManager
import com.rentevio.android.ui.activity.BrowserActivity
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.base.FloatingViewLayerActivity
import com.rentevio.android.ui.extensions.FeedBgColorLineGradientColor
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.gone
import com.rentevio.android.ui.extensions.invisible
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.visible
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CheckingUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.island.FeedDetailOrFeedWatcherManage
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import kotlinx.android.synthetic.main.view_feed_list_linear_item.view.*

class FeedLinearView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {
    // Receives media-open requests from this item; while it is null those requests are dropped.
    var dataProvider: DataProvider? = null

    // These three fields are set only by initViewData; the refresh methods return early while any
    // of them is still null, that is, before the first bind.
    private var position: Int? = null
    private var feed: Feed? = null
    private var params: FeedListView.Params? = null

    // position, isDetail and isTalk have defaults (0, false, false), so callers may leave them
    // out; params has no default and must always be passed.
    abstract class DataProvider {
        abstract fun showMedia(
            feed: Feed,
            position: Int = 0,
            params: FeedListView.Params,
            isDetail: Boolean = false,
            isTalk: Boolean = false
        )

    }

    // Attaches the inflated layout to this view, so the synthetic view references below resolve to
    // its children.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_feed_list_linear_item, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun initViewData(position: Int, itemCount: Int, feed: Feed, params: FeedListView.Params) {
        this.position = position
        this.feed = feed
        this.params = params

        GrowingIOTrackHelper.feedList(this, feed, params.from)

        val background = feed.background
        val bgColors = background.backgroundColor
        // Both background layers are hidden first so that a reused view never shows both; the
        // branch below makes exactly one visible again.
        view_bg_color?.gone()
        view_bg_image?.gone()
        // More than one color gives the gradient layer; with one color or none, the image layer is
        // used instead.
        if (bgColors.size > 1) {
            view_bg_color?.visible()
            // Drops any drawable left over from an earlier bind, even though the image layer stays
            // hidden in this branch.
            view_bg_image?.setImageDrawable(null)
            view_bg_color?.FeedBgColorLineGradientColor(
                feed.background.startColorInt,
                feed.background.endColorInt,
                0
            )
        } else {
            view_bg_image?.visible()
            background.image.url.run {
                // Null, empty or non-URL strings pass through unchanged; only a valid URL is
                // replaced by the small thumbnail, which is built from the background image object
                // rather than from the string.
                val imgUrl = if (this.isNullOrEmpty() || !CheckingUtils.isUrl(this)) {
                    this
                } else {
                    ImageThumbnailUtils.feedImageBackgroundSmall(feed.background.image)
                }
                view_bg_image?.setData(ImageThumbnailUtils.imageUrlWithPng(imgUrl), 0)
            }
        }


        // The timeline pieces start hidden; only the user-page branch below can show them again.
        view_time_line_top?.gone()
        view_time_line?.gone()
        layout_time_line_content?.gone()

        // On other pages the avatar click listener is set here; on user pages it is not, and the
        // avatar is made invisible below.
        if (!(params.isHomePageUser() || params.isUser())) {
            layout_avatar?.click {
                val userParams = UserActivity.Params()
                userParams.userProfile = feed.creator
                userParams.from = params.from
                UserActivity.newInstance(it.context, userParams)
            }
        }

        if (params.isHomePageUser() || params.isUser()) {
            // Invisible rather than gone, so the avatar and nickname rows still take up their
            // space.
            layout_avatar?.invisible()
            layout_nickname?.invisible()
            tv_nickname?.text = " "
            layout_time_line_content?.visibility = if (feed.isShowTimeLine) View.VISIBLE else View.GONE
            // Connector lines depend on list position: with itemCount 5, position 0 shows only the
            // lower line, position 4 only the upper line, and positions 1 to 3 show both; with
            // itemCount 1 both are hidden.
            view_time_line_top?.visibility = if (position == 0) View.GONE else View.VISIBLE
            view_time_line?.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
            tv_time_day?.text = feed.timeLineDay
            tv_time_month?.text = feed.timeLineMonth
        } else {
            layout_avatar?.visible()
            iv_avatar?.setData(
                feed.creator.info.startColorStr,
                feed.creator.info.endColorStr,
                feed.creator.info.avatarBePng,
                2f
            )

            // The identity badge loads through Glide only for a non-empty icon value; otherwise it
            // is hidden.
            feed.creator.identity.icon.let {
                if (it.isNullOrEmpty()) {
                    view_avatar_v_flag?.gone()
                } else {
                    view_avatar_v_flag?.visible()
                    Glide.with(this).load(it).centerCrop().into(view_avatar_v_flag)
                }
            }
            // The club-room badge shows whenever in_club_room is non-null, whatever its value.
            view_avatar_in_club_room?.visibility =
                if (feed.creator.in_club_room == null) View.GONE else View.VISIBLE
            view_avatar_in_club_room_color?.setData(
                feed.creator.info.startColorStr,
                feed.creator.info.endColorStr,
                0.5f
            )
            // This animation resource loads on every bind, even when the club-room badge is gone.
            Glide.with(this)
                .load(R.raw.icon_user_in_club_room)
                .into(icon_user_in_club_room)

            layout_nickname?.visible()
            // A null or empty nickname is shown as a single space.
            tv_nickname?.text = feed.creator.info.nickname
                .let {
                    if (it.isNullOrEmpty()) {
                        " "
                    } else {
                        it
                    }
                }
            tv_nickname?.requestLayout()
        }

        // The pinned marker is only touched on user pages; on other pages its visibility is left
        // as it was.
        if (params.isHomePageUser() || params.isUser()) {
            setFeedTopLayout?.visibility = if (feed.isTop) View.VISIBLE else View.GONE
        }

        // The follow button can appear only on the home page, outside the following tab, and for
        // feeds by other users; an already-followed creator still gets its label and color set,
        // but the button stays hidden.
        if (params.isHomePage() && !params.isHomePageFollowing() && !feed.creator.isMyself) {
            if (feed.creator.visitor.isFollowed) {
                btn_follow?.gone()
                btn_follow?.text = "已关注"
                btn_follow?.setTextColor(ResourceUtils.getColor(R.color.white_30))
            } else {
                btn_follow?.visible()
                btn_follow?.text = "关注"
                btn_follow?.setTextColor(ResourceUtils.getColor(R.color.white_70))
            }
        } else {
            btn_follow?.gone()
        }

        // The action depends on the follow state at tap time; both success callbacks are empty, so
        // nothing here updates the button afterwards.
        btn_follow?.click {
            val creator = feed.creator
            if (creator.visitor.isFollowed) {
                UserFollowUtils.cancelFollow(it.context, creator, params.from, {})
            } else {
                UserFollowUtils.follow(it.context, creator, from = params.from, success = {})
            }
        }

        view_islands?.initViewData(position, feed, params)

        tv_feed_content?.run {
            val textContent = feed.text
            val str = textContent
            val spannableString = SpannableString(str)
            // Each mention is styled over its start to end range; a range that does not fit the
            // text makes setSpan throw, and the catch prints it so the other mentions and the rest
            // of the bind still go ahead.
            feed.at_users.forEach { user ->
                val spanClick = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        RouterActivity.toUser(context, user.uid, "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Mentions get a fixed color and no underline.
                        ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                        ds.isUnderlineText = false
                    }
                }
                try {
                    spannableString.setSpan(
                        spanClick,
                        user.start,
                        user.end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            setText(spannableString, TextView.BufferType.SPANNABLE)

            // Without a link movement method the ClickableSpans would not get taps.
            movementMethod = CustomLinkMovementMethod.getInstance(this@FeedLinearView)

            // Visibility comes from the raw text, so null or empty text hides the view even though
            // a span string was set.
            visibility = if (textContent.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }


        view_club_notice?.initViewData(position, feed, params)

        view_rich_media_unknown?.initViewData(position, feed, params)

        view_images?.run {
            // Forwards to this view's dataProvider, adding the params from this bind; the field is
            // read at tap time, so a provider set after binding is still used.
            dataProvider = object : FeedImagesView.DataProvider {
                override fun showMedia(
                    feed: Feed,
                    position: Int,
                    isDetail: Boolean,
                    isTalk: Boolean,
                    view: View?
                ) {
                    this@FeedLinearView.dataProvider?.showMedia(feed, position, params, isDetail, isTalk)
                }
            }
            initViewData(position, feed, params)
        }

        view_video?.run {
            dataProvider = object : FeedVideoView.DataProvider {
                override fun showMedia(
                    feed: Feed,
                    position: Int,
                    isDetail: Boolean,
                    isTalk: Boolean,
                    view: View?
                ) {
                    this@FeedLinearView.dataProvider?.showMedia(feed, position, params, isDetail, isTalk)
                }
            }
            initViewData(position, feed, params)
        }

        val web_link = feed.web_link
        // The link card shows only when web_link exists; its tap does nothing in share mode.
        layout_link?.visibility = if (web_link == null) View.GONE else View.VISIBLE
        layout_link?.click {
            if (params.isShare()) {
                return@click
            }
            BrowserActivity.newInstance(context, web_link?.url)
        }
        iv_link_logo?.setImage(
            web_link?.logo_url,
            false,
            2,
            ImageView.ScaleType.CENTER_CROP,
            R.drawable.defalut_url,
            R.drawable.defalut_url
        )
        tv_link_title?.text = web_link?.title
        tv_link_url?.text = web_link?.url
        // The URL text is filled but then hidden, so only the logo and title are seen.
        tv_link_url?.gone()

        val music_link = feed.music_link
        layout_music?.visibility = if (music_link == null) View.GONE else View.VISIBLE
        iv_music_cover?.setImage(
            music_link?.cover,
            false,
            2,
            ImageView.ScaleType.CENTER_CROP,
            R.drawable.default_music,
            R.drawable.default_music
        )
        // The pause icon shows only when this feed is MediaManager's current feed and playingState
        // is 1 or 2; any other case shows the play icon.
        btn_music_play?.setImageResource(
            if (feed.id == MediaManager.currentFeed.value?.id &&
                (MediaManager.playingState == 1 ||
                        MediaManager.playingState == 2)) {
                R.drawable.floating_player_pause
            } else R.drawable.floating_player_play)
        tv_music_name?.text = music_link?.name
        tv_music_artist?.text = music_link?.artist

        layout_music?.click {
            if (params.isShare()) {
                return@click
            }

            // Without a playable url, open the source page instead when there is one
            val url = music_link?.url
            // The literal string "null" counts as a missing URL, just like null or empty.
            if (url.isNullOrEmpty() || url == "null") {
                if (!music_link?.source_url.isNullOrEmpty()) {
                    BrowserActivity.newInstance(context, music_link?.source_url)
                    return@click
                }
            }

            // Reached when a URL is present, and also when both the URL and source_url are
            // missing.
            FloatingViewLayerActivity.showFM(it.context, feed)
        }

        layout_bottom_btn?.visible()

        // Newest-reply island lists show the last reply time when it is positive; otherwise the
        // creation time is used, e.g. last_reply_time 0 falls back to create_time.
        tv_time?.text = TimeUtils.toFeedTime(
            if (params.isIslandNewestReply()
                && feed.last_reply_time > 0L
            ) feed.last_reply_time else feed.create_time
        )
        // On these list types the time is hidden, except in debug builds, where it is always
        // shown.
        if (((params.isHomePage() && !params.isHomePageFollowing() && !params.isHomePageFollowTag())
                    || params.isIslandHotest() || params.isIslandFeatured()
                    || params.isHomePageUser() || params.isUser())
            && !AppUtils.isDebug
        ) {
            tv_time?.gone()
        } else {
            tv_time?.visible()
        }

        tv_user_level?.text = feed.creator.info.level.toString()
        // Called after tv_user_level is filled, because refreshDebug decides whether that label is
        // visible.
        refreshDebug()

        layout_comment?.click {
            if (params.isShare()) {
                return@click
            }
            // With no comments the composer opens directly; otherwise gotoNext decides the target
            // and calls back with isTalk true and isDetail inverted.
            if (feed.comment_count == 0) {
                // This local params only shadows the outer one inside this branch; the else branch
                // still passes the list params to showMedia.
                val params = CreateCommentActivity.Params()
                params.feed = feed
                params.content = ""
                params.hint = DbHelper.appConfig.inputTextHint
                CreateCommentActivity.newInstance(context, params)
            } else {
                // Requires the view's context to be an Activity, because it is cast directly.
                FeedDetailOrFeedWatcherManage.gotoNext(context as Activity, false, feed) { isDetail ,feed->
                    dataProvider?.showMedia(feed, 0, params, !isDetail, true)
                }
            }
        }
        tv_comment_count?.text = "${feed.comment_count.countFormat(true)}"
        // In share mode no like layout is passed, only the icon and count views.
        LikeUtil.bindFeed(
            feed,
            if (params.isShare()) null else layout_like,
            iconView = iv_like_icon,
            countView = tv_like_count
        )
        // Whole-item tap: tracks the click, then opens through gotoNext with isTalk left at its
        // default false.
        click {
            if (params.isShare()) {
                return@click
            }
            GrowingIOTrackHelper.feed_click(feed, params.from)
            FeedDetailOrFeedWatcherManage.gotoNext(context as Activity, false, feed) { isDetail ,feed->
                dataProvider?.showMedia(feed, 0, params, !isDetail)
            }
        }
    }

    // Reads the debug flag from DbHelper on each call, so calling it again picks up a changed flag
    // without a rebind.
    fun refreshDebug() {
        val visibility = if (DbHelper.feedListDebug) View.VISIBLE else View.GONE
        tv_recommend?.visibility = visibility
        tv_user_level?.visibility = visibility
    }

    // Lighter rebind of the follow button, comment count and like state from the stored feed and
    // params; it does nothing before the first initViewData.
    fun refreshPart() {
        val feed = feed
        if (feed == null) {
            return
        }
        val params = params
        if (params == null) {
            return
        }

        // Unlike initViewData, the followed branch here leaves visibility unchanged, so a button
        // that was showing keeps showing with the followed label.
        if (params.isHomePage() && !params.isHomePageFollowing() && !feed.creator.isMyself) {
            if (feed.creator.visitor.isFollowed) {
                btn_follow?.text = "已关注"
                btn_follow?.setTextColor(ResourceUtils.getColor(R.color.white_30))
            } else {
                btn_follow?.visible()
                btn_follow?.text = "关注"
                btn_follow?.setTextColor(ResourceUtils.getColor(R.color.white_70))
            }
        } else {
            btn_follow?.gone()
        }

        tv_comment_count?.text = "${feed.comment_count.countFormat(true)}"

        LikeUtil.bindFeed(
            feed,
            if (params.isShare()) null else layout_like,
            iconView = iv_like_icon,
            countView = tv_like_count
        )
    }

    // Rebinds only the club notice child, using the values stored by the last initViewData.
    fun refreshPart4ClubNotice() {
        val position = position
        if (position == null) {
            return
        }
        val feed = feed
        if (feed == null) {
            return
        }
        val params = params
        if (params == null) {
            return
        }
        view_club_notice?.initViewData(position, feed, params)
    }

    // Each video geometry getter returns 0 when there is no video child.
    fun getVideoWidth(): Int {
        return view_video?.width ?: 0
    }

    fun getVideoHeight(): Int {
        return view_video?.height ?: 0
    }

    fun getVideoTop(): Int {
        return view_video?.top ?: 0
    }

    // Gives the gap from the video's bottom edge to this view's bottom, not a coordinate: height
    // 800 with video bottom 600 gives 200; with no video child it gives the full height.
    fun getVideoBottom(): Int {
        return height - (view_video?.bottom ?: 0)
    }

    // Returns the child's play() result, or false when there is no video child.
    fun playVideo(): Boolean = view_video?.run {
        play()
    } ?: false

    fun pauseVideo(): Boolean = view_video?.run {
        pause()
    } ?: false
}
