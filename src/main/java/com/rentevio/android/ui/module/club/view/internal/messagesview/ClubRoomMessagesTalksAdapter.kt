/*
 * Binds each ClubRoomUserProfile to a talk row showing avatar colors and image, an optional
 * identity badge loaded with Glide, a level label and mic and volume indicators. initViewData
 * stores the profile in the holder and wires single, double and long clicks to the optional
 * DataProvider, so the host receives the profile bound to that row. refreshPart and refreshRespect
 * read that stored profile, so they can update one row without a full rebind, and they do nothing
 * before the first bind.
 */
package com.rentevio.android.ui.module.club.view.internal.messagesview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.response.model.ClubRoomUserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.utils.ClickListener
import com.rentevio.android.utils.RespectAnimationUtil
import kotlinx.android.synthetic.main.view_club_room_messages_talks_item.view.*

class ClubRoomMessagesTalksAdapter : BaseAdapter4RecyclerView<ClubRoomUserProfile>() {
    // Callbacks the host implements to react to taps on a row; each one receives the profile bound
    // to that row.
    abstract class DataProvider {
        abstract fun userClick(userProfile: ClubRoomUserProfile)

        abstract fun userDoubleClick(userProfile: ClubRoomUserProfile)

        abstract fun userLongClick(userProfile: ClubRoomUserProfile)
    }

    // May stay null; every call goes through a safe call, so taps are ignored until a provider is
    // set.
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ClubRoomUserProfile> {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_messages_talks_item, parent, false))
    }

    inner class ViewHolder(view: View) : BaseViewHolder4RecyclerView<ClubRoomUserProfile>(view) {
        /**
         * The last profile bound by initViewData, kept so the partial refresh methods can redraw
         * without a new bind; the private setter keeps it tied to the bound row.
         */
        var userProfile: ClubRoomUserProfile? = null
            private set

        override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
            this.userProfile = userProfile
            this.itemView.apply {
                // A null or empty uid makes the row INVISIBLE rather than GONE, so the row still
                // takes up its space.
                visibility = if (userProfile.uid.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

                view_avatar_color?.setColor(
                        arrayListOf(
                                userProfile.info.startColorStr,
                                userProfile.info.endColorStr
                        )
                )
                // The cover layer uses the same half-transparent white at both ends, so it lays a
                // flat tint over the avatar gradient.
                view_avatar_color_cover?.setColor(
                        arrayListOf(
                                "#80FFFFFF",
                                "#80FFFFFF"
                        )
                )

                iv_avatar?.setData(
                        userProfile.info.startColorStr,
                        userProfile.info.endColorStr,
                        userProfile.info.avatarBeResize
                )

                val icon = userProfile.identity.icon
                // The badge is hidden when the icon is null or empty, and otherwise loaded from
                // the icon. Setting GONE explicitly also clears a badge left on a recycled row by
                // an earlier profile.
                if (icon.isNullOrEmpty()) {
                    view_avatar_v_flag?.visibility = View.GONE
                } else {
                    view_avatar_v_flag?.visibility = View.VISIBLE
                    Glide.with(view_avatar_v_flag)
                            .load(icon)
                            .centerCrop()
                            .into(view_avatar_v_flag)
                }

                tv_user_level?.text = userProfile.info.level.toString()
                // The level text is always set, but it is visible only while DbHelper.clubDebug is
                // true.
                tv_user_level?.visibility = if (!DbHelper.clubDebug) View.GONE else View.VISIBLE

                refreshPart()
            }
            // Listeners are replaced on every bind, so they capture this profile and not the
            // profile from a recycled binding.
            this.itemView.setOnClickListener(object : ClickListener() {
                override fun onSingleClick(v: View) {
                    dataProvider?.userClick(userProfile)
                }

                override fun onDoubleClick(v: View) {
                    dataProvider?.userDoubleClick(userProfile)
                }
            })
            // The lambda returns true, which in Android's long-click contract marks the press as
            // handled.
            this.itemView.longClick {
                dataProvider?.userLongClick(userProfile)
                true
            }
        }

        /**
         * Updates only the mic icon and the volume view from the stored profile, so callers can
         * apply talk-state changes cheaply; it is also the last step of a full bind.
         */
        fun refreshPart() {
            userProfile?.also { userProfile ->
                itemView.apply {
                    iv_mic_status?.apply {
                        // The mic icon shows only when the role can talk and talking is off; any
                        // other combination hides it.
                        visibility = if (userProfile.isRoleCanTalk && userProfile.isTalkingOff)
                            View.VISIBLE
                        else
                            View.GONE
                    }

                    val volumePercent = userProfile.volumePercent

                    view_volume?.apply {
                        // Android reads alpha as a value from 0 to 1, so volumePercent is used as
                        // a fraction; for example, 0.5 draws the view half transparent.
                        alpha = volumePercent
                    }
                }
            }
        }

        /**
         * Passes the avatar, badge and volume views along with view_respect to the respect
         * animation; it returns early if no profile has been bound yet.
         */
        fun refreshRespect() {
            userProfile ?: return

            itemView.apply {
                RespectAnimationUtil.playAnimation4Avatar(
                        arrayOf(
                                iv_avatar,
                                view_avatar_v_flag,
                                view_volume
                        ),
                        view_respect
                )
            }
        }
    }
}
