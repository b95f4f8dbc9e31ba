/*
 * Binds one reply comment into an inflated layout: author avatar and verification badge, a styled
 * nickname line, the creation time, the like control and the content text with tappable user
 * mentions. The nickname line is first assembled as plain text with the placeholder tokens
 * "@author@" and "@replyTo@". Their positions are then located so that colour, bold and image
 * spans can be laid over them, with the tokens drawn as icons. A tap opens the reply composer
 * aimed at this comment. A long press offers report and delete, and delete is passed to the host
 * through DataProvider.
 */
package com.rentevio.android.ui.module.comment.view.internal

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rentevio.android.MemoryStaticObject
import com.rentevio.android.R
import com.rentevio.android.data.model.IslandTvFeedModel
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Comment
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.dialog.MenuDialog
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.longClick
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

class CommentChildView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    private var comment: Comment? = null
    /**
     * Receives delete requests from the long-press menu; if it is null, choosing delete does
     * nothing.
     */
    var dataProvider: DataProvider? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_comment_child, this, true)
    }

    /**
     * Every call replaces the text, spans and click handlers, so a recycled view holds no handlers
     * from an earlier comment; position is not read here.
     */
    fun initViewData(position: Int, comment: Comment, params: CommentChildListView.Params) {
        this.comment = comment
        // The avatar frame opens the author's profile and passes params.from through to that
        // screen.
        findViewById<FrameLayout>(R.id.layout_avatar)?.click {
            UserActivity.newInstance(it.context, UserActivity.Params().also { p ->
                p.userProfile = comment.user
                p.from = params.from
            })
        }
        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
            comment.user.info.startColorStr,
            comment.user.info.endColorStr,
            comment.user.info.avatarBePng,
            2f
        )
        val vicon = comment.user.identity.icon
        // The verification badge is hidden when the icon URL is null or empty, otherwise it is
        // loaded with Glide.
        findViewById<ImageView>(R.id.view_avatar_v_flag)?.let {
            if (vicon.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE

                Glide.with(it)
                    .load(vicon)
                    .centerCrop()
                    .into(it)
            }
        }

        val origNickname = comment.user.info.nickname
        // The reply target is named only when this comment's parent differs from the top-level
        // comment in params, i.e. it answers another reply; orEmpty turns a null nickname into "".
        var origReplyTo = if (comment.parent_id != params.comment?.id) comment.reply_user.info.nickname else ""
        origReplyTo = origReplyTo.orEmpty()

        // Builds e.g. "Ann@author@@replyTo@Bob@author@"; each token is later covered by an image
        // span of exactly its length.
        val stringBuilder = StringBuilder(origNickname)

        if (params.isAuthorFeed(comment.user.uid)) {
            stringBuilder.append("@author@")
        }

        if (origReplyTo.isNotEmpty()) {
            stringBuilder.append("@replyTo@")
            stringBuilder.append(origReplyTo)

            if (params.isAuthorFeed(comment.reply_user.uid)) {
                stringBuilder.append("@author@")
            }
        }

        val curString = stringBuilder.toString()
        stringBuilder.setLength(0)

        // The reply name is searched only after the nickname ends, so identical names land on
        // separate spans: "Ann@replyTo@Ann" gives nickname 0 and reply 12.
        val nicknameStartIndex = if (origNickname.isEmpty()) -1 else curString.indexOf(origNickname, 0)
        val replyToStartIndex = if (origReplyTo.isEmpty()) -1 else curString.indexOf(origReplyTo, if (nicknameStartIndex > -1) nicknameStartIndex + origNickname.length else 0)
        val authorStartIndexList = ArrayList<Int>()
        // -1 marks the first search
        var checkAuthorStartIndex = -1
        // Collects every "@author@" start, stepping past each hit by the token's 8 characters; for
        // "Ann@author@@replyTo@Bob@author@" this yields [3, 23].
        while (true) {
            checkAuthorStartIndex = if (checkAuthorStartIndex == -1) {
                curString.indexOf("@author@", 0)
            } else {
                curString.indexOf("@author@", checkAuthorStartIndex + 8)
            }
            if (checkAuthorStartIndex != -1) {
                authorStartIndexList.add(checkAuthorStartIndex)
            } else {
                break
            }
        }
        // In the same example replyToPos is 11, and the 9-character token ends right where "Bob"
        // begins at 20.
        val replyToPos = curString.indexOf("@replyTo@", 0)

        val spannable = SpannableString(curString)
        // Nickname gets the 50% white colour and bold; skipped when the nickname is empty, since
        // indexOf gave -1.
        if (nicknameStartIndex > -1)
        spannable.setSpan(
            ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
            nicknameStartIndex,
            origNickname.length + nicknameStartIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        if (nicknameStartIndex > -1)
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            nicknameStartIndex,
            origNickname.length + nicknameStartIndex,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        if (replyToStartIndex > -1) {
            spannable.setSpan(
                ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
                replyToStartIndex,
                origReplyTo.length + replyToStartIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                replyToStartIndex,
                origReplyTo.length + replyToStartIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // A fresh drawable is fetched per badge so each span owns its own bounds, fixed at 22.75
        // by 14 dp.
        authorStartIndexList.forEach { startIndex ->
            val drawable = ResourceUtils.getDrawable(R.drawable.icon_comment_author)
            drawable.setBounds(
                0,
                0,
                ScreenUtils.dpToPx(22.75f),
                ScreenUtils.dpToPx(14f)
            )
            val span = CenterAlignImageSpan(drawable)
            spannable.setSpan(
                span,
                startIndex,
                startIndex + 8,
                1
            )
        }
        // Reply arrow keeps its minimum intrinsic size and replaces the 9 characters of
        // "@replyTo@".
        if (replyToPos > -1) {
            val drawable = ResourceUtils.getDrawable(R.drawable.icon_comment_reply_to)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            )
            val span = CenterAlignImageSpan(drawable)
            spannable.setSpan(
                span,
                replyToPos,
                replyToPos + 9,
                1
            )
        }
        findViewById<TextView>(R.id.tv_nickname)?.setText(spannable, TextView.BufferType.SPANNABLE)

        findViewById<TextView>(R.id.tv_create_time)?.text = TimeUtils.toFeedTime(comment.create_time)

        // Missing feed, TV feed or notice fall back to default-constructed objects, so
        // LikeUtil.bindComment always receives non-null arguments whichever parent type the
        // comment belongs to.
        val feed = params.feed ?: Feed()
        val tvFeed = params.tvFeed ?: IslandTvFeedModel()
        val clubNotice = params.clubNotice ?: ClubNotice()
        LikeUtil.bindComment(
            comment,
            feed,
            tvFeed,
            clubNotice,
            findViewById(R.id.layout_like),
            findViewById(R.id.iv_like_icon),
            countView = findViewById(R.id.tv_like_count))
        findViewById<TextView>(R.id.tv_content)?.let {
            val text = comment.content.text
            val styledText = SpannableString(text)
            // Each mentioned user becomes a clickable span over its start/end range, drawn in the
            // accent colour without underline and routing to that user's page.
            comment.at_users.forEach { user ->
                val span: ClickableSpan = object: ClickableSpan() {
                    override fun onClick(p0: View) {
                        RouterActivity.toUser(it.context, user.uid, "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                        ds.isUnderlineText = false // 去掉下划线
                    }
                }
                // A range outside the text makes setSpan throw; catching it drops only that
                // mention, and the remaining mentions and the text are still applied.
                try {
                    styledText.setSpan(span, user.start, user.end, 0x12)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            it.setText(styledText, TextView.BufferType.SPANNABLE)
            // A link movement method is required for ClickableSpan taps to reach onClick.
            it.movementMethod = CustomLinkMovementMethod.getInstance(this)
        }
        // Tapping a deleted comment does nothing; otherwise the composer opens with an empty body.
        this.click {
            if (comment.isStatusDeleted) {
                return@click
            }

            // groupsId is the top-level comment (or "" if none) and parentId this reply; the hint
            // uses the nickname cut to 20 characters, and the current video time is passed along.
            CreateCommentActivity.newInstance(context, CreateCommentActivity.Params().also {
                it.feed = params.feed
                it.content = ""
                it.hint = "回应${comment.user.info.nickname.ellipsizeEnd(20)}:"
                it.groupsId = params.comment?.id ?: ""
                it.parentId = comment.id
                it.islandtvFeed = params.tvFeed
                it.videoProgress = MemoryStaticObject.videoNowTime
                it.clubNotice = params.clubNotice
            })
        }
        this.longClick {
            val menus = ArrayList<MenuDialog.BottomMenuItem>()
            // Deleted comments get no menu items. Report appears only for other users' comments on
            // feeds or notices; delete appears for the feed owner or the comment's author.
            if (!comment.isStatusDeleted) {
                if (!comment.user.isMyself && (comment.isFeed || comment.isNotice)) {
                    menus.add(MenuDialog.BottomMenuItem("举报", {
                        InformActivity.newInstance(it.context, InformActivity.Params().also {
                            it.type = 3
                            it.comment = comment
                        })
                    }))
                }
                if (params.isMyselfFeed() || comment.user.isMyself) {
                    menus.add(MenuDialog.BottomMenuItem("删除", { dataProvider?.deleteComment(comment) }))
                }
            }
            // An empty menu shows no dialog, and returning true consumes the long press either
            // way.
            if (menus.isNotEmpty()) {
                MenuDialog(context).apply {
                    show()
                    setData(menus)
                }
            }
            true
        }
    }

    /**
     * Implemented by the host list, which performs the deletion.
     */
    abstract class DataProvider {
        abstract fun deleteComment(comment: Comment)
    }
}
