/*
 * Binds UserProfile rows for a VLayout list, inflating one row layout per item and reporting a
 * single fixed view type. ViewHolder.initViewData works out four flags from the profile (energy
 * above zero, a non-empty intro, a non-empty identity icon, a non-empty identity title) and uses
 * them to show or hide each sub-view. Taps on the avatar area and on the whole row are sent to
 * dataProvider. The click lambdas read dataProvider when the tap happens, so a provider set after
 * binding still gets the callbacks.
 */
package com.rentevio.android.ui.module.user.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

class UserSearchByAtAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    companion object {
        /**
         * A resource id serves as the view type, so it cannot clash with other ids such as the
         * category adapter's type.
         */
        const val VIEW_TYPE = R.id.activity_user_search_by_at_item
    }

    /**
     * Java callers can read and write this as a plain field, with no getter or setter.
     */
    @JvmField
    var dataProvider: DataProvider? = null

    fun setDataProvider(dataProvider: DataProvider?) {
        this.dataProvider = dataProvider
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        val inflater = LayoutInflater.from(parent.context)
        val mView = inflater.inflate(R.layout.activity_user_search_by_at_item, parent, false)
        return ViewHolder(mView)
    }

    override fun getItemViewType(position: Int): Int {
        return UserSearchByAtAdapter.VIEW_TYPE
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {

        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile

            itemView.visibility = View.VISIBLE

            val hasEnergy = userProfile.energy > 0
            val hasIntro = !userProfile.info.intro.isNullOrEmpty()
            val hasIdentityIcon = !userProfile.identity.icon.isNullOrEmpty()
            val hasIdentityTitle = !userProfile.identity.title.isNullOrEmpty()
            // Either an icon or a title is enough for the identity block to show.
            val hasIdentity = hasIdentityIcon || hasIdentityTitle

            itemView.findViewById<FrameLayout>(R.id.layout_avatar)?.click {
                dataProvider?.userProfile(userProfile)
            }
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
                ?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)
            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.run {
                // The identity icon also appears as a small overlay on the avatar, loaded
                // center-cropped by Glide.
                if (userProfile.identity.icon.isNullOrEmpty()) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                    Glide.with(this).load(userProfile.identity.icon).centerCrop().into(this)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.run {
                text = userProfile.info.nickname
                requestLayout()
            }
            itemView.findViewById<TextView>(R.id.tv_like_count)?.run {
                // The separator is added only when identity or intro text follows. For example,
                // with energy 5, no identity and no intro, this gives the formatted 5 plus the
                // label and no trailing "  |  ".
                text = "${userProfile.energy.countFormat()} 表态${if (!hasIdentity && !hasIntro) "" else "  |  "}"
                // If energy is zero or less the count is hidden, whatever text was set above.
                visibility = if (hasEnergy) View.VISIBLE else View.GONE
            }
            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.run {
                radius(2)
                if (hasIdentity) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.run {
                // The icon and the title each hide on their own, so a title can show without an
                // icon.
                visibility = if (hasIdentityIcon) View.VISIBLE else View.GONE
                Glide.with(this).load(userProfile.identity.icon).centerCrop().into(this)
            }
            itemView.findViewById<TextView>(R.id.tv_identity_title)?.run {
                visibility = if (hasIdentityTitle) View.VISIBLE else View.GONE
                text = userProfile.identity.title
            }
            itemView.findViewById<TextView>(R.id.tv_intro)?.run {
                // The intro shows only when there is no identity, because identity takes its place
                // in the same row.
                visibility = if (!hasIdentity && hasIntro) View.VISIBLE else View.GONE
                text = userProfile.info.intro
            }
            itemView.findViewById<LinearLayout>(R.id.layout_info)?.run {
                // The whole info row collapses when there is no energy, no identity and no intro
                // to show.
                visibility = if (hasEnergy || hasIdentity || hasIntro) View.VISIBLE else View.GONE
            }
            // A tap on the avatar area calls userProfile. A tap anywhere else on the row calls
            // select.
            itemView.click {
                dataProvider?.select(userProfile)
            }
        }
    }

    /**
     * The host subclasses this to handle row selection (select) and avatar taps (userProfile).
     */
    abstract class DataProvider {
        abstract fun select(userProfile: UserProfile)
        abstract fun userProfile(userProfile: UserProfile)
    }
}
