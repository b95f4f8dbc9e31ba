/*
 * Binds each liked-user profile to one row of a vlayout list: a two-colour avatar, an optional
 * verification icon, the nickname, an energy count line, and either an identity title block or an
 * intro. An outer info block is hidden when all of those are absent. ViewHolder.initViewData fills
 * a row by deriving several visibility flags from the profile. Taps go through the adapter's
 * onClickListener, which is read at click time, so it can be set after rows are bound.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.LikeUserProfile
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class FeedLikePassportListAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<LikeUserProfile>(layoutHelper) {

    /**
     * When this is null, tapping a row does nothing.
     */
    var onClickListener: OnClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<LikeUserProfile> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_feed_like_passport_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every position reports the same constant type, and onCreateViewHolder ignores viewType, so
     * all rows share one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }


    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<LikeUserProfile>(itemView) {

        override fun initViewData(position: Int, userProfile: LikeUserProfile) {
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                userProfile.info.startColorStr,
                userProfile.info.endColorStr,
                userProfile.info.avatarBePng
            )

            val vFlagView = itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
            val icon = userProfile.identity.icon

            // Visibility is set in both branches because holders are reused, so a row without an
            // icon must undo an earlier row's VISIBLE.
            vFlagView?.let {
                if (icon.isNullOrEmpty()) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    Glide.with(it).load(icon).centerCrop().into(it)
                }
            }

            itemView.findViewById<TextView>(R.id.tv_nickname)?.let {
                it.text = userProfile.info.nickname
            }

            itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()

            val hasEnergy = userProfile.energy > 0
            val hasIntro = !userProfile.info.intro.isNullOrEmpty()
            val hasIconFlag = !icon.isNullOrEmpty()
            val title = userProfile.identity.title
            val hasTitle = !title.isNullOrEmpty()
            // The title block counts as present if either the icon or the title text exists, and
            // it then takes precedence over the intro.
            val hasTitleFlag = hasIconFlag || hasTitle

            itemView.findViewById<TextView>(R.id.tv_like_count)?.let {
                // The text is the countFormat result plus a fixed suffix, followed by a '  |  '
                // separator only when a title block or an intro will follow.
                it.text = "${userProfile.energy.countFormat()} 表态${
                    if (hasTitleFlag || hasIntro) {
                        "  |  "
                    } else {
                        ""
                    }
                }"
            }

            itemView.findViewById<TextView>(R.id.tv_like_count)?.let {
                it.visibility = if (hasEnergy) View.VISIBLE else View.GONE
            }



            itemView.findViewById<android.widget.LinearLayout>(R.id.layout_identity_title)?.radius(2)

            itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.let {
                it.visibility = if (hasIconFlag) View.VISIBLE else View.GONE
                Glide.with(it).load(icon).centerCrop().into(it)
            }

            itemView.findViewById<TextView>(R.id.tv_identity_title)?.let {
                it.visibility = if (hasTitle) View.VISIBLE else View.GONE
                it.text = title
            }

            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.visibility =
                if (hasTitleFlag) View.VISIBLE else View.GONE

            // The intro shows only when it is non-empty and there is no title or icon, so a
            // profile with both a title and an intro shows only the title block.
            itemView.findViewById<TextView>(R.id.tv_intro)?.visibility =
                if (hasTitleFlag || !hasIntro) View.GONE else View.VISIBLE

            itemView.findViewById<TextView>(R.id.tv_intro)?.let {
                it.text = userProfile.info.intro
            }

            // The wrapper collapses only when all three parts are absent, for example energy 0, no
            // icon, no title and an empty intro.
            itemView.findViewById<LinearLayout>(R.id.layout_info)?.visibility =
                if ((hasEnergy || hasTitleFlag || hasIntro)) View.VISIBLE else View.GONE


            // The lambda captures this bind's userProfile, so a recycled row reports the profile
            // it currently shows.
            itemView.click {
                onClickListener?.onSelect(userProfile)
            }

        }
    }

    interface OnClickListener {
        fun onSelect(userProfile: LikeUserProfile)
    }


    companion object {
        const val VIEW_TYPE = R.id.view_feed_like_users
    }
}
