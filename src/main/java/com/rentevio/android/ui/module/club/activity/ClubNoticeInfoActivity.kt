/*
 * Shows the detail page of a club notice: its cover background, tagged title, time, intro, speaker
 * grid, subscriber strip, comment list and the action buttons that the notice's permission flags
 * allow. The notice is kept in the Params carried by the launching Intent. Assigning clubNotice
 * writes the new value back into those Params and re-renders everything through refreshContent,
 * which also refetches the subscribers. initViewData registers the presenters, renders the passed
 * notice, requests the notice by id and starts the first comment load. EventBus events keep the
 * page in step with edits, deletion, draft comment text and comment counts changed on other
 * screens.
 */
package com.rentevio.android.ui.module.club.activity

import android.animation.AnimatorSet
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubNoticeApplySpeakers
import com.rentevio.android.http.response.model.ClubNoticeSubscribeUsers
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.deepCopy
import com.rentevio.android.ui.extensions.isNetworkError
import com.rentevio.android.ui.extensions.isNoNetworkError
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.removeExistingOverlayInView
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.extensions.setImageCenterCropPlaceholderSelf
import com.rentevio.android.ui.module.club.adapter.ClubNoticeInfoSpeakersAdapter
import com.rentevio.android.ui.module.club.adapter.ClubNoticeInfoSubscribeUsersAdapter
import com.rentevio.android.ui.module.club.dialog.ClubNoticeApplySpeakersDialog
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.common.EmptyView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.mvp.ClubNoticeApplySpeakerPresenter
import com.rentevio.android.ui.mvp.ClubNoticePresenter
import com.rentevio.android.ui.mvp.ClubNoticeSubscribePresenter
import com.rentevio.android.ui.mvp.CommentDeletePresenter
import com.rentevio.android.ui.mvp.CommentsPresenter
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeImageView
import com.rentevio.android.ui.view.imageView.gyroscope.GyroscopeTransFormation
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.Ellipsize4ClickableSpanTextView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.ui.view.widget.TitleFrameLayout
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

/**
 * Screen for one club notice; the notice shown always comes from the clubNotice property, so every
 * render path reads the same object.
 */
class ClubNoticeInfoActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the Serializable Params travel in the Intent; newInstance and
         * currentParams must use the same key.
         */
        private const val KEY_PARAMS = "params"

        /**
         * Starts the screen from any Context; the Params object is serialized into the Intent, so
         * this screen works on its own copy of it.
         */
        fun newInstance(context: Context, params: Params) {
            val intent = Intent(context, ClubNoticeInfoActivity::class.java)
                .putExtra(KEY_PARAMS, params)
            context.startActivity(intent)
        }
    }

    override fun layoutContentResID(): Int {
        return R.layout.activity_club_notice_info
    }

    // 默认参数
    private val params = Params()

    /**
     * Launch arguments; clubNotice stays null when no notice was passed, and the clubNotice getter
     * then falls back to its backing field.
     */
    class Params : Serializable {
        var clubNotice: ClubNotice? = null
    }

    // 当前参数
    private fun currentParams(): Params {
        // Prefers the Params from the Intent; the default params field is used only when the extra
        // is missing or of another type, so a written value always lands in whichever of the two
        // is read back.
        val intentParams = intent.getSerializableExtra(KEY_PARAMS)
        return if (intentParams is Params) intentParams else params
    }

    /**
     * Each presenter below is handed to addPresenters in initViewData before any request is made
     * through it.
     */
    private val clubNoticePresenter = ClubNoticePresenter()

    private val clubNoticeSubscribePresenter = ClubNoticeSubscribePresenter()

    private val commentsPresenter = CommentsPresenter()

    private val commentDeletePresenter = CommentDeletePresenter()

    private val clubNoticeApplySpeakerPresenter = ClubNoticeApplySpeakerPresenter()

    /**
     * Setter stores the value, mirrors it into the current Params and re-renders the whole page.
     * The getter reads the Params first, so once any notice is there the backing field is ignored.
     * For example, a launch without Params returns the empty default ClubNotice until something is
     * assigned. Mutating a property of the returned object, as the comment-count events do, does
     * not run the setter and therefore does not re-render.
     */
    private var clubNotice: ClubNotice = ClubNotice()
        set(value) {
            field = value
            currentParams().clubNotice = value
            this.refreshContent()
        }
        get() {
            return currentParams().clubNotice ?: field
        }

    /**
     * The speaker grid mixes real profiles with placeholder entries that refreshContent appends;
     * the click handler tells them apart only by uid.
     */
    private val speakersAdapter by lazy {
        ClubNoticeInfoSpeakersAdapter().apply {
            onItemClickListener = (object : ClubNoticeInfoSpeakersAdapter.OnItemClickListener {
                override fun userProfile(userProfile: ClubRoomUserProfile) {
                    // A placeholder appended when the user may apply or cancel; its click goes
                    // through the same ClubUtils call as the apply-speaker button in the bottom
                    // bar.
                    if (userProfile.uid == "apply_speaker") {
                        ClubUtils.clubNoticeApplySpeaker(
                            this@ClubNoticeInfoActivity,
                            clubNotice
                        )
                    } else if (userProfile.uid == "deal_apply_speaker") {
                        // Reuses the apply-speakers button's click handler, so the dialog opens
                        // and the pulse animation stops exactly as if that button were tapped.
                        findViewById<FrameLayout>(R.id.btn_apply_speakers)?.performClick()
                    } else {
                        UserActivity.newInstance(
                            this@ClubNoticeInfoActivity, UserActivity.Params().apply {
                                this.userProfile = userProfile
                                this.from = "其他"
                            }
                        )
                    }
                }
            })
        }
    }

    /**
     * Horizontal strip of subscribers; each tap opens that user's profile with the same source
     * label used by the speaker grid.
     */
    private val subscribeUsersAdapter by lazy {
        ClubNoticeInfoSubscribeUsersAdapter().apply {
            onItemClickListener = (object : ClubNoticeInfoSubscribeUsersAdapter.OnItemClickListener {
                override fun userProfile(userProfile: UserProfile) {
                    UserActivity.newInstance(
                        this@ClubNoticeInfoActivity, UserActivity.Params().apply {
                            this.userProfile = userProfile
                            this.from = "其他"
                        }
                    )
                }
            })
        }
    }

    private val timeFlag = "timeFlag_${System.currentTimeMillis()}"

    /**
     * Wires every button once. The handlers read clubNotice at click time, not at bind time, so
     * they follow later updates from events or the setter.
     */
    override fun initViewBindClick() {
        this.findViewById<ImageView>(R.id.btn_back)?.click {
            finish()
        }

        this.findViewById<TextView>(R.id.btn_edit)?.click {
            CreateClubNoticeActivity.newInstance(it.context, CreateClubNoticeActivity.Params().apply {
                clubNotice = this@ClubNoticeInfoActivity.clubNotice
            })
        }

        this.findViewById<TextView>(R.id.btn_share)?.click {
            ClubNoticeShareActivity.newInstance(it.context, ClubNoticeShareActivity.Params().apply {
                isCreate = false
                clubNotice = this@ClubNoticeInfoActivity.clubNotice
            })
        }

        // Loads the next comment page when the scroll position comes within 50dp of the bottom of
        // the content. Example: content 3000px tall, viewport 1000px, 50dp = 150px at density 3;
        // paging fires once scrollY ≥ 1850. The listener fires on every scroll step past that
        // point, so repeated loadMoreData calls are possible.
        this.findViewById<NestedScrollView>(R.id.scroll_view)
            ?.setOnScrollChangeListener { v: NestedScrollView, _, scrollY, _, _ ->
                if (scrollY >= (v.getChildAt(0).measuredHeight - v.measuredHeight - ScreenUtils.dpToPx(
                        50
                    ))
                ) {
                    this.findViewById<CommentListView>(R.id.view_comments)?.loadMoreData()
                }
            }

        this.findViewById<RecyclerView4App>(R.id.recycler_view_speakers)?.apply {
            // Five columns; the decoration is given the same column count as the layout manager,
            // so the two must be changed together.
            layoutManager = GridLayoutManager(context, 5)
            addItemDecoration(
                GridSpacingItemDecoration(5, 5.5f, 12f)
            )
            adapter = speakersAdapter
        }

        this.findViewById<RecyclerView4App>(R.id.recycler_view_subscribe_users)?.apply {
            layoutManager =
                LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
            adapter = subscribeUsersAdapter
        }

        // The comment list is embedded in the page's scroll view: its own scrolling and
        // pull-to-refresh are turned off, and paging is driven by the scroll listener above. The
        // params are filled with the notice as it stands at bind time.
        this.findViewById<CommentListView>(R.id.view_comments)?.apply {
            this.onCreate()
            setCanScroll(false)
            setCanRefresh(false)
            params = CommentListView.Params().apply {
                clubNotice = this@ClubNoticeInfoActivity.clubNotice
                from = "通告详情-评论区"
            }
            dataProvider = object : CommentListView.DataProvider() {
                override fun loadData(
                    params: CommentListView.Params,
                    callback: (CommentListView.LoadDataResponse) -> Unit
                ) {
                    // 拉取评论数据
                    getMultistageCommentListByFeed(params, callback)
                }

                // datas is the number of loaded comments. With 0 the list is hidden. With 1 or 2
                // the list shows without an end marker, and the tips view shows a prompt whose
                // click opens createComment. With 3 or more the end marker appears and null is
                // passed to the tips view.
                override fun onDataChange(datas: Int) {
                    this@ClubNoticeInfoActivity.findViewById<CommentListView>(R.id.view_comments)?.visibility =
                        if (datas == 0) View.GONE else View.VISIBLE
                    this@ClubNoticeInfoActivity.findViewById<CommentListView>(R.id.view_comments)
                        ?.setEndNoMoreContent(if (datas > 2) "- 就到这 -" else null)
                    this@ClubNoticeInfoActivity.findViewById<EmptyView>(R.id.view_comments_tips)
                        ?.show(
                            if (datas > 2) null else EmptyView.Params.genFeedDetailCommentTips()
                                .apply {
                                    clickListener =
                                        {
                                            this@ClubNoticeInfoActivity.createComment()
                                        }
                                }
                        )
                }

                // Routes deletion to the presenter; the comment count on this page is not changed
                // here, only through the RefreshFeedTalkCountCut event.
                override fun deleteComment(comment: Comment) {
                    // 删除评论
                    this@ClubNoticeInfoActivity.deleteComment(comment)
                }
            }
        }

        this.findViewById<LinearLayout>(R.id.layout_bottom)?.click {
        }

        this.findViewById<TextView>(R.id.et_common)?.radius(18)
        this.findViewById<TextView>(R.id.et_common)?.click {
            createComment()
        }

        this.findViewById<LinearLayout>(R.id.btn_comment)?.click {
            this.scrollToComment()
        }

        // Opens the applicant list and resets the button to its plain icon: the avatar overlay is
        // cleared and the border and float animations stop, even if the three-second timer has not
        // yet run out.
        this.findViewById<FrameLayout>(R.id.btn_apply_speakers)?.click {
            // 申请上麦处理
            ClubNoticeApplySpeakersDialog(it.context, clubNotice).show()
            this.findViewById<ImageView>(R.id.icon_apply_speakers)?.visibility = View.VISIBLE
            this.findViewById<FrameLayout>(R.id.layout_avatar_apply_speakers)?.visibility = View.GONE
            this.findViewById<ImageView>(R.id.iv_avatar_apply_speakers)
                ?.setImageDrawable(null)
            this.stopAnimApplySpeakersBtn()
        }

        // The label and icon of this button are set in refreshContent from isCanApplySpeaker; the
        // same call handles both applying and cancelling.
        this.findViewById<LinearLayout>(R.id.btn_apply_speaker)?.click {
            // 申请上麦
            ClubUtils.clubNoticeApplySpeaker(
                it.context,
                this.clubNotice
            )
        }

        this.findViewById<LinearLayout>(R.id.btn_subscribe)?.radius(18)
        this.findViewById<LinearLayout>(R.id.btn_subscribe)?.click {
            ClubUtils.clubNoticeSubscribe(
                it.context,
                this.clubNotice
            )
        }

        this.findViewById<TextView>(R.id.btn_join_room)?.radius(18)
        // Enters the live room by the notice's room_id; the button is shown only when
        // isCanJoinRoom is set.
        this.findViewById<TextView>(R.id.btn_join_room)?.click {
            // 加入直播间
            RouterActivity.toClubRoom(
                it.context, clubNotice.room_id,
                "通告详情"
            )
        }

        this.findViewById<TextView>(R.id.btn_2_room)?.radius(18)
        this.findViewById<TextView>(R.id.btn_2_room)?.click {
            // 通告转直播
            ClubUtils.clubNotice2Room(this, this.clubNotice, "通告详情")
        }

        this.findViewById<TitleFrameLayout>(R.id.layout_status)?.click {
        }

        this.findViewById<ImageView>(R.id.btn_status_back)?.click { finish() }
    }


    /**
     * Order matters: the presenters are registered before any request, the passed notice is
     * rendered immediately, then the fresh notice is requested, and finally the first comment page
     * is loaded.
     */
    override fun initViewData() {
        this.addPresenters(
            clubNoticePresenter, clubNoticeSubscribePresenter, commentsPresenter,
            commentDeletePresenter, clubNoticeApplySpeakerPresenter
        )

        refreshContent()

        // The callback of this request only refreshes the apply-speakers button; the rest of the
        // page keeps what the first refreshContent drew.
        clubNotice()

        this.findViewById<CommentListView>(R.id.view_comments)?.loadData()
    }

    /**
     * Renders the whole page from clubNotice. It runs from the setter, from initViewData and after
     * a delete event, and each run also starts a new subscriber request. The status overlay is
     * hidden first, so a notice that is not deleted clears an overlay left over from an earlier
     * run.
     */
    private fun refreshContent() {
        this.findViewById<TitleFrameLayout>(R.id.layout_status)?.visibility = View.GONE

        // A deleted notice shows only the overlay and returns early; the other views keep whatever
        // an earlier run put in them.
        if (clubNotice.isDeleted) {
            this.findViewById<TitleFrameLayout>(R.id.layout_status)?.visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_status)?.text = "通告已被删除"
            return
        }

        // 背景图片
        this.refreshBackground()

        // 时间
        this.findViewById<TextView>(R.id.tv_start_time)?.text =
            if (!clubNotice.room_id.isNullOrEmpty()) "进行中…" else {
                // An open room wins over every other state. Without a room, is_end selects the
                // ended label; otherwise the start time is formatted by TimeUtils.
                if (clubNotice.is_end) "已结束" else TimeUtils.toClubNoticeTime(
                    clubNotice.start_time
                )
            }

        // 名字
        this.findViewById<Ellipsize4ClickableSpanTextView>(R.id.tv_name)?.apply {
            val clubNotice = this@ClubNoticeInfoActivity.clubNotice
            val name = clubNotice.name
            val tags = clubNotice.tags ?: listOf()
            // Only the first tag is used. For a tag "music" and the name "Jam" the text becomes
            // "#music Jam", and the span covers the characters 0 to 6 (the "#music" part), which
            // opens that tag's island page in the accent colour with no underline.
            val string: SpannableString = if (tags.isEmpty()) {
                SpannableString(name)
            } else {
                val tag = tags[0]
                val fullTagName = "#${tag.name}"
                SpannableString("$fullTagName $name").apply {
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            IslandActivity.newInstance(
                                context,
                                IslandActivity.Params().apply { this.tag = tag }
                            )
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                            ds.isUnderlineText = false
                        }
                    }
                    try {
                        // Errors from setSpan are printed and swallowed, so the title still shows,
                        // without the link.
                        setSpan(clickableSpan, 0, fullTagName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            setText(
                string,
                TextView.BufferType.SPANNABLE
            )
            // Without a link movement method the ClickableSpan would not receive taps.
            movementMethod = CustomLinkMovementMethod.getInstance(null)
        }

        // 描述
        val intro = clubNotice.intro
        this.findViewById<TextView>(R.id.tv_intro)?.text = intro
        this.findViewById<TextView>(R.id.tv_intro)?.visibility =
            if (intro.isNullOrEmpty()) View.GONE else View.VISIBLE

        // speakers
        val speakerProfiles: ArrayList<ClubRoomUserProfile> = ArrayList()
        // Null entries in the speaker list are dropped. The visibility of the section is decided
        // here, before any placeholder is added, so a notice with no real speakers hides the grid
        // even when the user could apply.
        speakerProfiles.addAll(clubNotice.speaker.filterNotNull())
        this.findViewById<LinearLayout>(R.id.layout_speakers)?.visibility =
            if (speakerProfiles.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The count covers only real speakers. Example: 3 speakers on a notice open for
        // applications gives "3" followed by the in-progress suffix, while the adapter receives 4
        // items.
        this.findViewById<TextView>(R.id.tv_speakers_count)?.text =
            "${speakerProfiles.size}" + (if (!clubNotice.isCanApplySpeaker && !clubNotice.isCanCancelApplySpeaker) "" else " (组局中…)")

        // Placeholders go after the real speakers, so they always take the last cells of the grid;
        // both may be present at once.
        if (clubNotice.isCanApplySpeaker || clubNotice.isCanCancelApplySpeaker) speakerProfiles.add(
            ClubRoomUserProfile().apply { uid = "apply_speaker" })
        if (clubNotice.isCanDealApplySpeakers) speakerProfiles.add(
            ClubRoomUserProfile().apply { uid = "deal_apply_speaker" })

        speakersAdapter.setData(speakerProfiles)

        // 查询通告订阅用户
        clubNoticeSubscribeUsers()

        this.findViewById<FrameLayout>(R.id.btn_apply_speakers)?.visibility =
            if (clubNotice.isCanDealApplySpeakers) View.VISIBLE else View.GONE
        this.findViewById<LinearLayout>(R.id.btn_apply_speaker)?.visibility =
            if (!clubNotice.isCanApplySpeaker && !clubNotice.isCanCancelApplySpeaker) View.GONE else View.VISIBLE
        // The button is visible only when applying or cancelling is allowed, so the non-apply icon
        // here is the cancel state. The subscribe icon below follows the same rule.
        this.findViewById<ImageView>(R.id.icon_apply_speaker)?.setImageResource(
            if (clubNotice.isCanApplySpeaker) R.drawable.icon_club_notice_apply_speaker else R.drawable.icon_club_notice_apply_speaker_ed
        )
        this.findViewById<LinearLayout>(R.id.btn_subscribe)?.visibility =
            if (!clubNotice.isCanSubscribe && !clubNotice.isCanCancelSubscribe) View.GONE else View.VISIBLE
        this.findViewById<ImageView>(R.id.icon_subscribe)?.setImageResource(
            if (clubNotice.isCanSubscribe) R.drawable.icon_club_notice_subscribe else R.drawable.icon_club_notice_subscribe_ed
        )

        this.findViewById<TextView>(R.id.btn_join_room)?.visibility =
            if (clubNotice.isCanJoinRoom) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.btn_2_room)?.visibility =
            if (clubNotice.isCan2Room) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.btn_edit)?.visibility =
            if (clubNotice.isCanEdit) View.VISIBLE else View.GONE
        // Sharing is offered only when the notice has a poster, whatever the other flags say.
        this.findViewById<TextView>(R.id.btn_share)?.visibility =
            if (clubNotice.poster.isNullOrEmpty()) View.GONE else View.VISIBLE

        // Both labels show the same formatted count and must stay in step; the count events at the
        // end of the file update both.
        this.findViewById<TextView>(R.id.tv_comments_count)?.text = clubNotice.comment_count.countFormat(true)
        this.findViewById<TextView>(R.id.tv_comment_count)?.text = clubNotice.comment_count.countFormat(true)
    }

    /**
     * Chooses between a plain image view and the gyroscope image view by the cover URL.
     */
    private fun refreshBackground() {
        val image = clubNotice.cover.image.url
        // INVISIBLE rather than GONE, so the container keeps its space in the layout when there is
        // no cover.
        if (image.isNullOrEmpty()) {
            this.findViewById<FrameLayout>(R.id.layout_bg_image)?.visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.iv_bg_image)?.setImageDrawable(null)
        } else {
            this.findViewById<FrameLayout>(R.id.layout_bg_image)?.visibility = View.VISIBLE
            // Case-insensitive substring test, so ".gif" anywhere in the URL, including a query
            // string, sends it to the plain view.
            if (image.lowercase().contains(".gif")) {
                this.findViewById<ImageView>(R.id.iv_bg_image)?.visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.iv_bg_image)
                    ?.setImageCenterCropPlaceholderSelf(image)
                this.findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.visibility =
                    View.INVISIBLE
            } else {
                this.findViewById<ImageView>(R.id.iv_bg_image)?.visibility = View.INVISIBLE
                this.findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)
                    ?.apply {
                        visibility = View.VISIBLE
                        val width = this.width
                        val height = this.height
                        // The gyroscope transformation needs the view's real size. Until layout
                        // has given it one, this method reschedules itself through addJob(200) and
                        // tries again, as many times as needed.
                        if (width == 0 || height == 0) {
                            addJob(200) {
                                this@ClubNoticeInfoActivity.refreshBackground()
                            }
                        } else {
                            // 陀螺仪
                            Picasso.get()
                                .load(image)
                                .transform(GyroscopeTransFormation(width, height))
                                .into(this, object : Callback {
                                    override fun onSuccess() {
                                        // Layout is requested again shortly after the transformed
                                        // bitmap is set. A failed load leaves the view empty, and
                                        // no retry is made.
                                        addJob(50) {
                                            requestLayout()
                                        }
                                    }

                                    override fun onError(e: Exception) {
                                    }
                                }
                                )
                        }
                    }
            }
        }
    }

    /**
     * A null response is treated as an empty one, which hides the section.
     */
    private fun refreshSubscribeUsers(clubNoticeSubscribeUsers: ClubNoticeSubscribeUsers?) {
        val clubNoticeSubscribeUsers = clubNoticeSubscribeUsers ?: ClubNoticeSubscribeUsers()
        val list = clubNoticeSubscribeUsers.list
        this.findViewById<LinearLayout>(R.id.layout_subscribe_users)?.visibility =
            if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The number shown is the server's page total, not the list size; the request asks for 12
        // users, so the total can be larger than the number of avatars shown.
        this.findViewById<TextView>(R.id.tv_subscribe_users_count)?.text =
            clubNoticeSubscribeUsers.page.total.countFormat()
        subscribeUsersAdapter.setData(list)
    }

    /**
     * Does nothing unless the user may handle applications. When the first applicant has an avatar
     * it swaps the plain icon for that avatar and starts the pulse; otherwise, or on a failed
     * request, the plain icon stays.
     */
    private fun refreshApplySpeakersBtn() {
        if (clubNotice.isCanDealApplySpeakers) {
            this.clubNoticeApplySpeakers {
                val applySpeakers = it?.data ?: arrayListOf()
                // A failed request arrives as null and becomes an empty list, which yields an
                // empty avatar and the plain-icon branch.
                val avatar = if (applySpeakers.isEmpty()) "" else applySpeakers[0].profile.info.avatarBePng
                if (avatar.isNullOrEmpty()) {
                    this.findViewById<ImageView>(R.id.icon_apply_speakers)?.visibility = View.VISIBLE
                    this.findViewById<FrameLayout>(R.id.layout_avatar_apply_speakers)?.visibility = View.GONE
                    this.findViewById<ImageView>(R.id.iv_avatar_apply_speakers)
                        ?.setImageDrawable(null)
                } else {
                    this.findViewById<ImageView>(R.id.icon_apply_speakers)?.visibility = View.GONE
                    // Called before the avatar frame is made visible, because animApplySpeakersBtn
                    // returns early when that frame is already shown. The pulse and sound
                    // therefore run only when the avatar first appears, not on every refresh.
                    this.animApplySpeakersBtn()
                    this.findViewById<FrameLayout>(R.id.layout_avatar_apply_speakers)?.visibility = View.VISIBLE
                    this.findViewById<ImageView>(R.id.iv_avatar_apply_speakers)
                        ?.setImage(
                            avatar,
                            true,
                            placeholderResId = R.drawable.default_avatar,
                            errorResId = R.drawable.default_avatar
                        )
                }
            }
        }
    }

    private var animFloatViewApplySpeakersBtn: View? = null
    private var yAnimatorApplySpeakersBtn: ObjectAnimator? = null

    /**
     * One full turn every 3000 ms, repeating with no end at a constant speed. It is paused rather
     * than cancelled when the pulse stops, so a later pulse resumes from the current angle.
     */
    private val rotationAnimatorApplySpeakersAnimBorder =
        ValueAnimator.ofFloat(0f, 360f).apply {
            setEvaluator(FloatEvaluator())
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener {
                this@ClubNoticeInfoActivity.findViewById<ImageView>(R.id.view_apply_speakers_anim_border)?.rotation =
                    it.animatedValue as Float
            }
        }

    /**
     * Shows the rotating border, adds the bobbing float above the button, plays the notification
     * sound once and schedules the stop through addJob(3000).
     */
    private fun animApplySpeakersBtn() {
        if (this.findViewById<FrameLayout>(R.id.layout_avatar_apply_speakers)?.visibility == View.VISIBLE) return
        this.findViewById<ImageView>(R.id.view_apply_speakers_anim_border)?.visibility = View.VISIBLE
        // The first call starts the animator; any call after stopAnimApplySpeakersBtn finds it
        // paused and resumes it.
        if (rotationAnimatorApplySpeakersAnimBorder.isPaused) {
            rotationAnimatorApplySpeakersAnimBorder.resume()
        } else {
            rotationAnimatorApplySpeakersAnimBorder.start()
        }
        this.addJob(50) {
            this.animFloatViewApplySpeakersBtn = this.animApplySpeakersBtnFloat()
        }
        //播放通知音乐
        val media: MediaPlayer = MediaPlayer.create(this, R.raw.request_talks)
        media.isLooping = false
        media.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // The player is released when playback ends, and no reference to it is kept.
        media.setOnCompletionListener {
            media.release()
        }
        media.start()
        addJob(3000) { this.stopAnimApplySpeakersBtn() }
    }

    /**
     * Reverses animApplySpeakersBtn. It runs from the scheduled timer and from the apply-speakers
     * click, so it may run twice for one pulse.
     */
    private fun stopAnimApplySpeakersBtn() {
        this.findViewById<ImageView>(R.id.view_apply_speakers_anim_border).visibility =
            View.GONE
        rotationAnimatorApplySpeakersAnimBorder.pause()
        // The float view is only hidden, not removed; the next animApplySpeakersBtnFloat clears
        // the overlay with the same id before adding a new one.
        this.animFloatViewApplySpeakersBtn?.visibility = View.GONE
        yAnimatorApplySpeakersBtn?.cancel()
        yAnimatorApplySpeakersBtn = null
    }

    /**
     * Adds an image directly to the window's decor view so that it can sit above the button
     * outside its parent's bounds. Returns null, and adds nothing, when the button is missing.
     */
    private fun animApplySpeakersBtnFloat(): View? {
        val targetView = this.findViewById<FrameLayout>(R.id.btn_apply_speakers) ?: return null
        val rootLayout = this.window.decorView as ViewGroup
        // The new overlay uses this same id, so at most one float view made by this method is left
        // in the decor view.
        rootLayout.removeExistingOverlayInView(R.id.view_anim_apply_speakers)
        val targetPosition = IntArray(2)
        targetView.getLocationOnScreen(targetPosition)
        val animFloat = ImageView(this).apply {
            setImageResource(R.drawable.btn_club_notice_apply_speakers_anim_float)
            id = R.id.view_anim_apply_speakers
            val width = ScreenUtils.dpToPx(64)
            val height = ScreenUtils.dpToPx(31.5f)
            layoutParams = ViewGroup.LayoutParams(width, height)
            // The float is centred over the button with its bottom edge on the button's top edge.
            // Example at density 3: button at x=100, 120px wide; float 192px wide, so x = 100 -
            // (192 - 120) / 2 = 64.
            x = (targetPosition[0] - (width - targetView.width) / 2).toFloat()
            y = (targetPosition[1] - height).toFloat()
            // 设置硬件缓存
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            val currY = y
            // Bobs 12dp upward and back every 1000 ms, repeating with no end. The animator is
            // stored on the activity so that stopAnimApplySpeakersBtn can cancel it.
            yAnimatorApplySpeakersBtn = ObjectAnimator
                .ofFloat(this, "y", currY, currY - ScreenUtils.dpToPx(12), currY).apply {
                    duration = 1000
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                    interpolator = LinearInterpolator()
                    start()
                }
        }
        rootLayout.addView(animFloat)
        return animFloat
    }

    /**
     * After a 300 ms wait, the page scrolls over 500 ms to the comment section's top; if that
     * section is missing, it scrolls to 0.
     */
    private fun scrollToComment() {
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                ObjectAnimator.ofInt(
                    this@ClubNoticeInfoActivity.findViewById<NestedScrollView>(R.id.scroll_view),
                    "scrollY",
                    this@ClubNoticeInfoActivity.findViewById<LinearLayout>(R.id.layout_comments)?.top
                        ?: 0
                )
            )
            animatorSet.duration = 500
            animatorSet.start()
        }
    }

    /**
     * The composer is prefilled with the bottom field's current text and hint. The field is
     * cleared only by FeedDetailSendtalkSuccess and refilled by FeedDetailText.
     */
    fun createComment() {
        CreateCommentActivity.newInstance(
            this,
            CreateCommentActivity.Params().apply {
                content =
                    this@ClubNoticeInfoActivity.findViewById<TextView>(R.id.et_common)?.text.toString()
                hint = this@ClubNoticeInfoActivity.findViewById<TextView>(R.id.et_common)?.hint.toString()
                clubNotice = this@ClubNoticeInfoActivity.clubNotice
            }
        )
    }

    /**
     * Requests the notice by id and, once that request calls back, refreshes the apply-speakers
     * button.
     */
    private fun clubNotice() {
        this.clubNoticePresenter.clubNotice(clubNotice.id) {
            // 刷新申请上麦按钮
            this.refreshApplySpeakersBtn()
        }
    }

    /**
     * Asks for the first 12 subscribers; the result always goes to refreshSubscribeUsers.
     */
    private fun clubNoticeSubscribeUsers() {
        clubNoticeSubscribePresenter.clubNoticeSubscribeUsers(clubNotice.id, "", 12,
            {
                this.refreshSubscribeUsers(it)
            }
        )
    }

    /**
     * Pages comments of type "notice" by the list's lastId and count. Both outcomes answer the
     * callback, so the list never waits on a request without a reply.
     */
    private fun getMultistageCommentListByFeed(
        params: CommentListView.Params,
        callback: (CommentListView.LoadDataResponse) -> Unit
    ) {
        val lastId = params.lastId
        val count = params.count
        commentsPresenter.comments(
            clubNotice.id, "notice", last_id = lastId, count = count, success = { comments ->
                callback(
                    CommentListView.LoadDataResponse().apply {
                        this.isSuccess = true
                        this.emptyParams = EmptyView.Params.genCommentEmpty()
                        this.comments = comments
                    }
                )
            }, error = { e ->
                callback(
                    CommentListView.LoadDataResponse().apply {
                        this.isSuccess = false
                        // Failures map to three empty states: no network, another network error,
                        // or anything else as a server error.
                        this.emptyParams = if (e.isNoNetworkError()) {
                            EmptyView.Params.genNoNetwork()
                        } else if (e.isNetworkError()) {
                            EmptyView.Params.genSocketError()
                        } else {
                            EmptyView.Params.genServerError()
                        }
                        this.comments = null
                    }
                )
            }
        )
    }

    private fun deleteComment(comment: Comment) {
        commentDeletePresenter.commentDelete(
            comment,
            success = {
            })
    }

    /**
     * Flattens the result to a nullable value: success passes the response through and any error
     * passes null, which callers must handle.
     */
    private fun clubNoticeApplySpeakers(callback: (clubNoticeApplySpeakers: ClubNoticeApplySpeakers?) -> Unit = {}) {
        clubNoticeApplySpeakerPresenter.clubNoticeApplySpeakers(clubNotice.id, "",
            success = {
                callback(it)
            },
            error = {
                callback(null)
            })
    }

    /**
     * Receives app-wide events on the main thread. Each branch acts only when the event's id
     * matches this notice, except the send-success branch, which applies to any notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel: EventModel) {
        when (eventModel.eventCode) {
            // Only a ClubNotice with the same id is accepted. Its deepCopy is assigned through the
            // setter, which re-renders the page and refetches the subscribers; a null copy aborts
            // the update.
            EventCode.UpdateClubNotice -> {
                val clubNotice = eventModel.`object` ?: arrayOf()
                if (clubNotice.isNotEmpty()) {
                    val clubNotice1 = clubNotice[0] ?: return
                    val clubNotice2: ClubNotice =
                        if (clubNotice1 is ClubNotice) clubNotice1.deepCopy ?: return else return
                    if (clubNotice2.id != this.clubNotice.id) return
                    this.clubNotice = clubNotice2
                }
            }
            // A non-String first object aborts the branch, and an empty payload leaves the id
            // empty, which matches only a notice whose own id is empty. The flag is set on the
            // current object and the page is re-rendered, so the deleted overlay shows.
            EventCode.DeleteClubNotice -> {
                val objects = eventModel.`object` ?: arrayOf()
                var id = ""
                if (objects.isNotEmpty()) {
                    val object0 = objects[0]
                    id = when (object0) {
                        is String -> object0
                        else -> return
                    }
                }
                if (id != this.clubNotice.id) return
                this.clubNotice.isDeleted = true
                this.refreshContent()
            }
            // Clears the draft in the bottom field once a comment has been sent.
            EventCode.FeedDetailSendtalkSuccess -> {
                this.findViewById<TextView>(R.id.et_common)?.text = ""
            }
            // Expects the draft text at index 0 and the notice id at index 1, both Strings, and
            // shows the text only for this notice.
            EventCode.FeedDetailText -> {
                val text = eventModel.`object`[0] as String
                val id = eventModel.`object`[1] as String
                if (id == this.clubNotice.id) this.findViewById<TextView>(R.id.et_common)?.text =
                    text
            }
            // The same id rules apply to this branch and the next one, and an empty id is rejected
            // outright. The count is changed on the object in place, so only the two count labels
            // are redrawn; for example 9 becomes 8 here and 10 in the add branch.
            EventCode.RefreshFeedTalkCountCut -> {
                // 评论-1
                val objects = eventModel.`object` ?: arrayOf()
                var id = ""
                if (objects.isNotEmpty()) {
                    val object0 = objects[0]
                    id = when (object0) {
                        is String -> object0
                        else -> return
                    }
                }
                if (id.isEmpty() || id != clubNotice.id) return
                // 评论数量处理
                clubNotice.comment_count = clubNotice.comment_count - 1
                this.findViewById<TextView>(R.id.tv_comments_count)?.text =
                    clubNotice.comment_count.countFormat(true)
                this.findViewById<TextView>(R.id.tv_comment_count)?.text =
                    clubNotice.comment_count.countFormat(true)
            }
            EventCode.RefreshFeedTalkCountAdd -> {
                // 评论+1
                val objects = eventModel.`object` ?: arrayOf()
                var id = ""
                if (objects.isNotEmpty()) {
                    val object0 = objects[0]
                    id = when (object0) {
                        is String -> object0
                        else -> return
                    }
                }
                if (id.isEmpty() || id != clubNotice.id) return
                // 评论数量处理
                clubNotice.comment_count = clubNotice.comment_count + 1
                this.findViewById<TextView>(R.id.tv_comments_count)?.text =
                    clubNotice.comment_count.countFormat(true)
                this.findViewById<TextView>(R.id.tv_comment_count)?.text =
                    clubNotice.comment_count.countFormat(true)
            }
            else -> {}
        }
    }

    /**
     * Gyroscope registration is paired with the unregister call in onPause, so the background
     * follows the device's tilt only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        this.findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.register(this)
        this.findViewById<CommentListView>(R.id.view_comments)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        this.findViewById<GyroscopeImageView>(R.id.iv_bg_image_gyroscope_image)?.unregister(this)
        this.findViewById<CommentListView>(R.id.view_comments)?.onPause()
    }

    /**
     * The comment list is torn down before the base class finishes destroying the activity.
     */
    override fun onDestroy() {
        this.findViewById<CommentListView>(R.id.view_comments)?.onDestroy()
        super.onDestroy()
    }
}
