/*
 * Shows the signed-in user's own club-space card, always read from
 * AppToken.instance.clubSpaceUserProfile and never from a passed-in item. The constructor inflates
 * the layout into this view and fills it once. update re-reads the shared profile only when the
 * given profile is the user's own. refreshContent binds colors, icon, avatar, nickname and
 * wording, and then refreshPart applies the fixed link-status styling.
 */
package com.rentevio.android.ui.module.club_space.view.internal.listview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.rentevio.android.R
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.response.model.ClubSpaceUserProfile
import com.rentevio.android.ui.base.BaseView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.gradientBackgroundLeftTop2RightBottom
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.club_space.activity.ClubSpaceWordingActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class MineView(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {

    init {
        // attachToRoot is true, so the layout becomes a child of this view, and every findViewById
        // below depends on that, which is why inflation must run before refreshContent.
        LayoutInflater.from(context).inflate(R.layout.view_club_space_list_mine, this as ViewGroup, true)

        refreshContent()
    }

    fun update(clubSpaceUserProfile: ClubSpaceUserProfile) {
        // The argument acts only as a trigger, since its fields are never bound, and calls with
        // any other user's profile are ignored.
        if (clubSpaceUserProfile.profile.isMyself()) {
            refreshContent()
        }
    }

    fun refreshContent() {
        // The shared profile is read fresh on each call, so the card shows whatever values are
        // stored at that moment.
        val clubSpaceUserProfile = AppToken.instance.clubSpaceUserProfile
        val profile = clubSpaceUserProfile.profile

        // Hidden while the own profile has no uid
        if (profile.uid.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }

        // Visibility is set back explicitly because an earlier call with no uid may have hidden
        // the view.
        visibility = View.VISIBLE

        findViewById<ConstraintLayout>(R.id.layout_mine_content)?.radius(8)

        findViewById<View>(R.id.view_background)
            ?.gradientBackgroundLeftTop2RightBottom(
                intArrayOf(profile.info.startColorInt, profile.info.endColorInt),
                8f
            )

        val icon = clubSpaceUserProfile.icon
        findViewById<ConstraintLayout>(R.id.layout_icon)?.apply {
            visibility = if (icon.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tv_icon)?.apply {
            text = icon
        }

        findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
            ?.setData(
                profile.info.startColorStr,
                profile.info.endColorStr,
                profile.info.avatarBePng
            )

        findViewById<TextView>(R.id.tv_nickname)?.apply {
            text = profile.info.nickname.takeIf { !it.isNullOrEmpty() } ?: " "
        }

        findViewById<TextView>(R.id.tv_wording)?.apply {
            // When the wording is missing, a placeholder text is shown instead of hiding the view,
            // which differs from the friend rows in the list.
            clubSpaceUserProfile.wording.takeIf { !it.isNullOrEmpty() }.let {
                text = it ?: "此刻的状态..."
            }
        }
        findViewById<TextView>(R.id.tv_wording)?.apply {
            requestLayout()
        }

        // The click listener is replaced on every refresh and opens the wording screen with
        // default Params.
        findViewById<LinearLayout>(R.id.layout_info)?.click {
            ClubSpaceWordingActivity.newInstance(it.context, ClubSpaceWordingActivity.Params())
        }

        refreshPart()
    }

    fun refreshPart() {
        findViewById<LinearLayout>(R.id.btn_link_status)
            ?.click {
            }

        // The link-status button, dot and label always use the same drawables and text, and
        // nothing from the profile affects them.
        findViewById<LinearLayout>(R.id.btn_link_status)
            ?.setBackgroundResource(R.drawable.border_white_20_radius_16)

        findViewById<View>(R.id.oval_link_status)
            ?.setBackgroundResource(R.drawable.oval_1fff91)

        findViewById<TextView>(R.id.tv_link_status)
            ?.apply {
                text = "开放连接中"
            }
    }
}
