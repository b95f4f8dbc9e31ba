/*
 * Binds one Comment into the inflated layout: the avatar with an identity badge, a nickname with
 * an author badge, the time, the like state, a body with tappable @-mentions, a preview of up to
 * two replies, and tap and long-press actions. initViewData is the only entry point. It rewrites
 * every view on each call, so the same instance can be bound again. The badges work by putting
 * placeholder tokens into a string, finding them with indexOf, and covering each token with an
 * image span so the token text itself is never seen. Navigation goes through activity newInstance
 * helpers, and deletion is handed to the DataProvider that the host supplies.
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
import android.widget.LinearLayout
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
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.ellipsizeEnd
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.comment.activity.CreateCommentActivity
import com.rentevio.android.ui.module.comment.activity.FeedCommentChildListActivity
import com.rentevio.android.ui.module.comment.view.CommentListView
import com.rentevio.android.ui.module.inform.activity.InformActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.utils.LikeUtil
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.TimeUtils

/**
 * Inflates view_comment_multistage into itself when constructed, so every findViewById call below
 * looks up children of that layout.
 */
class CommentMultistageView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
        /**
         * Callback the host implements. This view never removes a comment itself; it only reports
         * the comment the user picked from the long-press menu.
         */
        abstract class DataProvider {
            abstract fun deleteComment(comment: Comment)
        }
        /**
         * Holds the comment from the latest initViewData call. The listeners below capture the
         * method parameter, not this field.
         */
        private var comment: Comment? = null
    /**
     * Set by the owner. The delete menu item is its only user, and the item does nothing while
     * this is null.
     */
    var dataProvider: DataProvider? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.view_comment_multistage, this, true)
        }

        /**
         * Every listener and span is rebuilt here for the given comment. Params supplies the
         * author check, the feed, TV feed and notice context, and the source passed on to the user
         * page; position is not read.
         */
        fun initViewData(position: Int, comment: Comment, params: CommentListView.Params) {
            this.comment = comment

            // The avatar container owns the user-page click. The nickname click below forwards to
            // it, so both open the same page with params.from.
            findViewById<FrameLayout>(R.id.layout_avatar)?.click {
                val action = UserActivity.Params()
                action.userProfile = comment.user
                action.from = params.from
                UserActivity.newInstance(it.context, action)
            }
            findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                comment.user.info.startColorStr,
                comment.user.info.endColorStr,
                comment.user.info.avatarBePng,
                2f
            )
            val icon = comment.user.identity.icon
            // A null or empty identity icon hides the badge ImageView. Any other value is loaded
            // with Glide, so a rebind always sets the badge to visible or gone.
            if (icon.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
                Glide.with(findViewById<ImageView>(R.id.view_avatar_v_flag)).load(icon)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.view_avatar_v_flag))
            }
            // The marker is appended only when the commenter is the content author. For nickname
            // "Ann" this gives "Ann@author@", and the marker is found at index 3.
            val str = comment.user.info.nickname + (if (params.isAuthor(comment.user.uid)) "@author@" else "")

            val ss = SpannableString(str)
            val index = str.indexOf("@author@")
            if (index > -1) {
                val drawable = ResourceUtils.getDrawable(R.drawable.icon_comment_author)
                // The author badge is drawn at a fixed 22.75 × 14 dp, whatever the drawable's own
                // size.
                drawable.setBounds(0, 0, ScreenUtils.dpToPx(22.75f), ScreenUtils.dpToPx(14f))
                val imageSpan = CenterAlignImageSpan(drawable)
                // The image span covers all eight marker characters, so the badge is drawn in
                // their place.
                ss.setSpan(imageSpan, index, index + "@author@".length, 1)
            }

            findViewById<TextView>(R.id.tv_nickname)?.setText(ss, TextView.BufferType.SPANNABLE)
            findViewById<TextView>(R.id.tv_nickname)?.click {
                // Uses performClick so the nickname reuses the avatar's handler instead of
                // repeating the navigation code.
                findViewById<FrameLayout>(R.id.layout_avatar)?.performClick()
            }
            findViewById<TextView>(R.id.tv_create_time)?.text = TimeUtils.toFeedTime(comment.create_time)

            // Missing context objects are replaced with freshly built defaults, so
            // LikeUtil.bindComment always gets non-null feed, TV feed and notice values.
            val feed = params.feed ?: Feed()
            val tvFeed = params.tvFeed ?: IslandTvFeedModel()
            val notice = params.clubNotice ?: ClubNotice()
            LikeUtil.bindComment(
                comment,
                feed,
                tvFeed,
                notice,
                findViewById(R.id.layout_like),
                findViewById(R.id.iv_like_icon),
                countView = findViewById(R.id.tv_like_count)
            )
            findViewById<TextView>(R.id.tv_content)?.apply {
                // A deleted comment shows a fixed placeholder text in the dimmer white_50 color.
                // No mention spans or movement method are set up for it.
                if (comment.isStatusDeleted) {
                    text = "回应被删除了"
                    setTextColor(ResourceUtils.getColor(R.color.white_50))
                } else {
                    val contentText = comment.content.text
                    val spannableString = SpannableString(contentText)
                    // Each at_users entry gives a start and end offset into the raw content text.
                    // An offset that is out of range makes setSpan throw; the error is logged and
                    // only that mention is skipped.
                    comment.at_users.forEach {
                        try {
                            val atClick = object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // Tapping a mention opens that user's page through
                                    // RouterActivity, using the uid captured from this entry.
                                    RouterActivity.toUser(context, it.uid, "")
                                }
                                override fun updateDrawState(ds: TextPaint) {
                                    // Mentions are drawn in the _1FFF91_70 color with no
                                    // underline, which replaces the default link look.
                                    ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                    ds.isUnderlineText = false
                                }
                            }
                            spannableString.setSpan(atClick, it.start, it.end, 18)
                        } catch (error: Throwable) {
                            error.printStackTrace()
                        }
                    }
                    setText(spannableString, TextView.BufferType.SPANNABLE)
                    // A link movement method is needed for the ClickableSpans to get taps. It is
                    // given this view, unlike the reply rows below, which pass the reply
                    // container.
                    movementMethod = CustomLinkMovementMethod.getInstance(this@CommentMultistageView)
                    setTextColor(ResourceUtils.getColor(R.color.white_70))
                }
            }

            findViewById<LinearLayout>(R.id.layout_child_comment)?.radius(2)

            val datas = comment.datas
            // Both reply rows are hidden before anything is decided, so rows from an earlier bind
            // do not stay visible when this comment has fewer replies.
            findViewById<LinearLayout>(R.id.layout_child_comment)?.visibility = if (datas.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_child_comment_1)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_child_comment_2)?.visibility = View.GONE
            if (!datas.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_child_comment_1)?.visibility = View.VISIBLE
                // The first preview reply. The second, handled further down, is built with the
                // same steps.
                val data = datas[0]

                val replyNickname = data.user.info.nickname
                // A reply whose parent is this comment answers it directly and gets no reply-to
                // part. Otherwise the nickname of the user it answers is shown after a reply-to
                // icon.
                val targetNickname = if (data.parent_id != comment.id) data.reply_user.info.nickname else ""

                // The prefix is built as nickname, an optional author marker, then optionally the
                // reply-to marker, the target nickname and its own author marker, and finally a
                // colon. For example, "Ann" (author) replying to "Bo" gives
                // "Ann@author@@replyTo@Bo:", which is 23 characters.
                val str = StringBuilder(replyNickname)
                if (params.isAuthor(data.user.uid)) {
                    str.append("@author@")
                }
                if(!targetNickname.isNullOrEmpty()) {
                    str.append("@replyTo@")
                    str.append(targetNickname)
                    if (params.isAuthor(data.reply_user.uid)) {
                        str.append("@author@")
                    }
                }
                str.append(":")
                val replyStr = str.toString()
                str.clear()
                // The reply text is appended after the prefix, so every offset into the reply text
                // must be shifted by replyStr.length.
                val content = replyStr + data.content.text

                //获取标记作者标签
                var authoIndex = if(replyNickname.isNullOrEmpty()) -1 else content.indexOf(replyNickname)
                // The search for the target nickname starts after the replier's nickname. If the
                // replier were "Bob" and the target "Bo", a search from 0 would match inside "Bob"
                // at index 0 instead of finding the real target.
                var replyTagIndex = if(targetNickname.isNullOrEmpty()) -1 else content.indexOf(targetNickname, if(authoIndex > -1) authoIndex + replyNickname!!.length else 0)
                var indexs = ArrayList<Int>()
                var index = 0

                // Collects every "@author@" position in order, each search starting past the one
                // before. In the "Ann" example this gives [3]. Any marker text inside the reply
                // body is collected too.
                do {
                    try {
                        // An empty list means "first pass" here, so a marker found at position 0
                        // is handled like any other and the next search starts past it.
                        index = if(indexs.isEmpty()) {
                            content.indexOf("@author@")
                        } else {
                            content.indexOf("@author@", index + "@author@".length)
                        }
                        if (index != -1) {
                            indexs.add(index)
                        }
                    } catch (err: Throwable) {
                        err.printStackTrace()
                        break
                    }
                } while (index != -1)

                //获取标记回复标签
                var replyToIndex = content.indexOf("@replyTo@")

                // Spans are laid over the fixed string. The nickname styling, the marker images
                // and the mention links each cover separate ranges of the same content.
                val ss = SpannableString(content)
                //变色
                if (authoIndex > -1) {
                    // The replier's nickname is dimmed to white_50 and made bold over exactly its
                    // own length. In the example this covers 0 to 3.
                    ss.setSpan(
                        ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
                        authoIndex,
                        authoIndex + replyNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        authoIndex,
                        authoIndex + replyNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                if (replyTagIndex > -1) {
                    // The target nickname gets the same dim bold style. In the example it covers
                    // 20 to 22, just before the colon.
                    ss.setSpan(
                        ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
                        replyTagIndex,
                        replyTagIndex + targetNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        replyTagIndex,
                        replyTagIndex + targetNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                //图标
                indexs.forEach {
                    // Each author marker gets a new drawable and span, since one span object can
                    // be attached only once.
                    val drawable = ResourceUtils.getDrawable(R.drawable.icon_comment_author)
                    drawable.setBounds(0, 0, ScreenUtils.dpToPx(22.75f), ScreenUtils.dpToPx(14f))
                    val imageSpan = CenterAlignImageSpan(drawable)
                    ss.setSpan(
                        imageSpan,
                        it,
                        it + "@author@".length,
                        1
                    )
                }

                //回复标签
                if (replyToIndex > -1) {
                    val drawable =
                        ResourceUtils.getDrawable(R.drawable.icon_comment_reply_to)
                    // The reply-to icon uses its drawable's minimum width and height, unlike the
                    // fixed-size author badge.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val imageSpan = CenterAlignImageSpan(drawable)
                    // Only the first "@replyTo@" is looked for, because the prefix can hold at
                    // most one.
                    ss.setSpan(
                        imageSpan,
                        replyToIndex,
                        replyToIndex + "@replyTo@".length,
                        1
                    )
                }

                data.at_users.forEach {
                    try {
                        val atClick = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                RouterActivity.toUser(context, it.uid, "")
                            }
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }
                        // Mention offsets are shifted past the prefix. In the example, a mention
                        // at 0 to 3 of the reply text becomes 23 to 26. The try/catch drops only a
                        // mention whose shifted range falls outside the string.
                        ss.setSpan(atClick, replyStr.length + it.start, replyStr.length + it.end, 18)
                    } catch (error: Throwable) {
                        error.printStackTrace()
                    }
                }
                findViewById<TextView>(R.id.tv_child_comment_1)?.setText(ss, TextView.BufferType.SPANNABLE)
                // The movement method gets the reply container, not this view.
                findViewById<TextView>(R.id.tv_child_comment_1)?.movementMethod = CustomLinkMovementMethod.getInstance(findViewById(R.id.layout_child_comment))
            }
            // Builds the second preview reply with the same steps as the first. Its marker search
            // has no try/catch.
            if (datas.size > 1) {
                findViewById<TextView>(R.id.tv_child_comment_2)?.visibility = View.VISIBLE
                val data = datas[1]
                val replyNickname = data.user.info.nickname
                // As for the first reply, the target is left empty when the reply answers this
                // comment directly.
                val targetNickname = if (data.parent_id != comment.id) data.reply_user.info.nickname else ""
                val str = StringBuilder(replyNickname)
                if (params.isAuthor(data.user.uid)) {
                    str.append("@author@")
                }
                if(!targetNickname.isNullOrEmpty()) {
                    str.append("@replyTo@")
                    str.append(targetNickname)
                    if (params.isAuthor(data.reply_user.uid)) {
                        str.append("@author@")
                    }
                }
                str.append(":")

                val replyStr = str.toString()
                str.clear()
                val content = replyStr + data.content.text
                //获取标记作者标签
                var authoIndex = if(replyNickname.isNullOrEmpty()) -1 else content.indexOf(replyNickname)
                // Starting the search after the replier's nickname again keeps the target from
                // matching inside the replier's own name.
                var replyTagIndex = if(targetNickname.isNullOrEmpty()) -1 else content.indexOf(targetNickname,if(authoIndex > -1) authoIndex + replyNickname!!.length else 0)

                var indexs = ArrayList<Int>()
                var index = 0
                // Same position collection as for the first reply. Each search starts right after
                // the previous marker's eight characters.
                do {
                    index = if(indexs.isEmpty()) {
                        content.indexOf("@author@")
                    } else {
                        content.indexOf("@author@", index + "@author@".length)
                    }
                    if (index != -1) {
                        indexs.add(index)
                    }
                } while (index != -1)

                //获取标记回复标签
                var replyToIndex = content.indexOf("@replyTo@")

                val ss = SpannableString(content)
                //变色
                if (authoIndex > -1) {
                    ss.setSpan(
                        ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
                        authoIndex,
                        authoIndex + replyNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        authoIndex,
                        authoIndex + replyNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                if (replyTagIndex > -1) {
                    ss.setSpan(
                        ForegroundColorSpan(ResourceUtils.getColor(R.color.white_50)),
                        replyTagIndex,
                        replyTagIndex + targetNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    ss.setSpan(
                        StyleSpan(Typeface.BOLD),
                        replyTagIndex,
                        replyTagIndex + targetNickname!!.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                //图标
                indexs.forEach {
                    val drawable = ResourceUtils.getDrawable(R.drawable.icon_comment_author)
                    drawable.setBounds(0, 0, ScreenUtils.dpToPx(22.75f), ScreenUtils.dpToPx(14f))
                    val imageSpan = CenterAlignImageSpan(drawable)
                    ss.setSpan(
                        imageSpan,
                        it,
                        it + "@author@".length,
                        1
                    )
                }

                //回复标签
                if (replyToIndex > -1) {
                    val drawable =
                        ResourceUtils.getDrawable(R.drawable.icon_comment_reply_to)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    val imageSpan = CenterAlignImageSpan(drawable)
                    // The image replaces the nine characters of "@replyTo@" the same way the
                    // author badge replaces its marker.
                    ss.setSpan(
                        imageSpan,
                        replyToIndex,
                        replyToIndex + "@replyTo@".length,
                        1
                    )
                }

                data.at_users.forEach {
                    try {
                        val atClick = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                RouterActivity.toUser(context, it.uid, "")
                            }
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }
                        // Offsets are again shifted by this reply's own prefix length, which may
                        // differ from the first reply's.
                        ss.setSpan(atClick, replyStr.length + it.start, replyStr.length + it.end, 18)
                    } catch (error: Throwable) {
                        error.printStackTrace()
                    }
                }
                findViewById<TextView>(R.id.tv_child_comment_2)?.setText(ss, TextView.BufferType.SPANNABLE)
                findViewById<TextView>(R.id.tv_child_comment_2)?.movementMethod = CustomLinkMovementMethod.getInstance(findViewById(R.id.layout_child_comment))
            }
            val group_comment_count = comment.group_comment_count
            // Only two replies are previewed, so the "more" row is shown only when the group count
            // is above 2. The count label is still updated either way.
            findViewById<LinearLayout>(R.id.layout_child_comment_more)?.visibility = if (group_comment_count > 2) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_child_comment_count)?.text = "共${group_comment_count.countFormat()}条回复"
            // Tapping the reply container opens the full reply list. It passes the comment and the
            // same feed, TV feed, notice and height context.
            findViewById<LinearLayout>(R.id.layout_child_comment)?.click {
                val action = FeedCommentChildListActivity.Params()
                action.comment = comment
                action.feed = params.feed
                action.tvFeed = params.tvFeed
                action.clubNotice = params.clubNotice
                action.widgetHeight = params.widgetHeight
                FeedCommentChildListActivity.newInstance(context, action)
            }
            // The reply container takes long presses and reports them handled without doing
            // anything.
            findViewById<LinearLayout>(R.id.layout_child_comment)?.longClick {
                true
            }
            // Tapping the comment opens the reply composer. Both groupsId and parentId are this
            // comment's id, and the current video time is passed along. Deleted comments ignore
            // the tap.
            click {
                if (comment.isStatusDeleted) return@click
                val action = CreateCommentActivity.Params()
                action.feed = params.feed
                action.content = ""
                // The hint includes the commenter's nickname shortened with ellipsizeEnd(20).
                action.hint = "回应" + comment.user.info.nickname.ellipsizeEnd(20) + ":"
                action.groupsId = comment.id
                action.parentId = comment.id
                action.islandtvFeed = params.tvFeed
                action.videoProgress = MemoryStaticObject.videoNowTime
                action.clubNotice = params.clubNotice
                CreateCommentActivity.newInstance(context, action)
            }
            // The long-press menu is built from scratch on each press. A deleted comment gives no
            // items, so no dialog opens.
            longClick {
                val items = ArrayList<MenuDialog.BottomMenuItem>()
                if (!comment.isStatusDeleted) {
                    // Report is offered only for someone else's comment, and only when that
                    // comment belongs to a feed or a notice. It opens InformActivity with type 3.
                    if (!comment.user.isMyself && (comment.isFeed||comment.isNotice)) {
                        items.add(
                            MenuDialog.BottomMenuItem(
                                "举报",
                                {
                                    val action = InformActivity.Params()
                                    action.type = 3
                                    action.comment = comment
                                    InformActivity.newInstance(it.context, action)
                                }
                            )
                        )
                    }
                    // Delete is offered to the owner of the feed or of the comment. Both
                    // conditions can hold at once, and the item is added only once either way.
                    if (params.isMyselfFeed() || comment.user.isMyself) {
                        items.add(
                            MenuDialog.BottomMenuItem(
                                "删除",
                                {
                                    dataProvider?.deleteComment(comment)
                                }
                            )
                        )
                    }
                }

                // The dialog is shown before its items are set. The true result reports the long
                // press as handled.
                if (items.isNotEmpty()) {
                    val dialog = MenuDialog(context)
                    dialog.show()
                    dialog.setData(items)
                }
                true
            }
        }
    }
