/*
 * Binds one club room entry of a list: a rounded card with either a remote background image or a
 * locally generated gradient, a name line with an optional tappable leading tag, a five-column
 * grid of crowd avatars, two counts, a debug-only score and a social-type marker. The host calls
 * initViewData on each bind, which stores the room and params and rewrites every child view. Taps
 * on the click area go to the DataProvider that the host assigns. The nested SpeakersAdapter and
 * its ViewHolder render each crowd member and open that member's profile on tap.
 */
package com.rentevio.android.ui.module.club.view.internal.listview.item

import android.content.Context
import android.graphics.BitmapFactory
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubRoom
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexManyN2OneN
import com.rentevio.android.ui.extensions.regexN2Space
import com.rentevio.android.ui.extensions.setImageSimple
import com.rentevio.android.ui.module.club.view.ClubRoomListView
import com.rentevio.android.ui.module.island.activity.IslandActivity
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.view.recyclerview.GridSpacingItemDecoration
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CustomLinkMovementMethod
import com.rentevio.android.ui.view.widget.Ellipsize4ClickableSpanTextView
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.ui.view.widget.RecyclerView4App
import com.rentevio.android.utils.BitmapUtils
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.PathUtils
import com.rentevio.android.utils.ResourceUtils

import java.io.File
import kotlin.math.abs

class ClubRoomView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    /**
     * Set by each initViewData call, so both fields always hold the most recent bind.
     */
    private var clubRoom: ClubRoom? = null
    private var params: ClubRoomListView.Params? = null

    /**
     * Assigned by the host. While it is null, taps on the click area do nothing because the call
     * goes through a safe call.
     */
    var dataProvider: DataProvider? = null

    /**
     * The one hook through which the card asks the host to enter a room. It receives the room that
     * was captured at bind time.
     */
    abstract class DataProvider {
        abstract fun joinRoom(clubRoom: ClubRoom)
    }

    /**
     * The layout is inflated into this view itself, so the findViewById calls in initViewData
     * resolve against it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_club_room_list_item, this, true)
        radius(8)
    }

    fun initViewData(position: Int, clubRoom: ClubRoom, params: ClubRoomListView.Params) {
        this.clubRoom = clubRoom
        this.params = params

        val bg = clubRoom.background
        // A null or empty url takes the gradient path. Any other url shows the remote image and
        // hides the gradient layer.
        if (bg.url.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.layout_bg_color)?.visibility = View.VISIBLE
            // The gradient background is rendered once per start color and cached as a PNG file
            val out =
                PathUtils.getCacheImageFolder() + "bg_club_room_color_" + clubRoom.getStartColor() + "_transparent"
            // Only the first bind for a given start color decodes and draws the gradient. Later
            // binds reuse the cached file.
            if (!File(out).exists()) {
                val resource =
                    BitmapFactory.decodeResource(this.resources, R.drawable.bg_club_room_color)
                val startColorInt = clubRoom.getStartColorInt()
                val endColorInt = ResourceUtils.getColor(R.color.transparent)
                // The gradient runs from the room's start color to transparent over the drawable
                // resource, and the result is written to the cache path.
                val bitmap = BitmapUtils.bgColorLineGradientColorRightTop2LeftBottom(
                    startColorInt,
                    endColorInt,
                    resource
                )
                BitmapUtils.bitmap2Png(bitmap, out)
            }
            val view = findViewById<ImageView>(R.id.view_bg_color)
            view?.setImageSimple(out)
            view?.alpha = 0.13f
            // The image view is cleared so a recycled card does not keep a previous room's
            // picture. INVISIBLE keeps its space in the layout.
            findViewById<HotImageView>(R.id.view_bg_image)?.let { view ->
                view.visibility = View.INVISIBLE
                view.setImageDrawable(null)
            }
        } else {
            findViewById<FrameLayout>(R.id.layout_bg_color)?.visibility = View.INVISIBLE
            findViewById<HotImageView>(R.id.view_bg_image)?.let { view ->
                view.visibility = View.VISIBLE
                view.setData(ImageThumbnailUtils.imageUrlWithPng(bg.url), 8)
            }
        }

        findViewById<Ellipsize4ClickableSpanTextView>(R.id.tv_club_room_name)?.let { view ->
            val name = clubRoom.name.regexManyN2OneN()
            val name0 = name.regexN2Space()
            val tags = clubRoom.tags
            val ss: SpannableString
            if (tags.isNullOrEmpty()) {
                ss = SpannableString(name0)
            } else {
                // Only the first tag is shown. For example, the tag name "music" gives headString
                // "#music" (6 chars) and the text "#music <name>". The span covers indices 0 until
                // 6, so the space and the name are not clickable.
                val tag = tags[0]
                val headString = "#" + tag.name
                ss = SpannableString(headString + " " + name0)
                // Tapping the tag opens IslandActivity with that tag. updateDrawState sets the
                // tag's color and removes the underline.
                val cs = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        IslandActivity.newInstance(view.context, IslandActivity.Params().apply {
                            this.tag = tag
                        })
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ResourceUtils.getColor(R.color._1FFF91_70)
                        ds.isUnderlineText = false
                    }
                }
                // If setSpan fails, the error is caught and printed, and the text is still shown
                // without a clickable tag.
                try {
                    ss.setSpan(cs, 0, headString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            view.setText(ss, TextView.BufferType.SPANNABLE)
            // The ClickableSpan only receives taps through a movement method. This one is given
            // the view_click area.
            view.movementMethod = CustomLinkMovementMethod.getInstance(findViewById(R.id.view_click))
        }

        val users = ArrayList<ClubRoomUserProfile>()
        // Null crowd entries are dropped before the list reaches the adapter.
        users.addAll(clubRoom.crowd.filterNotNull())

        findViewById<RecyclerView4App>(R.id.recycler_view)?.let { view ->
            var adapter: SpeakersAdapter? = view.adapter as? SpeakersAdapter
            // The layout manager, spacing decoration and adapter are created only when no adapter
            // exists yet, so rebinding a recycled card does not stack decorations.
            if (view.adapter == null) {
                view.layoutManager = GridLayoutManager(view.context, 5)
                view.addItemDecoration(GridSpacingItemDecoration(5, 5.5f, 12f))
                adapter = SpeakersAdapter()
                view.adapter = adapter
            }
            adapter?.setData(users)
            // An empty crowd hides the grid entirely.
            view.visibility = if (users.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        findViewById<TextView>(R.id.tv_club_room_users)?.text =
            clubRoom.user_count.countFormat()

        findViewById<TextView>(R.id.tv_club_room_messages)?.text =
            clubRoom.discusser_count.countFormat()

        val score = clubRoom.score
        val extScore = clubRoom.ext_score
        // The sign becomes a spaced operator. With score 10, an ext_score of -3 gives "10 - 3", 4
        // gives "10 + 4", and 0 gives just "10".
        val extScoreStr = if (extScore > 0) {
            " + $extScore"
        } else if (extScore < 0) {
            " - ${abs(extScore)}"
        } else {
            ""
        }
        findViewById<TextView>(R.id.tv_score)?.let { view ->
            view.text = "$score$extScoreStr"
            // The score line is visible only when the club debug flag read through DbHelper is on.
            view.visibility = if (DbHelper.getClubDebug()) View.VISIBLE else View.GONE
        }

        findViewById<LinearLayout>(R.id.layout_type_social)?.let { view ->
            view.visibility = if (clubRoom.isTypeSocial) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The listener captures this bind's clubRoom and is replaced on every bind.
        findViewById<View>(R.id.view_click)?.click {
            dataProvider?.joinRoom(clubRoom)
        }
    }

    /**
     * As an inner class it belongs to one card instance. Its rows come from the setData call in
     * initViewData.
     */
    inner class SpeakersAdapter : BaseAdapter4RecyclerView<ClubRoomUserProfile>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : BaseViewHolder4RecyclerView<ClubRoomUserProfile> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_club_room_list_speaker_item, parent, false)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View)
            : BaseViewHolder4RecyclerView<ClubRoomUserProfile>(itemView) {
            override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
                itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr,
                    userProfile.info.avatarBeResize
                )

                // A host or speaker role shows the flag. Any other role hides it so recycled rows
                // stay correct.
                val hasFlag = userProfile.isRoleHost || userProfile.isRoleSpeaker
                itemView.findViewById<ImageView>(R.id.view_speaker_v_flag)?.let { view ->
                    view.visibility = if (hasFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                itemView.findViewById<TextView>(R.id.tv_user_level)?.text =
                    userProfile.info.level.toString()

                // As with the room score, the level is shown only in club debug mode.
                itemView.findViewById<TextView>(R.id.tv_user_level)?.let { view ->
                    view.visibility = if (DbHelper.getClubDebug()) View.VISIBLE else View.GONE
                }

                itemView.findViewById<TextView>(R.id.tv_nickname)?.text = userProfile.info.nickname

                // Forces the nickname view to be measured again for the new text in a reused
                // holder.
                itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()

                itemView.click {
                    UserActivity.newInstance(
                        it.context,
                        UserActivity.Params().apply {
                            // The crowd member is handed to UserActivity as a UserProfile,
                            // together with a fixed from label.
                            this.userProfile = userProfile as UserProfile
                            from = "其他"
                        }
                    )
                }
            }
        }

    }

}
