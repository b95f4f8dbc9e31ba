/*
 * Binds one club room item into an inflated card and lets the card be rebound by calling
 * initViewData again. The background is either a gradient PNG, generated once per start color and
 * cached on disk, or the room's remote image. The name may get its first tag prefixed as a
 * clickable span that opens IslandActivity. The crowd list feeds up to two avatars and up to three
 * nickname rows. A tap on the card is forwarded to dataProvider.joinRoom, so dataProvider must be
 * set before the user taps for the tap to do anything.
 */
package com.rentevio.android.ui.module.club.view.internal.listview.item

import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexManyN2OneN
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.extensions.setImageSimple
import com.rentevio.android.ui.module.club.view.ClubRoomHorizontalListView
import com.rentevio.android.ui.module.club.view.internal.listview.ClubRoomHorizontalAdapter
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.Ellipsize4ClickableSpanTextView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ResourceUtils
import java.io.File
import kotlin.math.min

class ClubRoomHorizontalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseView(context, attrs) {

    /**
     * Read at click time rather than at bind time, so it can be assigned or replaced after
     * initViewData has run.
     */
    var dataProvider: ClubRoomHorizontalListView.DataProvider? = null


    /**
     * Holds the item from the latest bind; it is assigned even when the item has no clubRoom.
     */
    private lateinit var clubRoomItem: ClubRoomHorizontalAdapter.ClubRoomItem

    /**
     * Rounds the content container's corners once, at inflation, rather than on every bind.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_club_room_horizontal_list_item, this, true)

        findViewById<ConstraintLayout>(R.id.layout_item_content)?.radius(8)
    }

    /**
     * position and count only decide which edge dividers are visible. For example, position 0 with
     * count 1 shows both the top and the bottom divider.
     */
    fun initViewData(position: Int, count:Int, clubRoomItem: ClubRoomHorizontalAdapter.ClubRoomItem){
        this.clubRoomItem = clubRoomItem

        // Without a clubRoom nothing else is touched, so the child views keep whatever the
        // previous bind showed.
        val clubRoom = clubRoomItem.clubRoom ?: return

        findViewById<View>(R.id.view_club_room_split_top)?.visibility = if(position == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_club_room_split_bottom)?.visibility = if(position+1 == count) View.VISIBLE else View.GONE




        // 背景
        val background = clubRoom.background
        // Null or empty background URLs use the generated gradient; any other URL is shown through
        // HotImageView.
        if (background.url.isNullOrEmpty()){
            findViewById<FrameLayout>(R.id.layout_bg_color)?.visibility = View.VISIBLE
            // 颜色渐变为背景
            val colorPath = PathUtils.cacheImageFolder + "bg_club_room_color_${clubRoom.startColor}_transparent"
            // The gradient is decoded and written only when the file is missing, which avoids
            // redoing the bitmap work on every bind.
            if(!File(colorPath).exists()) {

                val bitmap =
                    BitmapFactory.decodeResource(resources, R.drawable.bg_club_room_color)

                val bgColor = BitmapUtils.bgColorLineGradientColorRightTop2LeftBottom(
                    clubRoom.startColorInt,
                    ResourceUtils.getColor(R.color.transparent),
                    bitmap
                )

                BitmapUtils.bitmap2Png(bgColor, colorPath)
            }
            findViewById<ImageView>(R.id.view_bg_color)?.setImageSimple(colorPath)

            findViewById<ImageView>(R.id.view_bg_color)?.alpha = 0.13f

            // Hiding and clearing the image view stops a remote image from an earlier bind showing
            // through the gradient.
            findViewById<HotImageView>(R.id.view_bg_image)?.visibility = View.INVISIBLE
            findViewById<HotImageView>(R.id.view_bg_image)?.setImageDrawable(null)
        } else {
            // INVISIBLE rather than GONE, so the color layer keeps its place in the layout.
            findViewById<FrameLayout>(R.id.layout_bg_color)?.visibility = View.INVISIBLE

            findViewById<HotImageView>(R.id.view_bg_image)?.visibility = View.VISIBLE
            findViewById<HotImageView>(R.id.view_bg_image)?.setData(
                background.url,
                8
            )
        }





        findViewById<Ellipsize4ClickableSpanTextView>(R.id.tv_club_room_name)?.apply {
            // The name's line breaks are normalised by the two regex extensions before it is
            // shown.
            val sb = clubRoom.name.regexManyN2OneN().regexN2Space()
            val tags = clubRoom.tags
            val ss = if(tags.isNullOrEmpty()){
                SpannableString(sb)
            } else {
                // Only the first tag is used, even when the room has several.
                val tag = tags[0]
                val tagName = "#${tag.name}"
                val content = "$tagName $sb"
                SpannableString(content).apply {
                    try{
                        setSpan(object: ClickableSpan(){
                            override fun onClick(widget: View) {
                                IslandActivity.newInstance(context, IslandActivity.Params().apply {
                                    this.tag = tag
                                })
                            }
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                                ds.isUnderlineText = false
                            }
                        }, 0, tagName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    } catch (tr: Throwable){
                        tr.printStackTrace()
                    }

                }
            }
            // SPANNABLE buffer type keeps the ClickableSpan active so the movement method can
            // dispatch taps to it.
            setText(ss, TextView.BufferType.SPANNABLE)
            movementMethod = CustomLinkMovementMethod.getInstance(this@ClubRoomHorizontalView.findViewById<View>(R.id.view_click))
        }





        // Reset to GONE on each bind, so a room with fewer users does not keep the avatar from an
        // earlier bind.
        findViewById<FrameLayout>(R.id.layout_avatar_1)?.visibility = View.GONE
        // Null entries in crowd are dropped, so indexes 0 and 1 below always refer to real users.
        val roomUsers = ArrayList<ClubRoomUserProfile>().apply {
            addAll(clubRoom.crowd.filterNotNull())
        }
        if(roomUsers.isNotEmpty()) {
            val user = roomUsers[0]
            findViewById<FrameLayout>(R.id.layout_avatar_1)?.visibility = View.VISIBLE
            findViewById<AvatarDoubleColorView>(R.id.iv_avatar_1)?.setData(
                user.info.startColorStr, user.info.endColorStr,
                user.info.avatarBePng,
                1.5F
            )

            val icon = user.identity.icon
            // The identity badge is shown only when an icon URL is present; otherwise it is hidden
            // so an older badge does not linger.
            if(icon.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.view_avatar_v_flag_1)?.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.view_avatar_v_flag_1)?.visibility = View.VISIBLE
                Glide.with(findViewById<ImageView>(R.id.view_avatar_v_flag_1)).load(icon).centerCrop().into(findViewById<ImageView>(R.id.view_avatar_v_flag_1))
            }
        }


        // Same reset as the first avatar; the second one appears only when at least two users
        // remain after filtering.
        findViewById<FrameLayout>(R.id.layout_avatar_2)?.visibility = View.GONE
        if(roomUsers.size > 1) {
            val user = roomUsers[1]
            findViewById<FrameLayout>(R.id.layout_avatar_2)?.visibility = View.VISIBLE

            findViewById<AvatarDoubleColorView>(R.id.iv_avatar_2)?.setData(
                user.info.startColorStr, user.info.endColorStr,
                user.info.avatarBePng,
                1.5F
            )

            val icon = user.identity.icon
            if(icon.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.view_avatar_v_flag_2)?.visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.view_avatar_v_flag_2)?.visibility = View.VISIBLE
                Glide.with(findViewById<ImageView>(R.id.view_avatar_v_flag_2)).load(icon).centerCrop().into(findViewById<ImageView>(R.id.view_avatar_v_flag_2))
            }
        }

        findViewById<LinearLayout>(R.id.layout_view_club_room_nicknames)?.apply {
            // Rows from the previous bind are removed first, otherwise the nickname rows would
            // pile up.
            removeAllViews()
            // At most three nicknames are listed. With five users, rows are built for indexes 0, 1
            // and 2.
            val roomUsersCount = min(roomUsers.size, 3)
            if(roomUsers.isNotEmpty()) for(i in 0 until roomUsersCount) {
                val user = roomUsers[i]

                LayoutInflater.from(context).inflate(R.layout.view_club_room_horizontal_list_nickname_item, null).apply {
                    addView(this)

                    findViewById<TextView>(R.id.tv_nickname)?.text = user.info.nickname

                    // Every row except the last shows a bottom divider. With three rows, only the
                    // row at i = 2 hides it.
                    findViewById<View>(R.id.view_split_bottom)?.visibility = if(i == roomUsersCount-1) View.GONE else View.VISIBLE
                }
            }
        }

        findViewById<TextView>(R.id.tv_club_room_users)?.text = clubRoom.user_count.countFormat()
        findViewById<TextView>(R.id.tv_club_room_messages)?.text = clubRoom.discusser_count.countFormat()


        // The click captures this bind's clubRoom and its clubAreaType; if dataProvider is null
        // the tap does nothing.
        findViewById<View>(R.id.view_click)?.click {
            dataProvider?.joinRoom(clubRoom, clubRoomItem.clubAreaType)
        }
    }



}
