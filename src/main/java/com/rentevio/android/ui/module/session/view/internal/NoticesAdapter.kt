/*
 * Binds notification rows for a vlayout-based list: each row can show a date header, up to four
 * stacked avatars, styled body text with a trailing time, and an optional quote, image, text block
 * and action button. updateShowTimeItem is meant to run on each new page of notifications, before
 * those rows are bound, so that initViewData can read the isShowTime4List flag it sets. The
 * ViewHolder rebuilds every part of the row on each bind. It sends taps, long presses and button
 * presses to the host through onClickListener.
 */
package com.rentevio.android.ui.module.session.view.internal

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Notification
import com.rentevio.android.nim.utils.DigestUtils
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class NoticesAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<Notification>(layoutHelper) {

    companion object {
        /**
         * JvmField exposes this id to Java callers as a plain static field. getItemViewType
         * returns it for every position, so all rows share one layout and one holder type.
         */
        @JvmField
        val VIEW_TYPE = R.id.view_notice_item
    }

    /**
     * While this is null, taps, long presses and button presses on rows do nothing, because every
     * dispatch below goes through a safe call.
     */
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun userProfile(user: Notification.User)
        /**
         * The callback defaults to a no-op. refreshButton passes one that flips the button to its
         * other state, so a host that runs the callback after handling the scheme toggles the
         * button.
         */
        fun scheme(scheme: String?, callback: () -> Unit = {})
        fun longClick(notification: Notification)
    }

    /**
     * Marks the first notification of each time4List group so that only that row shows the date
     * header. On load-more (isRefresh false), groups already present in data are seeded first, so
     * a group that continues from the previous page gets no second header. On refresh, only the
     * new list is considered. Groups are keyed by the time4List value, and a null key counts as
     * one group. Only rows that start a group are set to true; isShowTime4List is never reset to
     * false here.
     */
    fun updateShowTimeItem(isRefresh: Boolean, notices: ArrayList<Notification>?) {
        // A null page is treated as empty. On refresh nothing is marked, and on load-more only
        // existing data is read.
        val realNotices = notices ?: arrayListOf()
        val exists = mutableSetOf<String?>()
        if (!isRefresh) {
            data.forEach { notification ->
                kotlin.runCatching {
                    notification.time4List.also {
                        if (!exists.contains(it)) {
                            exists.add(it)
                        }
                    }
                }
            }
        }
        realNotices.forEach { notification ->
            kotlin.runCatching {
                notification.time4List.also {
                    if (!exists.contains(it)) {
                        exists.add(it)
                        notification.isShowTime4List = true
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4VLayout<Notification> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_notices_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<Notification>(itemView) {
        /**
         * Holders are reused, so every view is reset on each bind: visibility, text, background
         * and listeners are all assigned again, not only when a value is present. Views missing
         * from the layout are skipped silently through the safe-call findViewById lookups.
         */
        override fun initViewData(position: Int, data: Notification) {
            itemView.findViewById<TextView>(R.id.tv_date)?.apply {
                val time = data.time4List
                text = time
                // The header appears only on rows that updateShowTimeItem marked as starting a
                // group, and never when the group label is null or empty.
                visibility =
                    if (data.isShowTime4List && !time.isNullOrEmpty()) View.VISIBLE else View.GONE
            }

            itemView.findViewById<LinearLayout>(R.id.layout_content)?.apply {
                // Unread rows get a faint white tint and read rows are transparent. Both branches
                // set a color, so a reused holder never keeps the previous row's tint.
                setBackgroundColor(
                    ResourceUtils.getColor(
                        if (data.unread) {
                            R.color.white_10
                        } else {
                            R.color.transparent
                        }
                    )
                )
            }

            val users = data.users
            val userCount = data.user_count

            itemView.findViewById<FrameLayout>(R.id.layout_avatars)?.apply {
                // With no users the whole avatar frame is gone, so its click handler below can
                // never fire in that case.
                visibility =
                    if (users.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }

            itemView.findViewById<FrameLayout>(R.id.layout_avatars)?.apply {
                // Removing old children first matters because the holder may have held another
                // row's avatars, and addView below would otherwise stack new ones on top of them.
                removeAllViews()
            }

            // A single avatar opens that user's profile. Two or more open the row's
            // dot_schema_uri.
            itemView.findViewById<FrameLayout>(R.id.layout_avatars)?.click {
                if (users.size == 1) {
                    onClickListener?.userProfile(users[0])
                } else {
                    onClickListener?.scheme(data.dot_schema_uri)
                }
            }

            when {
                users.isEmpty() -> {
                    // Don't need refresh avatar layout
                }
                // One user fills the whole frame, with 16f passed as genAvatarView's size
                // argument. Two or more users are laid out at 24dp each with 8.4f instead.
                users.size == 1 -> {
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[0], 16f),
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                }
                // Children are added from the last user to the first. In a FrameLayout later
                // children draw on top, so users[0] (top-left) overlaps users[1] (bottom-right).
                users.size == 2 -> {
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[1], 8.4f),
                            FrameLayout.LayoutParams(ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24)).apply {
                                gravity = Gravity.BOTTOM or Gravity.RIGHT
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[0], 8.4f),
                            FrameLayout.LayoutParams(ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24)).apply {
                                gravity = Gravity.TOP or Gravity.LEFT
                            }
                        )
                }
                // Three users form a triangle: users[0] top-left, users[1] top-right and users[2]
                // bottom-centre, again added in reverse so that users[0] is on top.
                users.size == 3 -> {
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[2], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.BOTTOM or Gravity.CENTER
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[1], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.TOP or Gravity.RIGHT
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[0], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.TOP or Gravity.LEFT
                            }
                        )
                }
                // Only the first four users are drawn, one per quadrant: 0 top-left, 1 top-right,
                // 2 bottom-left and 3 bottom-right. Any extra users are not shown.
                users.size >= 4 -> {
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[3], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.BOTTOM or Gravity.RIGHT
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[2], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.BOTTOM or Gravity.LEFT
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[1], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.TOP or Gravity.RIGHT
                            }
                        )
                    itemView.findViewById<FrameLayout>(R.id.layout_avatars)
                        ?.addView(
                            genAvatarView(users[0], 8.4f),
                            FrameLayout.LayoutParams(
                                ScreenUtils.dpToPx(24),
                                ScreenUtils.dpToPx(24)
                            ).apply {
                                gravity = Gravity.TOP or Gravity.LEFT
                            }
                        )
                }
            }

            // The time is appended after two spaces. timeStat is the length of the content, so the
            // time span starts right after it. Example: content "Liked your post" (15 chars) and
            // time4Item "2h" give "Liked your post  2h", with the time span covering 15 to 19.
            val timeStr = "  " + data.time4Item
            val contentByAll = data.content.text.toString()
            val contentGen = if (timeStr.isNotEmpty()) (contentByAll + timeStr) else contentByAll
            val timeStat = if (timeStr.isNotEmpty()) contentByAll.length else -1
            val spannableString = SpannableString(contentGen)
            // Each bold entry is a [start, end] pair of offsets into the content text. Entries
            // with fewer than two values, or with a negative offset, are skipped. Valid ranges get
            // both a bright colour and a bold style.
            data.content.bold.forEach {
                if (it.size < 2) {
                    return@forEach
                }
                val start = it[0]
                val end = it[1]
                if (start > -1 && end > -1) {
                    spannableString.setSpan(
                        ForegroundColorSpan(ResourceUtils.getColor(R.color.white_85)),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
            }
            // The dimmer colour covers the two spaces and the time, so the time reads as secondary
            // to the content.
            if (timeStat > -1) {
                spannableString.setSpan(
                    ForegroundColorSpan(ResourceUtils.getColor(R.color.white_30)),
                    timeStat,
                    timeStat + timeStr.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            itemView.findViewById<TextView>(R.id.tv_content)?.setText(
                spannableString,
                TextView.BufferType.SPANNABLE
            )

            val referenceText = data.reference_text
            // An empty or null reference text hides the view. The text is still assigned, so a
            // reused holder shows no stale quote.
            itemView.findViewById<TextView>(R.id.tv_reference_text)?.radius(1)
            itemView.findViewById<TextView>(R.id.tv_reference_text)?.text = referenceText
            itemView.findViewById<TextView>(R.id.tv_reference_text)?.visibility =
                if (referenceText.isNullOrEmpty()) View.GONE else View.VISIBLE

            val image = data.image
            itemView.findViewById<FrameLayout>(R.id.layout_image)?.radius(4)
            // The image frame is hidden when there is no image URL, but setImage is still called
            // with that value on every bind.
            itemView.findViewById<FrameLayout>(R.id.layout_image)
                ?.visibility =
                if (image.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_image)?.setImage(image)

            val text = data.text
            // The text block is hidden when empty. Its content is first passed through
            // DigestUtils.digest and then regexRN before display.
            itemView.findViewById<TextView>(R.id.tv_text)?.visibility =
                if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_text)?.radius(4)
            itemView.findViewById<TextView>(R.id.tv_text)?.text = DigestUtils.digest(text).regexRN()

            // The button is bound with both of its states. refreshButton swaps them after a press.
            refreshButton(data.button, data.button_clicked)

            itemView.findViewById<View>(R.id.view_split_bottom)?.apply {
                // The bottom divider is dropped on the last row only. For example, with 5 items
                // the row at position 4 has none.
                visibility = if (position + 1 == itemCount) View.GONE else View.VISIBLE
            }

            itemView.click {
                // The tracking event is sent with the content text before the row's schema_uri is
                // dispatched.
                GrowingIOTrackHelper.interact_mes_click(data.content.text)
                onClickListener?.scheme(data.schema_uri)
            }

            // Returning true consumes the long press, so the host's longClick handler receives it
            // and a normal click is not also delivered for that press.
            itemView.setOnLongClickListener {
                onClickListener?.longClick(data)
                true
            }
        }

        /**
         * Each avatar is an ImageView filling a new FrameLayout. The caller's layout params set
         * the size and corner of that frame inside layout_avatars.
         */
        private fun genAvatarView(user: Notification.User, vipIconSize: Float): View {
            return FrameLayout(itemView.context).apply {
                addView(
                    ImageView(context).apply {
                        setImage(user.avatar, true)
                    },
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }

        /**
         * Builds a translucent black backdrop, rounded by half of size, with the "more" icon inset
         * 4dp on every side. Tapping it dispatches the notification's dot_schema_uri.
         */
        private fun genCoverView(notification: Notification, size: Int): View {
            return FrameLayout(itemView.context).apply {
                addView(
                    View(context).apply {
                        setBackgroundColor(ResourceUtils.getColor(R.color.black_50))
                        radius(size / 2)
                    },
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                addView(
                    ImageView(context).apply {
                        setImageResource(R.drawable.more)
                    },
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        setMargins(
                            ScreenUtils.dpToPx(4),
                            ScreenUtils.dpToPx(4),
                            ScreenUtils.dpToPx(4),
                            ScreenUtils.dpToPx(4)
                        )
                    }
                )
            }.also {
                it.click { onClickListener?.scheme(notification.dot_schema_uri) }
            }
        }

        /**
         * A button with null or empty text is hidden. Highlighted buttons use the green text on a
         * green-tinted background, and others use dim white on faint white.
         */
        fun refreshButton(button: Notification.Button, button_clicked: Notification.Button) {
            itemView.findViewById<TextView>(R.id.btn_button)?.radius(12)
            itemView.findViewById<TextView>(R.id.btn_button)?.visibility =
                if (button.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.btn_button)?.text =
                button.text
            itemView.findViewById<TextView>(R.id.btn_button)?.setTextColor(
                ResourceUtils.getColor(if (button.highlight) R.color._1FFF91 else R.color.white_30)
            )
            itemView.findViewById<TextView>(R.id.btn_button)?.setBackgroundColor(
                ResourceUtils.getColor(
                    if (button.highlight) {
                        R.color._1FFF91_20
                    } else {
                        R.color.white_10
                    }
                )
            )
            // The press passes a callback that rebinds the views with the two states swapped. Each
            // later press swaps them back, as long as the host runs the callback each time.
            itemView.findViewById<TextView>(R.id.btn_button)?.click {
                onClickListener?.scheme(button.schema_uri) {
                    refreshButton(button_clicked, button)
                }
            }
        }
    }
}
