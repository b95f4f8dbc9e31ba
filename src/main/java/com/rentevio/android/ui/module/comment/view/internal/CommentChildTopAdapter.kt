/*
 * Renders comments in a vlayout list from one inflated layout: avatar with identity badge,
 * nickname with an optional author badge, time, like state, and content with clickable mentions.
 * The shared params supplies the origin passed to user pages, the author and owner checks, and the
 * feed, tv feed or club notice that likes and replies are bound to. Tapping the comment area opens
 * CreateCommentActivity to reply to that comment. Long-pressing builds a menu of report and delete
 * actions, and the delete is handed to an externally set DataProvider. Deleted comments show
 * placeholder text and get neither a reply screen nor a menu.
 */
package com.rentevio.android.ui.module.comment.view.internal

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.view.CommentChildListView
import com.rentevio.android.ui.module.inform.activity.InformActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.ui.activity.RouterActivity

class CommentChildTopAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<Comment>(layoutHelper) {

    /**
     * Read each time a row binds and again inside the click handlers, so replacing it also changes
     * what later taps on already bound rows use.
     */
    var params = CommentChildListView.Params()
    /**
     * Receives delete requests from the long-press menu; when it is null the delete item still
     * appears but does nothing.
     */
    var dataProvider: DataProvider? = null

    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<Comment>(view) {
        override fun initViewData(position: Int, comment: Comment) {
            // The avatar container owns the user-page navigation; the nickname reuses it through
            // performClick.
            itemView.findViewById<FrameLayout>(R.id.layout_avatar)?.let {
                it.click {
                    UserActivity.newInstance(it.context, UserActivity.Params().apply {
                        userProfile = comment.user
                        from = params.from
                    })
                }
            }
            //头像
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                    start = comment.user.info.startColorStr,
                    end = comment.user.info.endColorStr,
                    url = comment.user.info.avatarBePng,
                    border = 2f
            )
            val identityIcon = comment.user.identity.icon
            // Rows are recycled, so the badge visibility is set on both branches; otherwise a
            // badge from an earlier comment could stay on this row.
            if (identityIcon.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.let {
                    it.visibility = View.GONE
                }
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.let {
                    it.visibility = View.VISIBLE
                }
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                        .load(identityIcon)
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
            }
            // Appends a marker when the commenter is the feed author, and the marker is then
            // covered by an image span. Example: nickname "Ann" gives "Ann@author@", idx 3, span
            // from 3 to 11, which is eight characters, the marker's length.
            val text = "${comment.user.info.nickname}${if (params.isAuthorFeed(comment.user.uid)) "@author@" else ""}"
            val ss = SpannableString(text)
            var idx = text.indexOf("@author@")
            if (idx > -1) {
                val d = ResourceUtils.getDrawable(R.drawable.icon_comment_author)
                // An image span draws with the drawable's bounds, so they are set before wrapping
                // it.
                d.setBounds(0, 0, ScreenUtils.dpToPx(22.75f), ScreenUtils.dpToPx(14f))
                val imageSpan = CenterAlignImageSpan(d)
                ss.setSpan(imageSpan, idx, idx + 8, 1)
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.setText(ss, TextView.BufferType.SPANNABLE)
            // Tapping the nickname acts as a tap on the avatar, so both reach the same user page.
            itemView.findViewById<TextView>(R.id.tv_nickname)?.click {
                itemView.findViewById<FrameLayout>(R.id.layout_avatar)?.performClick()
            }
            itemView.findViewById<TextView>(R.id.tv_create_time)?.text = TimeUtils.toFeedTime(comment.create_time)

            // Missing sources become empty instances so bindComment always receives non-null
            // objects.
            val feed = params.feed ?: Feed()
            val islandtvFeed = params.tvFeed ?: IslandTvFeedModel()
            val clubNotice = params.clubNotice ?: ClubNotice()
            LikeUtil.bindComment(comment, feed, islandtvFeed, clubNotice,
                    itemView.findViewById(R.id.layout_like),
                    itemView.findViewById(R.id.iv_like_icon),
                    countView = itemView.findViewById(R.id.tv_like_count))
            //评论内容
            itemView.findViewById<TextView>(R.id.tv_content)?.let {
                // A deleted comment shows fixed placeholder text in a dimmer color instead of its
                // content.
                if (comment.isStatusDeleted) {
                    it.text = "回应被删除了"
                    it.setTextColor(ResourceUtils.getColor(R.color.white_50))
                } else {
                    val text = comment.content.text
                    val ss = SpannableString(text)
                    // Each mention's start and end index into content.text; tapping the span opens
                    // that user's page.
                    comment.at_users.forEach { atUser ->
                        val span = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                RouterActivity.toUser(it.context, atUser.uid, "")
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }
                        // setSpan throws when a range falls outside the text; that mention is then
                        // skipped and the remaining mentions still get their spans.
                        try {
                            ss.setSpan(span, atUser.start, atUser.end,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    it.setText(ss, TextView.BufferType.SPANNABLE)
                    // Clickable spans only receive taps when the TextView has a link movement
                    // method.
                    it.movementMethod = CustomLinkMovementMethod.getInstance(itemView.findViewById<LinearLayout>(R.id.layout_comment))
                    // The color is set again on this branch because a recycled row may still carry
                    // the deleted color.
                    it.setTextColor(ResourceUtils.getColor(R.color.white_70))
                }
            }
            //回复
            itemView.findViewById<LinearLayout>(R.id.layout_comment)?.click {
                // Deleted comments cannot be replied to; the tap is ignored.
                if (comment.isStatusDeleted) {
                    return@click
                }
                CreateCommentActivity.newInstance(context, CreateCommentActivity.Params().apply {
                    this.feed = this@CommentChildTopAdapter.params.feed
                    content = ""
                    hint = "回应${comment.user.info.nickname.ellipsizeEnd(20)}:"
                    groupsId = comment.id
                    parentId = comment.id
                    this.islandtvFeed = this@CommentChildTopAdapter.params.tvFeed
                    // Read when the tap happens, not when the row binds.
                    videoProgress = MemoryStaticObject.videoNowTime
                    this.clubNotice = this@CommentChildTopAdapter.params.clubNotice
                })
            }
            itemView.findViewById<LinearLayout>(R.id.layout_comment)?.longClick {
                val bottomItems = arrayListOf<MenuDialog.BottomMenuItem>()
                if (!comment.isStatusDeleted) {
                    // Reporting is offered only for other users' comments that belong to a feed or
                    // a notice.
                    if (!comment.user.isMyself && (comment.isFeed || comment.isNotice)) {
                        bottomItems.add(MenuDialog.BottomMenuItem("举报", {
                            InformActivity.newInstance(it.context, InformActivity.Params().apply {
                                type = 3
                                this.comment = comment
                            })
                        }))
                    }
                    // Deleting is offered both to the feed's owner and to the commenter.
                    if (params.isMyselfFeed() || comment.user.isMyself) {
                        bottomItems.add(MenuDialog.BottomMenuItem("删除", {
                            dataProvider?.deleteComment(comment)
                        }))
                    }
                }
                // The list stays empty for a deleted comment or when no rule matched, and no
                // dialog appears then.
                if (bottomItems.isNotEmpty()) {
                    MenuDialog(context).run {
                        show()
                        setData(bottomItems)
                    }
                }
                // Returns true in every case, including when no menu is shown.
                return@longClick true
            }

        }
    }

    /**
     * Every position gets this single type, so all rows share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<Comment> {
        // Inflated with attachToRoot false because the RecyclerView adds the view to its parent
        // itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_comment_child_top, parent, false)
        return ViewHolder(view)
    }

    companion object {
        const val VIEW_TYPE : Int = R.id.view_comment_child_top
    }
    /**
     * Callback for an action the adapter cannot carry out itself; only deletion is defined.
     */
    abstract class DataProvider {
        abstract fun deleteComment(comment: Comment)
    }
}
