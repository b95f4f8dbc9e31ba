/*
 * Renders a RecyclerView of IslandTvDanmuModel items, picking a row type from sentinel ids: "-97"
 * for an empty placeholder, "-98" for a "more" row, "-99" for end text, and any other id for a
 * root comment with nested replies. For a root comment, onBindViewHolder builds a flat list of the
 * root, its loaded replies and an optional load-more entry, then inflates one child view per entry
 * into the holder's detailItemCommentLayout. Taps and long-presses post EventModel objects on the
 * default EventBus, tagged with timeFlag and the root comment id, or open UserActivity for a user.
 * availableSpace is computed once per adapter and caps the width of user names.
 */
package com.rentevio.android.ui.adapter.feed

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvDanmuModel
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setWidthAndHeight
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.ViewUtils
import com.rentevio.android.utils.island.LoveManager

import org.greenrobot.eventbus.EventBus

/**
 * timeFlag is sent with every EventBus event this adapter posts, loveAnimaView goes to LoveManager
 * for the root comment's like control, and showMoreCount is shown in the "more" row.
 */
class FeedIslandTvDanmuAdapter(
    val timeFlag: String,
    val context: Activity,
    val list: ArrayList<IslandTvDanmuModel>,
    val rootPassportId: String="",
    var feedId: String,
    val loveAnimaView: ImageView,
    val isFeedDetailOrCommentList: Boolean,
     val showMoreCount:String,
    val feed: IslandTvFeedModel,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Width left for the name row, computed once when the adapter is built: screen width minus
     * 100dp, minus the measured width of the reply label at 13f and of a sample time suffix at
     * 10f. The sample suffix has the same form as the text set on timeTextView.
     */
    var availableSpace =
        ScreenUtils.screenWidth - ScreenUtils.dpToPx(100) - ScreenUtils.measuredTextWidth(
            "回复",
            13f
        ) - ScreenUtils.measuredTextWidth(
            "  ·  10分钟前",
            10f
        )

    override fun getItemCount(): Int {
        return this.list.size
    }


    /**
     * Types 2 and 3 both use FeedCommentEndItemViewHolder and differ only in layout, so the bind
     * code treats them alike and binds no data to either.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_feed_comment_feeddetailmore, parent, false)
                FeedCommentMoreItemViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_feed_comment_endtext, parent, false)
                FeedCommentEndItemViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_islandtv_empty_temp, parent, false)
                FeedCommentEndItemViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_feed_detail_rootcomment, parent, false)
                FeedComment1ItemViewHolder(view)
            }
        }
    }

    /**
     * Maps the sentinel ids to view types, e.g. an item with id "-98" gives 1, which inflates the
     * "more" layout. Any id not listed, including real comment ids, gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (this.list[position].id) {
            "-97" -> {
                3

            }

            "-98" -> {
                1

            }

            "-99" -> {
                2
            }
            else -> {
                0
            }
        }
    }

    override fun onBindViewHolder(rootHolder: ViewHolder, rootPosition: Int) {
        var isEnd = rootHolder is FeedCommentEndItemViewHolder
        if (rootHolder is FeedCommentMoreItemViewHolder) {
            // The count is the constructor's showMoreCount string, used as given.
            rootHolder.countText.text = "更多${showMoreCount}条回应"

            rootHolder.itemView.setOnClickListener {
            }
        }

        if (rootHolder is FeedComment1ItemViewHolder) {
            var rootComment = this.list[rootPosition]


            // Index 0 is always the root comment and its replies follow. Later code relies on
            // this: only index 0 gets the avatar and like control.
            var totalComment = ArrayList<IslandTvDanmuModel>()

            var comment2List = if (rootComment.replies != null) {
                rootComment.replies
            } else ArrayList<IslandTvDanmuModel>()

            totalComment.add(rootComment)
            totalComment.addAll(comment2List)

            // Ids "-1" / "-2" mark a placeholder row that loads more replies
            if (totalComment.size != rootComment.reply_count + 1) {
                // The sizes differ when reply_count does not match the loaded replies. Example:
                // reply_count 5 with 3 loaded gives 4 != 6, and since 5 > 2 and 3 replies are
                // loaded, a "-1" entry is added. With reply_count 2 and 1 loaded, a "-2" entry is
                // added instead. No entry is added once noMoreData is set. Both ids render the
                // same way.
                if (rootComment.reply_count > 2 && comment2List.size == 3) {
                    if (!rootComment.noMoreData) {
                        totalComment.add(IslandTvDanmuModel(id ="-1"))
                    }
                } else {
                    if (!rootComment.noMoreData) {
                        totalComment.add(IslandTvDanmuModel(id = "-2"))
                    }
                }
            }

            // Holders are recycled, so without this the child rows from an earlier binding would
            // remain and new ones would be appended after them.
            rootHolder.detailItemCommentLayout.removeAllViews()


            var inflater = LayoutInflater.from(context)

            for (i in totalComment.indices) {

                var holder =rootHolder

                // From here on, totalComment is the current entry and shadows the list of the same
                // name.
                val totalComment = totalComment[i]

                val itemLayout: View

                if (totalComment.id == "-1" || totalComment.id == "-2") {
                    itemLayout = inflater.inflate(
                        R.layout.item_feeddetail_comment_more,
                        holder.detailItemCommentLayout,
                        false
                    )

                    val text = itemLayout.findViewById<TextView>(R.id.text)

                    // Example: reply_count 5 with 3 replies loaded gives 2 and the text "2条 回应".
                    // Counts above 99 show "99+", and a count of zero or less hides the row. The
                    // row can then be hidden even though it was added above.
                    val moreCount = rootComment.reply_count - rootComment.replies.size

                    itemLayout.visibility = if (moreCount > 0) View.VISIBLE else View.GONE

                    text.text = "${if(moreCount > 99) "99+" else moreCount}条 回应"

                    // Loading more replies is left to the event's subscriber, which gets the
                    // placeholder model and the root id.
                    ViewUtils.clicks(itemLayout) {
                        EventBus.getDefault()
                            .post(
                                EventModel(
                                    EventCode.IslandTvTwoMoreComment,
                                    timeFlag,
                                    totalComment,
                                    rootComment.id
                                )
                            )
                    }


                } else {
                    itemLayout = inflater.inflate(
                        R.layout.item_feed_comment,
                        holder.detailItemCommentLayout,
                        false
                    )

                    val ivFeedCommentAvatar =
                        itemLayout.findViewById<AvatarDoubleColorView>(R.id.ivFeedCommentAvatar)
                    val usernameTextView = itemLayout.findViewById<TextView>(R.id.tvCommentUserName)
                    val ivRepliedIcon = itemLayout.findViewById<ImageView>(R.id.ivRepliedIcon)
                    val repliedUserName = itemLayout.findViewById<TextView>(R.id.tvRepliedUserName)
                    val replayText = itemLayout.findViewById<TextView>(R.id.replayTipText)
                    val timeTextView = itemLayout.findViewById<TextView>(R.id.time)
                    val contentText = itemLayout.findViewById<TextView>(R.id.content)
                    val loveLayout = itemLayout.findViewById<LinearLayout>(R.id.loveLayout)
                    val loveCountTextView = itemLayout.findViewById<TextView>(R.id.loveText)
                    val loveImage = itemLayout.findViewById<ImageView>(R.id.love)

                    // A nonzero delete_at marks the comment as deleted. Fixed text is shown in a
                    // dimmer color instead of the content.
                    if (totalComment.delete_at != 0L) {
                        contentText.text = "回应被删除了"
                        contentText.setTextColor(Color.parseColor("#88FFFFFF"))
                    } else {
                        // If content is null, the text keeps whatever the inflated layout holds.
                        if (totalComment.content != null) {
                            contentText.text =
                                totalComment.content.regexRN()
                        }
                        contentText.setTextColor(Color.parseColor("#efffffff"))
                    }

                    val rootItem = rootComment
                    var creator = totalComment.creator
                    // Only the root row shows the like control and avatar. The like state passed
                    // in comes from the root (attitude == 1 means liked), with its like_count and
                    // id.
                    if (i == 0) {
                        loveLayout.visibility = View.VISIBLE

                        ivFeedCommentAvatar.visibility = View.VISIBLE

                        LoveManager().initIslandTvCommentLove(
                            rootItem.id,
                            rootItem.like_count,
                            loveLayout,
                            loveImage,
                            rootItem.attitude == 1,
                            loveAnimaView,
                            loveCountTextView,
                        )
                    } else {
                        loveLayout.visibility = View.GONE
                        ivFeedCommentAvatar.visibility = View.GONE
                    }

                    // Rows whose creator id equals rootPassportId get a 38dp avatar, and all
                    // others get 34dp.
                    if (rootPassportId != creator.id) {
                        ivFeedCommentAvatar.setWidthAndHeight(
                            ScreenUtils.dpToPx(34),
                            ScreenUtils.dpToPx(34),
                        )
                    } else {
                        ivFeedCommentAvatar.setWidthAndHeight(
                            ScreenUtils.dpToPx(38),
                            ScreenUtils.dpToPx(38),
                        )
                    }



                    // Pads the color list to at least two entries with 0, so indexes 0 and 1 below
                    // always exist. For example, null becomes [0, 0] and [c] becomes [c, 0]. A
                    // non-null list is the creator's own, so the padding is added to the model
                    // itself.
                    var background_color = creator.background_color
                    if (background_color == null) {
                        background_color = ArrayList<Int>()
                    }

                    if (background_color.size == 0) {
                        background_color.add(0)
                    }

                    if (background_color.size == 1) {
                        background_color.add(0)
                    }


                    val color1 = ColorUtils.longToColorString(background_color[0].toInt())

                    val color2 = ColorUtils.longToColorString(background_color[1].toInt())

                    ivFeedCommentAvatar.setData(
                        color1, color2,
                        ImageThumbnailUtils.passportAvatar(creator.avatar),
                        1f
                    )

                    usernameTextView.text = totalComment.creator.name

                    // Tapping the name opens that user's profile, with uid set to the creator id
                    // and a fixed "from" label.
                    ViewUtils.clicks(usernameTextView) {
                        UserActivity.newInstance(it.context, UserActivity.Params().apply {
                            userProfile = UserProfile().apply {
                                uid = totalComment.creator.id
                            }
                            from = "feed详情-评论区"
                        })
                    }

                    // The reply target is shown only when reply_to has a non-empty id and the
                    // comment's parent is not the root. A reply directly to the root therefore
                    // shows no target name.
                    if (totalComment.reply_to != null && totalComment.reply_to.id.isNotEmpty() && totalComment.parent_id != rootItem.id) {
                        repliedUserName.visibility = View.VISIBLE
                        replayText.visibility = View.VISIBLE

                        repliedUserName.text = totalComment.reply_to.name

                        ViewUtils.clicks(repliedUserName) {
                            UserActivity.newInstance(it.context, UserActivity.Params().apply {
                                userProfile = UserProfile().apply {
                                    uid = totalComment.reply_to.id
                                }
                                from = "feed详情-评论区"
                            })
                        }
                    } else{
                        repliedUserName.visibility = View.GONE
                        replayText.visibility = View.GONE

                        // Cleared so the hidden view holds no name from the model.
                        repliedUserName.text = ""
                    }


                    // Creation time goes through TimeUtils.toFeedTime, behind the same "  ·  "
                    // prefix that availableSpace reserved room for.
                    timeTextView.text = "  ·  ${TimeUtils.toFeedTime(totalComment.created_at)}"


                    ViewUtils.clicks(ivFeedCommentAvatar) {
                        UserActivity.newInstance(it.context, UserActivity.Params().apply {
                            userProfile = UserProfile().apply {
                                uid = totalComment.creator.id
                            }
                            from = "feed详情-评论区"
                        })
                    }

                    // Returning true consumes the long-press in every case. The delete event is
                    // posted only for comments that are not deleted.
                    itemLayout.setOnLongClickListener {
                        if (totalComment.delete_at == 0L) {
                            EventBus.getDefault()
                                .post(
                                    EventModel(
                                        EventCode.IslandTvMoreShowDeleteDanmu,
                                        timeFlag,
                                        totalComment,
                                        rootItem.id
                                    )
                                )
                        }
                        return@setOnLongClickListener true
                    }

                    // Tapping a live comment posts a select event with the root id. Tapping a
                    // deleted one does nothing.
                    ViewUtils.clicks(itemLayout) {
                        if (totalComment.delete_at == 0L) {
                            EventBus.getDefault()
                                .post(
                                    EventModel(
                                        EventCode.IslandTvMoreSelectItemComment,
                                        timeFlag,
                                        totalComment,
                                        rootComment.id
                                    )
                                )
                        }
                    }


                    // The combined width of the creator and reply-target names decides below
                    // whether the two must share availableSpace.
                    val replayToName =
                        if (totalComment.reply_to != null) totalComment.reply_to.name else ""
                    val userMerge = totalComment.creator.name + replayToName


                    // Any exception thrown in the width logic is caught and ignored. Both name
                    // views then keep the max widths they were inflated with.
                    try {
                        if (totalComment.reply_to.id.isEmpty() && ScreenUtils.measuredTextWidth(
                                userMerge,
                                13f
                            ) >= availableSpace
                        ) {
                            // Splits availableSpace between the two names. Example with
                            // availableSpace 600: names of 400 and 350 each get 300. With 400 and
                            // 200, the creator gets 600 - 200 = 400 and the reply name has no cap.
                            // With 200 and 450, the creator has no cap and the reply name gets 600
                            // - 200 = 400.
                            if (ScreenUtils.measuredTextWidth(
                                    totalComment.creator.name,
                                    13f
                                ) > availableSpace / 2 && ScreenUtils.measuredTextWidth(
                                    totalComment.reply_to.name,
                                    13f
                                ) > availableSpace / 2
                            ) {
                                usernameTextView.setMaxWidth(availableSpace / 2)

                                repliedUserName.setMaxWidth(availableSpace / 2)
                            } else if (ScreenUtils.measuredTextWidth(
                                    totalComment.creator.name,
                                    13f
                                ) > availableSpace / 2
                            ) {
                                usernameTextView.setMaxWidth(
                                    availableSpace - ScreenUtils.measuredTextWidth(
                                        totalComment.reply_to.name,
                                        13f
                                    )
                                )

                                repliedUserName.setMaxWidth(Int.MAX_VALUE)
                            } else {
                                usernameTextView.setMaxWidth(Int.MAX_VALUE)

                                repliedUserName.setMaxWidth(
                                    availableSpace - ScreenUtils.measuredTextWidth(
                                        totalComment.creator.name,
                                        13f
                                    )
                                )
                            }
                        } else {
                            // If the combined names fit, or reply_to has an id, each name is
                            // capped at the full availableSpace on its own.
                            usernameTextView.setMaxWidth(availableSpace)

                            repliedUserName.setMaxWidth(availableSpace)
                        }
                    } catch (e: Exception) {
                    }


                }

                // Rows are appended in list order, so the root comes first, then replies, then any
                // load-more row.
                holder.detailItemCommentLayout.addView(itemLayout)
            }

        }
    }

}
