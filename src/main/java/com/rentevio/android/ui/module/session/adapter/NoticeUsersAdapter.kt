/*
 * Binds a list of user profiles to rows that all come from one layout, inside a VLayout-based
 * list. The inner holder fills each row with avatar, badge, nickname, a stats/identity/intro line
 * and three follow buttons. It then calls refreshPart, which shows at most one of those buttons
 * based on the viewer's follow relation. The optional DataProvider supplies a source string that
 * is passed on every follow, unfollow and profile-navigation call, with "" sent when no provider
 * is set.
 */
package com.rentevio.android.ui.module.session.adapter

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
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class NoticeUsersAdapter(
        layoutHelper: LayoutHelper
) : BaseAdapter4VLayout<UserProfile>(layoutHelper) {
    companion object {
        @JvmField
        val VIEW_TYPE = R.id.view_notice_users_item
    }

    /**
     * Read inside the click lambdas at click time, not at bind time, so setting or replacing it
     * after rows are bound still affects later clicks.
     */
    var dataProvider: DataProvider? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_notice_users_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int) = VIEW_TYPE

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {
        /**
         * Stored so refreshPart can run again without arguments; it stays null until the first
         * bind, and refreshPart does nothing while it is null.
         */
        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile

            // Forced visible on every bind, whatever state the reused view was left in.
            itemView.visibility = View.VISIBLE

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.apply {
                setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)
            }

            // The badge is hidden when the identity icon is null or empty; otherwise Glide loads
            // it center-cropped into this same view.
            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.apply {
                val icon = userProfile.identity.icon
                if (icon.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    Glide.with(this)
                            .load(icon)
                            .centerCrop()
                            .into(this)
                }
            }

            itemView.findViewById<TextView>(R.id.tv_nickname)?.apply {
                text = userProfile.info.nickname

                requestLayout()//更新当前，防止label无法更新
            }

            // These flags drive every visibility rule below. hasIdentity is true if either the
            // icon or the title is present, e.g. icon "" with title "X" still counts as having an
            // identity.
            val energy = userProfile.energy
            val hasEnergy = energy > 0
            val intro = userProfile.info.intro
            val hasIntro = !intro.isNullOrEmpty()
            val icon = userProfile.identity.icon
            val hasIcon = !icon.isNullOrEmpty()
            val title = userProfile.identity.title
            val hasTitle = !title.isNullOrEmpty()
            val hasIdentity = hasIcon || hasTitle

            itemView.findViewById<TextView>(R.id.tv_like_count)?.apply {
                // The separator is appended only when an identity or intro follows. With energy 0
                // the whole view is hidden on the next lines, even if the separator was added.
                text = "${energy.countFormat()} 表态${if (hasIdentity || hasIntro) "  |  " else ""}"
            }

            itemView.findViewById<TextView>(R.id.tv_like_count)?.apply {
                visibility = if (hasEnergy) View.VISIBLE else View.GONE
            }

            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.apply {
                radius(2)
            }

            itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.apply {
                visibility = if (hasIcon) View.VISIBLE else View.GONE
                Glide.with(this)
                        .load(icon)
                        .centerCrop()
                        .into(this)
            }

            itemView.findViewById<TextView>(R.id.tv_identity_title)?.apply {
                visibility = if (hasTitle) View.VISIBLE else View.GONE
                text = title
            }
            itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.apply {
                visibility = if (hasIdentity) View.VISIBLE else View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_intro)?.apply {
                // The intro appears only when there is no identity, so the two are never shown
                // together. With a title and an intro, only the identity block shows, and the like
                // count still ends in the separator.
                visibility = if (!hasIdentity && hasIntro) View.VISIBLE else View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_intro)?.apply {
                text = intro
            }

            itemView
                    .findViewById<LinearLayout>(R.id.layout_info)
                    ?.apply {
                        // Collapses the whole info row when energy, identity and intro are all
                        // absent.
                        visibility = if (hasEnergy || hasIdentity || hasIntro) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

            //未关注
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                radius(12)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                // The lambda captures this bind's userProfile parameter. Its success callback is
                // empty, so the button shown does not change here; it changes only when
                // refreshPart runs again.
                click {
                    UserFollowUtils.follow(
                            context, userProfile, from = dataProvider?.from() ?: "", success = {}
                    )
                }
            }

            //主动关注
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                radius(12)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                click {
                    UserFollowUtils.cancelFollow(
                            context, userProfile, dataProvider?.from() ?: "", {}
                    )
                }
            }

            //互相关注
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                radius(12)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                click {
                    UserFollowUtils.cancelFollow(
                            context, userProfile, dataProvider?.from() ?: "", {}
                    )
                }
            }

            // Must come after the field is assigned at the top of initViewData, because
            // refreshPart reads that field rather than the parameter.
            refreshPart()

            //跳转用户页面
            itemView.click {
                UserActivity.newInstance(
                        it.context, UserActivity.Params().apply {
                    this.userProfile = userProfile
                    this.from = dataProvider?.from() ?: ""
                }
                )
            }
        }

        fun refreshPart() {
            // Every button is hidden first, so exactly one is re-shown below, or none for the
            // viewer's own profile.
            val finalUserProfile = userProfile ?: return

            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                visibility = View.GONE
            }

            if (finalUserProfile.isMyself) {
                return
            }

            when {
                // Mutual follow is checked before isFollowed alone because mutual follow also
                // satisfies isFollowed. Being followed without following back falls through to
                // else and shows the follow button.
                finalUserProfile.visitor.isFollowed && finalUserProfile.visitor.isBeFollowed -> {
                    //互相关注
                    itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                finalUserProfile.visitor.isFollowed -> {
                    //主动关注
                    itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    //未关注
                    itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    /**
     * Subclassed by the list's owner to report the source string sent with follow actions and
     * profile navigation.
     */
    abstract class DataProvider {
        abstract fun from(): String
    }
}
