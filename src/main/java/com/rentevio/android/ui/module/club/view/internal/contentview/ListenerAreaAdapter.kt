/*
 * Renders one user avatar cell per ClubRoomUserProfile for the room's top area. The area field,
 * set by the owner before binding, picks the listener or recommend style: which avatar image is
 * loaded and how large the identity badge is. Each bind fills the avatar, badge, level and a
 * nickname with an inline host icon. It then routes click and long click, with that profile, to
 * DataProvider.
 */
package com.rentevio.android.ui.module.club.view.internal.contentview

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

/**
 * @Description: 直播间顶部头像区域
 */
class ListenerAreaAdapter( layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ClubRoomUserProfile>( layoutHelper) {

    companion object {
        const val VIEW_TYPE = R.id.view_club_room_content_listener_area

        /**
         * Values that area is compared against. Any other value, including the empty default, gets
         * the listener styling.
         */
        const val AREA_LISTENER = "listener"
        const val AREA_RECOMMEND = "recommend"
    }


    var dataProvider: DataProvider? = null

    // 区域
    var area: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubRoomUserProfile> =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_club_room_content_item_listener_area,
                parent,
                false
            )
        )

    override fun getItemViewType(position: Int): Int = VIEW_TYPE


    inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubRoomUserProfile>(view) {

        var userProfile: ClubRoomUserProfile? = null
            private set

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            this.userProfile = userProfile
            // A profile without a uid keeps its cell INVISIBLE, so the cell still takes its space
            // while showing nothing.
            itemView.visibility = if (userProfile.uid.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.let {
                // Recommend cells load avatarBeResize and all others load avatarBePng, each with
                // the profile's start and end colours.
                it.setData(
                    userProfile.info.startColorStr, userProfile.info.endColorStr,
                    if (area == AREA_RECOMMEND) userProfile.info.avatarBeResize else userProfile.info.avatarBePng
                )
            }

            val avatarVFlagUrl = userProfile.identity.icon
            // With no icon URL the badge is hidden and no Glide load starts.
            if (avatarVFlagUrl.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
                    ?.let { it.visibility = View.GONE }
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
                    ?.let { it.visibility = View.VISIBLE }
                // Glide.with takes the badge view, and the icon is center-cropped into that same
                // view.
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                    .load(avatarVFlagUrl)
                    .centerCrop()
                    .into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
            }
            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.let {
                // The badge size is set on every bind, even when the badge is hidden: 16dp for
                // recommend, 12dp otherwise.
                val size = if (area == AREA_RECOMMEND) {
                    ScreenUtils.dpToPx(16)
                } else {
                    ScreenUtils.dpToPx(12)
                }
                it.layoutParams?.let { layoutParams ->
                    val params = layoutParams as FrameLayout.LayoutParams
                    params.width = size
                    params.height = size
                    it.layoutParams = params
                }
            }
            itemView.findViewById<TextView>(R.id.tv_user_level)?.let {
                it.text = userProfile.info.level.toString()
            }
            itemView.findViewById<TextView>(R.id.tv_user_level)?.let {
                // The level text is always filled in but is only shown while DbHelper.clubDebug is
                // true.
                if (DbHelper.clubDebug) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
            val nickname = userProfile.info.nickname
            // For a host the literal "@host@" is prepended as a placeholder for the icon. An empty
            // or null nickname becomes a single space, so the text is never blank. For example,
            // host "Ann" gives "@host@Ann".
            val nicknameStr = "${if (userProfile.isRoleHost) "@host@" else ""}${if (nickname.isNullOrEmpty()) " " else nickname}"
            val prefix = SpannableString(nicknameStr)
            val index = nicknameStr.indexOf("@host@")
            // For a host the marker starts at index 0, so the span covers characters 0 to 6. Those
            // are exactly the six marker characters, and they are drawn as the 13dp host icon
            // instead.
            if (index > -1) {
                val drawable = ResourceUtils.getDrawable(R.drawable.icon_club_room_nickname_host)
                drawable.setBounds(0, 0, ScreenUtils.dpToPx(13), ScreenUtils.dpToPx(13))
                val imageSpan = CenterAlignImageSpan(drawable)
                prefix.setSpan(imageSpan, index, index + 6, 1)
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.let {
                // The SPANNABLE buffer type keeps the image span on the text.
                it.setText(prefix, TextView.BufferType.SPANNABLE)
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.let {
                it.requestLayout()
            }

            // Listeners are set again on each bind and capture this profile, so a reused cell
            // reports the user it now shows. With no dataProvider, nothing is called.
            itemView.click { dataProvider?.userClick(userProfile) }
            // The lambda returns true after notifying the provider.
            itemView.longClick { dataProvider?.userLongClick(userProfile); true }
        }
    }

    /**
     * Receives the tapped or long-pressed profile, and an implementation must provide both
     * methods.
     */
    abstract class DataProvider {
        abstract fun userClick(userProfile: ClubRoomUserProfile)
        abstract fun userLongClick(userProfile: ClubRoomUserProfile)
    }

}
