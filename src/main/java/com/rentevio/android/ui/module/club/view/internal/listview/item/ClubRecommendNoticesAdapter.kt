/*
 * Binds a list of club notices, each row showing a start time, a name and a clickable area. If a
 * notice has tags, its first tag is prefixed to the name as "#tag". A ClickableSpan on that prefix
 * opens IslandActivity for the tag, while taps on the view_click area open ClubNoticeInfoActivity
 * for the notice. Exposure tracking fires on every bind, and a separate tracking event fires on
 * each tap of the clickable area.
 */
package com.rentevio.android.ui.module.club.view.internal.listview.item

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubNotice
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.module.club.activity.ClubNoticeInfoActivity
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.Ellipsize4ClickableSpanTextView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.TimeUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class ClubRecommendNoticesAdapter : BaseAdapter4RecyclerView<ClubNotice>() {

    var from: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubNotice> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_recommend_notices_item, parent, false))
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ClubNotice>(itemView) {

        override fun initViewData(position: Int, clubNotice: ClubNotice) {
            GrowingIOTrackHelper.yuliao_announce_exposure(itemView, clubNotice)
            // The separator is hidden on the first row, so separators only appear between rows.
            itemView.findViewById<View>(R.id.view_split_top)?.run { visibility = if (position == 0) View.GONE else View.VISIBLE }
            itemView.findViewById<TextView>(R.id.tv_start_time)?.run {
                text = TimeUtils.toClubNoticeTime(clubNotice.start_time, false)
            }
            itemView.findViewById<Ellipsize4ClickableSpanTextView>(R.id.tv_name)?.run {
                val name = clubNotice.name
                val tags = clubNotice.tags
                var spannableText: SpannableString
                // A null or empty tag list gives plain text with no span. Any tags after the first
                // are ignored.
                if (tags == null || tags.isEmpty()) {
                    spannableText = SpannableString(name)
                } else {
                    val tag = tags[0]
                    val tagText = "#${tag.name}"
                    // Example: tag "music" and name "Jam" give "#music Jam", and the span then
                    // covers indexes 0 to 6, which is just "#music".
                    spannableText = SpannableString("$tagText $name")
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            IslandActivity.Params().apply {
                                this.tag = tag
                            }.let {
                                IslandActivity.newInstance(this@run.context, it)
                            }
                        }

                        // The tag is drawn in the _1FFF91_50 color with no underline, whatever the
                        // TextView's own link style is.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = ResourceUtils.getColor(R.color._1FFF91_50)
                            ds.isUnderlineText = false
                        }
                    }.let {
                        // If setSpan throws, the error is printed and the text is still shown,
                        // just without the clickable tag.
                        try {
                            spannableText.setSpan(it, 0, tagText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                }
                // The SPANNABLE buffer type keeps the span in the text, so the movement method can
                // find it.
                setText(spannableText, TextView.BufferType.SPANNABLE)
                // The movement method is given the view_click view, which makes span taps in the
                // name go through CustomLinkMovementMethod instead of the plain TextView handling.
                movementMethod = CustomLinkMovementMethod.getInstance(itemView.findViewById(R.id.view_click))
            }
            itemView.findViewById<View>(R.id.view_click)?.run {
                click {
                    // The tap is tracked before the detail screen opens, and the same notice
                    // object is put into the screen's params.
                    GrowingIOTrackHelper.yuliao_announce(clubNotice)
                    it.context.let {
                        ClubNoticeInfoActivity.Params().apply {
                            this.clubNotice = clubNotice
                        }.let { p ->
                            ClubNoticeInfoActivity.newInstance(it, p)
                        }
                    }

                }
            }
        }

    }

}
