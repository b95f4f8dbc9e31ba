/*
 * Binds each room participant to a tile in a VLayout section: avatar gradients, an optional
 * identity badge, a debug-only level, a nickname with an inline host icon, the mic and volume
 * state, and click routing. initViewData stores the profile on the holder and fills every view.
 * refreshPart and refreshRespect reread that stored profile, so they do nothing before the first
 * bind. Once bound, they can be called on their own to update the mic and volume state or play the
 * respect animation without a full rebind. Single, double and long clicks go to the adapter's
 * dataProvider, which may stay null.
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
import com.rentevio.android.ui.extensions.longClick
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.ui.view.widget.FloatingPlayerGradientView
import com.rentevio.android.utils.ClickListener
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.RespectAnimationUtil
import com.rentevio.android.utils.ScreenUtils

class TalkAreaAdapter(layoutHelper: LayoutHelper) : BaseAdapter4VLayout<ClubRoomUserProfile>(layoutHelper) {
	companion object {
		/**
		 * Using an R.id as the view type keeps it apart from the view types of the other adapters
		 * in the same list. Every position returns it, so one holder type serves all items.
		 */
		val VIEW_TYPE = R.id.view_club_room_content_talk_area
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE
	}

	/**
	 * The click handlers read this property when a click happens, not when the tile is bound, so
	 * setting or replacing it later also reaches tiles already on screen. While it is null, clicks
	 * do nothing.
	 */
	var dataProvider: DataProvider? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ClubRoomUserProfile> {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.view_club_room_content_item_talk_area, parent, false)
		return ViewHolder(view)
	}

	inner class ViewHolder(view: View) : BaseViewHolder4VLayout<ClubRoomUserProfile>(view) {
		/**
		 * Holds the last profile bound to this holder; refreshPart and refreshRespect return early
		 * while it is null.
		 */
		var userProfile: ClubRoomUserProfile? = null
			private set
		override fun initViewData(position: Int, userProfile: ClubRoomUserProfile) {
			this.userProfile = userProfile
			// INVISIBLE rather than GONE keeps the tile's space when the uid is null or empty, and
			// the rest of the bind still runs on the hidden tile.
			val uid = userProfile.uid
			/** 无效数据 */
			itemView.visibility = if (uid.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
			itemView.findViewById<FloatingPlayerGradientView>(R.id.view_avatar_color)?.apply {
				setColor(
					arrayListOf(
						userProfile.info.startColorStr,
						userProfile.info.endColorStr
					) as ArrayList<String>
				)
			}
			// Both colors are the same, so this cover draws one flat color rather than a gradient.
			itemView.findViewById<FloatingPlayerGradientView>(R.id.view_avatar_color_cover)?.apply {
				setColor(
					arrayListOf("#80FFFFFF", "#80FFFFFF")
				)
			}
			//头像
			itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.apply {
				setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBeResize)
			}
			//Vip身份
			val identityIconUrl = userProfile.identity.icon
			// A null or empty icon URL hides the badge; otherwise Glide loads the icon
			// center-cropped into that same ImageView.
			if (identityIconUrl.isNullOrEmpty()) {
				itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
			} else {
				itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
				Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)).load(identityIconUrl).centerCrop()
					.into(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
			}
			itemView.findViewById<TextView>(R.id.tv_user_level)?.text = userProfile.info.level.toString()
			// The level text is always set but is only shown while DbHelper.clubDebug is on.
			itemView.findViewById<TextView>(R.id.tv_user_level)?.visibility = if (DbHelper.clubDebug) View.VISIBLE else View.GONE
			// Called here so a fresh bind also sets the mic icon and volume alpha from the profile
			// just stored.
			refreshPart()
			//昵称
			val hostStr = if (userProfile.isRoleHost) "@host@" else ""
			val nickname = userProfile.info.nickname
			// A null or empty nickname becomes a single space.
			val str = "${hostStr}${if (nickname.isNullOrEmpty()) " " else nickname}"
			val span = SpannableString(str)
			val hostIndex = str.indexOf("@host@")
			if (hostIndex > -1) {
				val drawable = ResourceUtils.getDrawable(R.drawable.icon_club_room_nickname_host).apply {
					// The drawable is sized to 13dp square before it goes into the span.
					setBounds(0, 0, ScreenUtils.dpToPx(13), ScreenUtils.dpToPx(13))
				}
				span.setSpan(CenterAlignImageSpan(drawable), hostIndex, hostIndex + "@host@".length, 1)
			}
			itemView.findViewById<TextView>(R.id.tv_nickname)?.setText(span, TextView.BufferType.SPANNABLE)
			itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()
			itemView.setOnClickListener(object : ClickListener() {
				override fun onSingleClick(v: View) {
					dataProvider?.userClick(userProfile)
				}

				override fun onDoubleClick(v: View) {
					dataProvider?.userDoubleClick(userProfile)
				}
			})
			itemView.longClick {
				dataProvider?.userLongClick(userProfile)
				true
			}
		}

		fun refreshPart() {
			val data = userProfile ?: return
			// The mic icon shows only when the user may talk and isTalkingOff is set; any other
			// combination hides it.
			itemView.findViewById<ImageView>(R.id.iv_mic_status)?.apply {
				visibility = if (data.isRoleCanTalk && data.isTalkingOff) View.VISIBLE else View.GONE
			}
			//激活状态
			val percent = data.volumePercent
			// volumePercent goes straight into alpha, which Android treats as 0 to 1. So 0.5 draws
			// the volume view at half opacity and 0 makes it fully transparent.
			itemView.findViewById<FrameLayout>(R.id.view_volume)?.apply {
				alpha = percent
			}
		}

		fun refreshRespect() {
			// Needs a bound profile. The avatar, badge and volume views are animated as a group
			// together with view_respect.
			userProfile ?: return
			RespectAnimationUtil.playAnimation4Avatar(
				arrayOf<View>(
					itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar),
					itemView.findViewById<ImageView>(R.id.view_avatar_v_flag),
					itemView.findViewById<FrameLayout>(R.id.view_volume)
				),
				itemView.findViewById<ImageView>(R.id.view_respect)
			)
		}
	}

	/**
	 * Implemented by the adapter's owner to receive the profile of the tile that was clicked,
	 * double clicked or long pressed.
	 */
	abstract class DataProvider {
		abstract fun userClick(userProfile: ClubRoomUserProfile)
		abstract fun userDoubleClick(userProfile: ClubRoomUserProfile)
		abstract fun userLongClick(userProfile: ClubRoomUserProfile)
	}
}
