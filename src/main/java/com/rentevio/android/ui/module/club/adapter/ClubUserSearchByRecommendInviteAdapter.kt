/*
 * Binds recommended users into invite rows for a vlayout-based search list, and routes invite and
 * profile taps back to the hosting screen through a DataProvider. Each bind records the profile in
 * its ViewHolder, fills the avatar, badge, nickname, online label and a one-line info area, then
 * calls refreshPart to choose between the invite and invited buttons. The invited state is kept in
 * the shared UserProfile.selected flag, not in the holder, so it survives recycling and rebinding.
 * The invite callback must call its finish lambda for the row to switch to the invited button.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

/**
 * 搜索界面“推荐用户”列表适配器
 */
class ClubUserSearchByRecommendInviteAdapter(layoutHelper: LayoutHelper) :
        BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    /**
     * Set by the host before rows are clicked; while it is null, invite and profile taps do
     * nothing.
     */
    var dataProvider: DataProvider? = null

    abstract class DataProvider {
        /**
         * The implementation performs the invite and calls finish only on success; finish marks
         * the profile selected and redraws this row's buttons.
         */
        abstract fun invite(userProfile: UserProfile, finish: () -> Unit)
        abstract fun userProfile(userProfile: UserProfile)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.activity_club_user_search_by_recommend_invite_item,
                viewGroup,
                false
        )
        return ViewHolder(itemView)
    }

    /**
     * Every row shares one view type, taken from a resource id, so this adapter's types stay
     * distinct from those of other adapters in the same vlayout container.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) :
            BaseViewHolder4VLayout<UserProfile>(itemView) {

        /**
         * Kept so refreshPart can redraw the buttons later, when the invite finishes, without
         * being given the profile again.
         */
        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile
            itemView.visibility = View.VISIBLE

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                    ?.setData(
                            userProfile.info.startColorStr,
                            userProfile.info.endColorStr,
                            userProfile.info.avatarBePng
                    )

            val identityTitle = userProfile.identity
            val vFlag = identityTitle.icon

            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
                    ?.apply {
                        if (vFlag.isNullOrEmpty()) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            Glide.with(this)
                                    .load(vFlag)
                                    .centerCrop()
                                    .into(this)
                        }
                    }

            // A missing nickname becomes a single space, so the text view is never given an empty
            // or null string.
            val nickname = userProfile.info.nickname.run {
                if (isNullOrEmpty()) " " else this
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.text = nickname
            itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()
            itemView.findViewById<TextView>(R.id.tv_last_active)?.apply {
                visibility = if (userProfile.isOnline) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // The info line shows the reaction count, then either the official title or the intro.
            // The intro is shown only when there is no official title. For example, with energy 5,
            // a title text and an intro, the row shows the formatted count followed by a
            // separator, then the title badge, and the intro stays hidden.
            val energy = userProfile.energy
            val hasEnergy = energy > 0
            val info = userProfile.info.intro
            val hasInfo = !info.isNullOrEmpty()
            val hasVFlag = !vFlag.isNullOrEmpty()
            val identityTitleTitle = identityTitle.title
            val hasIdentityTitleTitle = !identityTitleTitle.isNullOrEmpty()
            val hasOfficialTitle = hasVFlag || hasIdentityTitleTitle

            // The " | " separator is added only when something follows the count, whether a title
            // or an intro.
            itemView.findViewById<TextView>(R.id.tv_like_count)?.text =
                    "${energy.countFormat()} 表态${if (hasOfficialTitle || hasInfo) "  |  " else ""}"
            itemView.findViewById<TextView>(R.id.tv_like_count)?.visibility =
                    if (hasEnergy) View.VISIBLE else View.GONE

            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
                    ?.radius(2)
            // The badge's visibility depends only on whether the icon is non-empty, so an empty
            // icon leaves it hidden.
            itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)
                    ?.apply {
                        visibility = if (hasVFlag) View.VISIBLE else View.GONE
                        Glide.with(this)
                                .load(vFlag)
                                .centerCrop()
                                .into(this)
                    }

            itemView.findViewById<TextView>(R.id.tv_identity_title)
                    ?.apply {
                        visibility = if (hasIdentityTitleTitle) View.VISIBLE else View.GONE
                        text = identityTitleTitle
                    }

            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
                    ?.visibility = if (hasOfficialTitle) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.tv_intro)
                    ?.visibility = if (!hasOfficialTitle && hasInfo) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.tv_intro)?.text = info
            // The whole info row is hidden only when energy is 0 or less and there is neither a
            // title nor an intro.
            itemView.findViewById<LinearLayout>(R.id.layout_info)?.visibility = if (hasEnergy || hasOfficialTitle || hasInfo) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.findViewById<LinearLayout>(R.id.btn_invite)
                    ?.radius(12)
            itemView.findViewById<LinearLayout>(R.id.btn_invite)
                    ?.click {
                        // The row changes only after the provider calls finish, and the click
                        // itself changes nothing. Because selected is written to the shared
                        // profile, later binds of the same item show it as invited.
                        dataProvider?.invite(userProfile) {
                            userProfile.selected = true
                            refreshPart()
                        }
                    }
            itemView.findViewById<LinearLayout>(R.id.btn_invite_ed)
                    ?.radius(12)

            // This must run on every bind, because a recycled holder may still show the previous
            // item's button state.
            refreshPart()

            itemView.click {
                dataProvider?.userProfile(userProfile)
            }
        }

        /**
         * Hides both buttons and then shows exactly one of them, chosen by selected. It returns
         * early if no profile has been bound yet.
         */
        fun refreshPart() {
            val userProfile = this.userProfile ?: return

            itemView.findViewById<LinearLayout>(R.id.btn_invite)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.btn_invite_ed)?.visibility = View.GONE

            if (userProfile.selected) {
                itemView.findViewById<LinearLayout>(R.id.btn_invite_ed)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.btn_invite)?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        @JvmField
        val VIEW_TYPE = R.id.activity_club_user_search_by_recommend_invite_item
    }

}
