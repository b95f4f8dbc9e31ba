/*
 * Binds club notice cards for a vlayout list, with one shared row layout for every item. Before
 * rows are bound, updateShowTimeItem flags the first notice of each date group so that the row can
 * show a date header. ViewHolder.initViewData then fills the row from one ClubNotice: the status
 * text, a clickable first tag, a nested grid of speakers, the counts and four action buttons. The
 * nested SpeakersAdapter sends speaker taps back to the row's own click handler. Params.scene, set
 * on the adapter, changes only how the start-time text is composed.
 */
package com.rentevio.android.ui.module.club.view.internal.noticelist

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseActivity
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.gone
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImageCenterCrop
import com.rentevio.android.ui.extensions.show
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.club.activity.ClubNoticeInfoActivity
import com.rentevio.android.ui.module.club.utils.ClubUtils
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.Ellipsize4ClickableSpanTextView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashSet

/**
 * Every position uses the same view type and the same layout. The per-row differences come only
 * from the ClubNotice fields that initViewData reads.
 */
class ClubNoticeListAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<ClubNotice>(layoutHelper) {

    /**
     * 场景
     */
    class Params : Serializable {

        /**
         * The default is empty, so neither scene flag is true until a caller assigns one of the
         * constants below.
         */
        var scene = ""

        /**
         * 场景：通用列表
         */
        val isSceneGeneralList get() = this.scene == SCENE_GENERAL_LIST

        /**
         * 场景：语聊圈房间列表
         */
        val isSceneClubRoomList get() = this.scene == SCENE_CLUB_ROOM_LIST

        companion object {
            /**
             * 场景：通用列表
             */
            const val SCENE_GENERAL_LIST: String = "general_list"

            /**
             * 场景：语聊圈房间列表
             */
            const val SCENE_CLUB_ROOM_LIST: String = "club_room_list"
        }

    }

    /**
     * This is read on each bind, so a change shows up only in rows bound after the change.
     */
    var params = Params()

    /**
     * This method only marks flags and does not add newData to the adapter, so the caller must
     * append or replace the data afterwards. If it is called after the new items are already in
     * getData(), their times are already in the set and none of them get marked. Example: the
     * existing times are [A, A, B] and the new times are [B, C, C]; the set starts as {A, B}, B is
     * skipped, the first C is marked and the second C is skipped.
     */
    fun updateShowTimeItem(isRefresh: Boolean, data: ArrayList<ClubNotice>?) {
        // A null list is treated as empty, so nothing is marked.
        val newData = data ?: arrayListOf()
        // The set is nullable, so a notice with a null time4List can be marked. initViewData still
        // hides the header when the time is null or empty.
        val currentTimeSet = LinkedHashSet<String?>()
        // On refresh the old rows are ignored, so the first item of each date in newData gets a
        // header even if that date appeared before.
        if (!isRefresh) {
            this.getData().forEach {
                try {
                    val time4List = it.time4List
                    if (!currentTimeSet.contains(time4List)) {
                        currentTimeSet.add(time4List)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }

        // Items whose time is already in the set are left untouched, not set to false, so they
        // keep whatever flag value they already had.
        newData.forEach {
            try {
                val time4List = it.time4List
                if (!currentTimeSet.contains(time4List)) {
                    currentTimeSet.add(time4List)
                    it.isShowTime4List = true
                }
            } catch (ignored: Throwable) {
            }
        }

    }

    /**
     * The layout is inflated with attachToRoot false, because the RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder4VLayout<ClubNotice> {
        val itemContainer: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.view_club_notice_list_item, parent, false)
        return ViewHolder(itemContainer)
    }

    /**
     * A constant type means any holder can be reused for any position. This is why every bind
     * below resets each view it touches.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    /**
     * This holder is inner so that its bind can read the adapter's params.
     */
    inner class ViewHolder(itemView: View) :
        BaseViewHolder4VLayout<ClubNotice>(itemView) {
        var clubNotice: ClubNotice? = null

        /**
         * Each call resets the visibility, text and click listener of every view it uses, so a
         * recycled row keeps nothing from its previous notice.
         */
        override fun initViewData(position: Int, clubNotice: ClubNotice) {
            this.clubNotice = clubNotice

            // 通告曝光
            GrowingIOTrackHelper.yuliao_announce_exposure(itemView, clubNotice)

            // 日期（组）
            val time4List = clubNotice.time4List
            // The header needs both the flag set by updateShowTimeItem and a non-empty time.
            // Otherwise the header is hidden explicitly, because a recycled row may have shown
            // one.
            if (clubNotice.isShowTime4List && time4List.isNullOrEmpty().not()) {
                itemView.findViewById<LinearLayout>(R.id.layout_date)?.show()
                itemView.findViewById<TextView>(R.id.tv_date)?.text = time4List
                itemView.findViewById<TextView>(R.id.tv_week_day)?.text =
                    "（${clubNotice.time4WeekDay}）"
            } else {
                itemView.findViewById<LinearLayout>(R.id.layout_date)?.apply {
                    this.gone()
                }
            }

            // The 8 is passed to HotImageView.setData together with the PNG thumbnail URL built
            // from the cover image.
            itemView.findViewById<HotImageView>(R.id.view_bg_image)?.setData(
                ImageThumbnailUtils.imageUrlWithPng(clubNotice.cover.image.url),
                8
            )

            // This empty string is reused both as the status placeholder and as the start-time
            // prefix in the general-list scene.
            val defValue = ""

            // 开始时间
            itemView.findViewById<TextView>(R.id.tv_start_time)?.apply {
                // The branches are checked in order, so a notice with a non-empty room_id shows
                // the in-progress text even if is_end is true. Example: with room_id empty, is_end
                // false and the club room scene, time4List "X" and time4Item "Y" give "X Y". In
                // the general-list scene they give only "Y".
                this.text = when {
                    clubNotice.room_id.isNullOrEmpty().not() -> "进行中…"
                    clubNotice.is_end -> "已结束"
                    else -> buildString {
                        append(
                            if (params.isSceneGeneralList) defValue else "${clubNotice.time4List} "
                        )
                        append(clubNotice.time4Item)
                    }
                }
            }

            // 组局中（申请上麦 OR 取消申请上麦）
            itemView.findViewById<TextView>(R.id.tv_status)?.apply {
                // The status text appears exactly when the apply-speaker button below is shown,
                // because both use the same two flags.
                this.text = when {
                    (clubNotice.isCanApplySpeaker || clubNotice.isCanCancelApplySpeaker) -> "组局中…"
                    else -> defValue
                }
            }

            // 活动名称
            itemView.findViewById<Ellipsize4ClickableSpanTextView>(R.id.tv_name)
                ?.let { tvName ->
                    val name = clubNotice.name

                    // Only the first tag is used. Its "#name" prefix becomes the clickable range,
                    // and the notice name follows after a space.
                    fun getSpannableName(): SpannableString {
                        val spannable: SpannableString
                        if (clubNotice.tags.isNullOrEmpty()) {
                            spannable = SpannableString(name)
                        } else {
                            // The null-or-empty check above guarantees index 0 exists in this
                            // branch.
                            val tag = clubNotice.tags[0]
                            val tagName = buildString {
                                append("#")
                                append(tag.name)
                            }
                            spannable = SpannableString("$tagName $name")
                            try {
                                // The span runs from 0 to tagName.length, so it covers the "#" and
                                // the tag name but not the space or the notice name.
                                spannable.setSpan(
                                    object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                            IslandActivity.newInstance(
                                                tvName.context, IslandActivity.Params().apply {
                                                    this.tag = tag
                                                }
                                            )
                                        }

                                        // This overrides the default link look: the color comes
                                        // from a resource and the underline is removed.
                                        override fun updateDrawState(ds: TextPaint) {
                                            ds.color =
                                                ResourceUtils.getColor(R.color._1FFF91_70)
                                            ds.isUnderlineText = false
                                        }
                                    },
                                    0,
                                    tagName.length,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            } catch (ignored: Throwable) {
                                ignored.printStackTrace()
                            }
                        }
                        return spannable
                    }
                    // BufferType.SPANNABLE keeps the text spannable inside the view.
                    tvName.setText(getSpannableName(), TextView.BufferType.SPANNABLE)
                    // A movement method is what routes taps on the text to the ClickableSpan.
                    // Without it the tag would not react to taps.
                    tvName.movementMethod = CustomLinkMovementMethod.getInstance(itemView)
                }

            // 嘉宾
            val speakers = arrayListOf<ClubRoomUserProfile>()
            // Null entries are dropped, so the grid only binds non-null profiles.
            speakers.addAll(clubNotice.speaker.filterNotNull())
            itemView.findViewById<RecyclerView4App>(R.id.recycler_view)?.apply {
                // The adapter, layout manager and decoration are created only the first time this
                // RecyclerView is bound. On later binds of a recycled row the existing adapter is
                // reused, so the spacing decoration is not added a second time.
                val adapter = (this.adapter ?: run {
                    this.layoutManager = GridLayoutManager(this.context, 5)
                    // The first argument matches the 5-column span count of the layout manager.
                    // The other two values are spacing settings for GridSpacingItemDecoration.
                    this.addItemDecoration(GridSpacingItemDecoration(5, 5.5f, 12f))

                    return@run SpeakersAdapter().also {
                        // A tap on any speaker is forwarded to the row, so it runs the same click
                        // handler that opens the notice detail.
                        it.itemCLickCallback = { _ ->
                            itemView.performClick()
                        }

                        this.adapter = it
                    }
                }) as? SpeakersAdapter
                // The safe cast leaves the data unset if the existing adapter is not a
                // SpeakersAdapter.
                adapter?.setData(speakers)
                // The grid is hidden when there are no speakers, so an empty grid takes no space.
                this.show(speakers.isNotEmpty())
                this.setEmptyClick(itemView)
            }

            // 评论
            itemView.findViewById<LinearLayout>(R.id.layout_comment_count)?.show(clubNotice.comment_count > 0)
            itemView.findViewById<TextView>(R.id.tv_comment_count)?.text = clubNotice.comment_count.countFormat()

            // 关注
            itemView.findViewById<LinearLayout>(R.id.layout_subscribe_count)
                ?.show(clubNotice.subscribe_count > 0)
            // A count is shown only when it is above zero, and countFormat produces the displayed
            // text.
            itemView.findViewById<TextView>(R.id.tv_subscribe_count)?.text = clubNotice.subscribe_count.countFormat()

            // 分隔符
            itemView.findViewById<TextView>(R.id.tv_count_split)?.show(
                itemView.findViewById<LinearLayout>(R.id.layout_comment_count)?.visibility == View.VISIBLE &&
                        itemView.findViewById<LinearLayout>(R.id.layout_subscribe_count)?.visibility == View.VISIBLE
            )

            // The button is shown when the user can either apply or cancel. When only cancel is
            // possible, the else branch shows the "_ed" icon.
            fun updateBtnStateApplySpeaker() {
                // 申请上麦
                itemView.findViewById<LinearLayout>(R.id.btn_apply_speaker)?.show(
                    clubNotice.isCanApplySpeaker || clubNotice.isCanCancelApplySpeaker
                )

                // 申请上麦（可申请 OR 已申请）
                itemView.findViewById<ImageView>(R.id.icon_apply_speaker)?.apply {
                    // The icon choice depends only on isCanApplySpeaker, because the button is
                    // hidden when neither flag is true.
                    this.setImageResource(
                        when {
                            clubNotice.isCanApplySpeaker -> {
                                R.drawable.icon_club_notice_apply_speaker
                            }
                            else -> {
                                R.drawable.icon_club_notice_apply_speaker_ed
                            }
                        }
                    )
                }

                // The click is set again on every bind, so it always acts on the notice currently
                // bound to this row.
                itemView.findViewById<LinearLayout>(R.id.btn_apply_speaker)?.click { btnApplySpeaker ->
                    ClubUtils.clubNoticeApplySpeaker(
                        btnApplySpeaker.context, clubNotice
                    )
                }
            }

            // The corner radius is applied on each bind before the visibility and icon are set.
            fun updateBtnStateSubscribe() {
                itemView.findViewById<LinearLayout>(R.id.btn_subscribe)?.let { btnSubscribe ->
                    btnSubscribe.radius(18)
                }

                // 关注
                itemView.findViewById<LinearLayout>(R.id.btn_subscribe)
                    ?.show(clubNotice.isCanSubscribe || clubNotice.isCanCancelSubscribe)

                // 关注（可关注 OR 已关注）
                itemView.findViewById<ImageView>(R.id.icon_subscribe)?.apply {
                    // The "_ed" icon stands for the already-subscribed state, since the button
                    // only shows when one of the two subscribe flags is true.
                    this.setImageResource(
                        when {
                            clubNotice.isCanSubscribe -> {
                                R.drawable.icon_club_notice_subscribe
                            }
                            else -> {
                                R.drawable.icon_club_notice_subscribe_ed
                            }
                        }
                    )
                }

                itemView.findViewById<LinearLayout>(R.id.btn_subscribe)?.click { btnSubscribe ->
                    ClubUtils.clubNoticeSubscribe(
                        context = btnSubscribe.context,
                        clubNotice = clubNotice,
                    )
                }
            }

            // This button is visible only when isCanJoinRoom is true. Its click passes room_id and
            // from4GIO to RouterActivity.toClubRoom.
            fun updateBtnStateJoin() {
                itemView.findViewById<TextView>(R.id.btn_join_room)?.let { btnJoinRoom ->
                    btnJoinRoom.radius(18)
                }

                // 加入直播间
                itemView.findViewById<TextView>(R.id.btn_join_room)?.show(clubNotice.isCanJoinRoom)

                // 加入直播间
                itemView.findViewById<TextView>(R.id.btn_join_room)?.click { btnJoinRoom ->
                    RouterActivity.toClubRoom(
                        context = btnJoinRoom.context,
                        roomId = clubNotice.room_id,
                        from = clubNotice.from4GIO
                    )
                }
            }

            // This is set up the same way as the join button, but it is driven by isCan2Room and
            // goes through ClubUtils.
            fun updateBtnState2Room() {
                // 进房
                itemView.findViewById<TextView>(R.id.btn_2_room)?.let { btn2Room ->
                    btn2Room.radius(18)
                }

                // 进房
                itemView.findViewById<TextView>(R.id.btn_2_room)?.show(clubNotice.isCan2Room)

                // 进房
                itemView.findViewById<TextView>(R.id.btn_2_room)?.click { btn2Room ->
                    when (val context = btn2Room.context) {
                        is BaseActivity -> {
                            // The call runs only when the button's context is a BaseActivity; from
                            // any other context the click does nothing.
                            ClubUtils.clubNotice2Room(
                                activity = context,
                                clubNotice = clubNotice,
                                clubPublishFrom = clubNotice.from4GIO,
                            )
                        }
                    }
                }
            }

            // The four updates touch separate views, so the order among them does not matter. Each
            // one is run on every bind to reset the state of a recycled row.
            updateBtnStateApplySpeaker()
            updateBtnStateSubscribe()
            updateBtnStateJoin()
            updateBtnState2Room()

            // Row clicks log the tracking event before the detail screen opens. Speaker taps reach
            // this handler through performClick.
            itemView.click {
                // 语聊圈列表点击量
                GrowingIOTrackHelper.yuliao_announce(clubNotice)
                ClubNoticeInfoActivity.newInstance(
                    context = it.context,
                    params = ClubNoticeInfoActivity.Params().apply {
                        this.clubNotice = clubNotice
                    }
                )
            }
        }

        /**
         * This class is inner to the ViewHolder, and it only reaches the row through
         * itemCLickCallback, which is set when the adapter is created.
         */
        inner class SpeakersAdapter : BaseAdapter4RecyclerView<ClubRoomUserProfile>() {

            /**
             * The default is a no-op, so speaker taps do nothing until the row sets this callback.
             */
            var itemCLickCallback: (ClubRoomUserProfile) -> Unit = {}

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int,
            ): BaseViewHolder4RecyclerView<ClubRoomUserProfile> {
                val itemContainer: View = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.view_club_notice_list_speaker_item, parent, false)
                return SpeakerViewHolder(itemContainer)
            }

            inner class SpeakerViewHolder(itemView: View) :
                BaseViewHolder4RecyclerView<ClubRoomUserProfile>(itemView) {

                /**
                 * Each field is reset on every bind, because speaker holders are recycled across
                 * profiles and across notices.
                 */
                override fun initViewData(
                    position: Int,
                    userProfile: ClubRoomUserProfile,
                ) {
                    itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.apply {
                        this.setData(
                            start = userProfile.info.startColorStr,
                            end = userProfile.info.endColorStr,
                            url = userProfile.info.avatarBeResize
                        )
                    }
                    // The flag view is hidden explicitly when the icon URL is null or empty, so a
                    // recycled holder does not keep the previous speaker's icon.
                    userProfile.identity.icon.let { vIconUrl ->
                        if (vIconUrl.isNullOrEmpty()) {
                            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.gone()
                        } else {
                            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.show()
                            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
                                ?.setImageCenterCrop(vIconUrl)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.tv_user_level)?.apply {
                        this.text = "${userProfile.info.level}"
                        // The level text is filled every time, but it is visible only while
                        // DbHelper.clubDebug is true.
                        this.show(DbHelper.clubDebug)
                    }
                    itemView.findViewById<TextView>(R.id.tv_nickname)?.apply {
                        this.text = userProfile.info.nickname
                        // The layout is requested again after the text changes, so the nickname
                        // view is measured again for the new name.
                        this.requestLayout()
                    }
                    // The whole speaker cell is tappable and passes its profile to the callback.
                    itemView.click {
                        itemCLickCallback(userProfile)
                    }
                }

            }

        }

    }

    companion object {
        /**
         * This id resource serves as the single constant returned by getItemViewType.
         */
        const val VIEW_TYPE = R.id.view_club_notices_item
    }

}
