/*
 * Builds a fixed 100 dp card from three layers stacked in a BaseView: the centre-cropped cover, a
 * dimming layer, and a bottom-aligned column with the name and time. The card starts hidden.
 * initViewData decides for each feed whether the card shows and stores the notice the tap handler
 * opens. The handler reads clubNotice at the moment of the tap, so it uses the notice from the
 * latest initViewData call.
 */
package com.rentevio.android.ui.module.feed.view.internal.item

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.http.response.model.Feed
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club.activity.ClubNoticeInfoActivity
import com.rentevio.android.ui.module.feed.view.FeedListView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.ImageThumbnailUtils

/**
 * Card for a feed that shares a club notice: the notice's cover with its name and when it takes
 * place over it; a tap opens the notice. Hidden for other feeds and for a deleted notice.
 */
class FeedClubNoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    private var clubNotice: ClubNotice? = null

    private val coverView = HotImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    private val nameView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 2
        ellipsize = android.text.TextUtils.TruncateAt.END
    }

    private val timeView = TextView(context).apply {
        // Alpha 179 of 255 is about 70 %, so the time reads as a dimmer white than the name.
        setTextColor(Color.argb(179, 255, 255, 255))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    }

    init {
        val height = dp(100)
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, height))
        // Alpha 102 of 255 darkens the cover by about 40 % beneath the text layer.
        addView(View(context).apply { setBackgroundColor(Color.argb(102, 0, 0, 0)) },
            LayoutParams(LayoutParams.MATCH_PARENT, height))
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.BOTTOM
            setPadding(dp(12), dp(12), dp(12), dp(12))
            addView(nameView)
            addView(timeView)
        }
        addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, height))
        radius(8)
        visibility = View.GONE
        click {
            // A tap while no notice is stored, as when the card is hidden, does nothing.
            val notice = clubNotice ?: return@click
            ClubNoticeInfoActivity.newInstance(it.context, ClubNoticeInfoActivity.Params().apply {
                this.clubNotice = notice
            })
        }
    }

    fun initViewData(position: Int, feed: Feed, params: FeedListView.Params) {
        val notice = feed.clubNotice
        // Any of the three cases hides the card and also clears clubNotice, so the tap handler
        // cannot open a notice left over from an earlier call on this view.
        if (!feed.rich_media.isNotice || notice.id.isEmpty() || notice.isDeleted()) {
            clubNotice = null
            visibility = View.GONE
            return
        }
        clubNotice = notice
        visibility = View.VISIBLE
        coverView.setData(ImageThumbnailUtils.imageUrlWithPng(notice.cover.image.url), 0)
        nameView.text = notice.name
        // Same order as the notice list: a notice with a room is on now even if marked ended.
        timeView.text = when {
            // is_end decides only when no room_id is set. A notice that is neither live nor ended
            // shows time4List and time4Item separated by one space.
            notice.room_id.isNotEmpty() -> "进行中…"
            notice.is_end -> "已结束"
            else -> "${notice.time4List} ${notice.time4Item}"
        }
    }

    /**
     * Converts dp to whole pixels with rounding: at density 2.75, 12 dp is 33 px and 100 dp is 275
     * px.
     */
    private fun dp(value: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics))
}
