/*
 * Binds like buttons for comments and feeds. Each bind method first paints the icon and count from
 * the model's liked state, then sets a click handler that switches to the liked look and plays the
 * animation before any request is sent. An item that is not yet liked is then tracked and liked
 * through a presenter. Success posts an EventBus event; failure restores the unliked look and
 * toasts API errors. The liked look is the liked icon resource at 0.85 alpha with white_85 text,
 * and the unliked look is the other resource at 0.5 alpha with white_50 text.
 */
package com.rentevio.android.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.data.utils.TrackingHelper
import com.rentevio.android.http.exception.ApiException
import com.rentevio.android.http.request.gateway.LikeParams
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.feed.FeedLikePassportListWidgetActivity
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.mvp.IVideosPostAttitudesPresenter
import com.rentevio.android.ui.mvp.LikePresenter
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import org.greenrobot.eventbus.EventBus

object LikeUtil {

    /**
     * Every view argument is optional and skipped when null, so a caller can bind only an icon,
     * only a count, or no click target at all. All three model objects are required, but the
     * tracking calls read only the one matching the comment's kind: tvFeed for TV, feed for feed
     * and clubNotice for notice comments.
     */
    fun bindComment(
            comment: Comment,
            feed: Feed,
            tvFeed: IslandTvFeedModel,
            clubNotice: ClubNotice,
            clickView: View? = null,
            iconView: ImageView? = null,
            iconNorResId: Int = R.drawable.icon_feed_like_nor,
            iconEdResId: Int = R.drawable.icon_feed_like_ed,
            animationSize: Array<Int> = arrayOf(ScreenUtils.dpToPx(47), ScreenUtils.dpToPx(8)),
            countView: TextView? = null
    ) {
        if (comment.liked) {
            iconView?.setImageResource(iconEdResId)
            iconView?.alpha = 0.85f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_85))
        } else {
            iconView?.setImageResource(iconNorResId)
            iconView?.alpha = 0.5f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_50))
        }
        // The count text is set from like_count only at bind time; no branch of the click handler
        // changes it.
        countView?.text = (comment.like_count.countFormat(true))

        clickView?.click {
            iconView?.setImageResource(iconEdResId)
            iconView?.alpha = 0.85f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_85))

            RespectAnimationUtil.playAnimation4Like(iconView, animationSize)

            // This check comes after the visual feedback, so a tap on an already liked comment
            // still animates but sends no request.
            if (comment.liked) return@click

            // TV comments go through the attitudes presenter with the comment id. All other
            // comments use the generic like request with type "comment".
            if (comment.isTv) {
                GrowingIOTrackHelper.ivideoCommentLike(tvFeed, comment)

                IVideosPostAttitudesPresenter().postAttitudes(
                        "d",
                        comment.id, 1,
                        {
                            // Success posts CommentLike carrying only the comment id; the comment
                            // object itself is not modified here.
                            EventBus.getDefault().post(EventModel(EventCode.CommentLike, comment.id))
                        }, {
                    // rollback
                    iconView?.setImageResource(iconNorResId)
                    iconView?.alpha = 0.5f
                    countView?.setTextColor(ResourceUtils.getColor(R.color.white_50))
                    // Only ApiException failures show a toast; any other error only restores the
                    // unliked look.
                    if (it is ApiException) {
                        ToastUtil.errorToast(it.message, it.resultCode)
                    }
                })

            } else {
                // A comment that is neither a feed nor a notice comment gets no tracking call but
                // is still liked.
                if (comment.isFeed) {
                    GrowingIOTrackHelper.commentLike(feed, comment)
                } else if (comment.isNotice) {
                    GrowingIOTrackHelper.yuliao_announce_comment_like(clubNotice, comment)
                }

                LikePresenter().like(LikeParams().apply {
                    type_id = comment.id
                    type = "comment"
                }, {
                    // The result is compared with true, so a false or null result posts no event.
                    if (it == true) {
                        EventBus.getDefault().post(EventModel(EventCode.CommentLike, comment.id))
                    }
                }, {
                    // rollback
                    iconView?.setImageResource(iconNorResId)
                    iconView?.alpha = 0.5f
                    countView?.setTextColor(ResourceUtils.getColor(R.color.white_50))
                    if (it is ApiException) {
                        ToastUtil.errorToast(it.message, it.resultCode)
                    }
                })
            }
        }
    }

    /**
     * isJumpToList only matters when the feed is already liked. The callback runs right after the
     * request is started, without waiting for its result, and the early return skips it for feeds
     * that are already liked.
     */
    fun bindFeed(
            feed: Feed,
            clickView: View? = null,
            isJumpToList: Boolean = false,
            iconView: ImageView? = null,
            iconNorResId: Int = R.drawable.icon_feed_like_nor,
            iconEdResId: Int = R.drawable.icon_feed_like_ed,
            animationSize: Array<Int> = arrayOf(ScreenUtils.dpToPx(70.5f), ScreenUtils.dpToPx(12)),
            countView: TextView? = null,
            callback: () -> Unit = {}
    ) {
        if (feed.visitor.isLiked) {
            iconView?.setImageResource(iconEdResId)
            iconView?.alpha = 0.85f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_85))
        } else {
            iconView?.setImageResource(iconNorResId)
            iconView?.alpha = 0.5f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_50))
        }

        countView?.text = (feed.like_count.countFormat(true))

        clickView?.click {
            iconView?.setImageResource(iconEdResId)
            iconView?.alpha = 0.85f
            countView?.setTextColor(ResourceUtils.getColor(R.color.white_85))

            RespectAnimationUtil.playAnimation4Like(iconView, animationSize)

            // A feed that is already liked sends no request, and the tap can only open
            // the list of likers when isJumpToList is set.
            if (feed.visitor.isLiked) {

                if (isJumpToList) {
                    FeedLikePassportListWidgetActivity.newInstance(
                            it.context,
                            FeedLikePassportListWidgetActivity.Params().apply {
                                this.feed = feed
                            })
                }
                return@click
            }

            // Both trackers record the like before the request is sent, so a like that later fails
            // is still tracked.
            TrackingHelper.feedLike(feed)
            GrowingIOTrackHelper.feedLike(feed)

            LikePresenter().like(LikeParams().apply {
                type_id = feed.id
                type = "feed"
            }, {
                // Both branches add one and treat a null count as 0, so null becomes 1 and 12
                // becomes 13. Only the model changes here; countView is not refreshed.
                if (feed.visitor.isDisliked) {
                    feed.like_count = (feed.like_count ?: 0) + 1
                } else {
                    feed.like_count = (feed.like_count ?: 0) + 1
                }
                // interact is set to 1 before AllLike is posted, so the event carries the updated
                // feed object itself.
                feed.visitor.interact = 1

                EventBus.getDefault().post(EventModel(EventCode.AllLike, feed.id, feed))
            }, {
                // rollback
                iconView?.setImageResource(iconNorResId)
                iconView?.alpha = 0.5f
                countView?.setTextColor(ResourceUtils.getColor(R.color.white_50))
                if (it is ApiException) {
                    ToastUtil.errorToast(it.message, it.resultCode)
                }
            })

            callback.invoke()
        }
    }
}
