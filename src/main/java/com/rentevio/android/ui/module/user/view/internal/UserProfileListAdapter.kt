/*
 * Binds a list of UserProfile items into rows of a vlayout-managed list and picks, per row, which
 * detail views and which follow button are shown. The adapter holds the mode settings in params
 * and an optional click listener, and each ViewHolder reads both while binding. initViewData fills
 * the avatar, badge, online marker and nickname, then either a recommendation reason or a
 * like/identity/intro summary. It wires the follow buttons to UserFollowUtils and ends with
 * refreshPart, which chooses the visible follow button. Tapping a row first notifies the listener
 * and then opens UserActivity for the same profile.
 */
package com.rentevio.android.ui.module.user.view.internal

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
import com.rentevio.android.ui.extensions.countFormat
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.module.user.view.UserProfileListView
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView

class UserProfileListAdapter(
        layoutHelper: LayoutHelper
) : BaseAdapter4VLayout<UserProfile>(layoutHelper) {

    /**
     * Read at bind time, so a change here only affects rows bound afterwards; rows already on
     * screen keep their layout until rebound.
     */
    var params: UserProfileListView.Params = UserProfileListView.Params()

    companion object {
        const val VIEW_TYPE = 2131298560
    }

    /**
     * Every position returns the same constant, so all rows share one holder class and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder4VLayout<UserProfile> {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.view_user_profile_list_item, viewGroup, false))
    }

    interface OnItemClickListener {
        fun userProfile(userProfile: UserProfile)
    }

    /**
     * When null, a row tap skips the callback but still opens UserActivity.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {

        /**
         * Kept so refreshPart can run without arguments; it stays null until the first bind, and
         * refreshPart then does nothing.
         */
        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, userProfile: UserProfile) {
            this.userProfile = userProfile

            // Forces the row visible on every bind, whatever state the reused view was left in.
            itemView.visibility = View.VISIBLE

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.apply {
                setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)
            }
            // 认证标识
            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.apply {
                // The badge is hidden when the icon is null or empty; otherwise it is loaded
                // center-cropped into the same ImageView.
                val vFlag = userProfile.identity.icon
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
            // 在线
            itemView.findViewById<TextView>(R.id.tv_last_active)?.apply {
                // Hidden first and shown below only in friends mode for an online user, so a
                // reused holder never keeps the marker from an earlier row.
                visibility = View.GONE
            }
            if (params.isFriends() && userProfile.isOnline) {
                itemView.findViewById<TextView>(R.id.tv_last_active)?.apply {
                    visibility = View.VISIBLE
                }
            }
            // 用户昵称
            itemView.findViewById<TextView>(R.id.tv_nickname)?.apply {
                text = userProfile.info.nickname
                // 刷新
                itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()
            }
            // Recommend mode hides the layout_info block and shows only tv_info with the reason;
            // the else branch does the reverse.
            if (params.isFollowRecommend()) {
                // 用户信息(关注推荐)
                itemView.findViewById<LinearLayout>(R.id.layout_info)?.apply {
                    visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_info)?.apply {
                    visibility = View.VISIBLE
                }
                itemView.findViewById<TextView>(R.id.tv_info)?.apply {
                    text = userProfile.reason
                }
            } else {
                val likeCount = userProfile.energy
                val showLikeCount = likeCount > 0
                val intro = userProfile.info.intro
                val showIntro = !intro.isNullOrEmpty()
                val identityTitleVFlag = userProfile.identity.icon
                val showIdentityTitleVFlag = !identityTitleVFlag.isNullOrEmpty()
                val identityTitle = userProfile.identity.title
                val showIdentityTitle = !identityTitle.isNullOrEmpty()
                // The identity block shows when either part is present; for example, an icon with
                // an empty title still shows the block with just the icon.
                val showIdentityTitleLayout = showIdentityTitleVFlag || showIdentityTitle
                // 点赞数
                itemView.findViewById<TextView>(R.id.tv_like_count)?.apply {
                    // The separator is appended only when an identity block or intro will follow;
                    // for example, a non-empty intro yields the formatted count, then " 表态  |  ".
                    text = "${likeCount.countFormat()} 表态${if (showIdentityTitleLayout || showIntro) "  |  " else ""}"
                }
                itemView.findViewById<TextView>(R.id.tv_like_count)?.apply {
                    // A count of zero or below hides the like text entirely.
                    visibility = if (showLikeCount) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                // 用户信息(默认)
                itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.apply {
                    radius(2)
                }
                itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)?.apply {
                    visibility = if (showIdentityTitleVFlag) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    Glide.with(this)
                            .load(identityTitleVFlag)
                            .centerCrop()
                            .into(this)
                }
                itemView.findViewById<TextView>(R.id.tv_identity_title)?.apply {
                    visibility = if (showIdentityTitle) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    text = identityTitle
                }
                itemView.findViewById<LinearLayout>(R.id.layout_identity_title)?.apply {
                    visibility = if (showIdentityTitleLayout) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_intro)?.apply {
                    // The intro only appears when there is no identity block, so a user with both
                    // a title and an intro shows the title.
                    visibility = if (!showIdentityTitleLayout && showIntro) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_intro)?.apply {
                    text = intro
                }
                itemView.findViewById<LinearLayout>(R.id.layout_info)?.apply {
                    // The whole info row is hidden only when all three parts are absent; for
                    // example, energy 0, empty icon and title, and a null intro give GONE.
                    visibility = if (!showLikeCount && !showIdentityTitleLayout && !showIntro) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                // Clears the recommend-mode line so a holder reused from that mode does not keep
                // showing a reason.
                itemView.findViewById<TextView>(R.id.tv_info)?.apply {
                    visibility = View.GONE
                }
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                radius(12)
            }
            // Follows this row's profile and passes params.from as the source; the success
            // callback is empty.
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.click {
                UserFollowUtils.follow(it.context, userProfile, from = params.from, success = {
                })
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                radius(12)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.click {
                // The followed button and the mutual button both call cancelFollow with the same
                // profile and source.
                UserFollowUtils.cancelFollow(it.context, userProfile, from = params.from, success = {
                })
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                radius(12)
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.click {
                UserFollowUtils.cancelFollow(it.context, userProfile, from = params.from, success = {
                })
            }
            // Must run after userProfile is stored at the top of this method; otherwise
            // refreshPart would use the previous row's data or return early.
            refreshPart()
            // The listener is called before the activity launch, and both receive the same profile
            // object.
            itemView.click {
                onItemClickListener?.userProfile(userProfile)
                val params1  = UserActivity.Params()
                params1.userProfile = userProfile
                params1.from=params.from
                UserActivity.newInstance(it.context,params1 )
            }
        }

        /**
         * Chooses at most one follow button from the stored profile's follow flags; it takes no
         * arguments so it can run again on an already bound row.
         */
        fun refreshPart() {
            val data = userProfile ?: return
            // All three buttons are hidden first, so at most one is visible once the checks below
            // finish.
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                visibility = View.GONE
            }
            // Your own profile shows no follow button at all.
            if (data.isMyself) {
                return
            }
            // The mutual check must come first because isFollowed is true in both cases; being
            // followed by the user without following back falls to the plain follow button.
            if (data.visitor.isFollowed && data.visitor.isBeFollowed) {
                // 互相关注
                itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.apply {
                    visibility = View.VISIBLE
                }
            } else if (data.visitor.isFollowed) {
                // 已关注
                itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.apply {
                    visibility = View.VISIBLE
                }
            } else {
                // 未关注
                itemView.findViewById<LinearLayout>(R.id.btn_follow)?.apply {
                    visibility = View.VISIBLE
                }
            }
        }

    }

}
