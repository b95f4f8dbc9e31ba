/*
 * Binds recommended user profiles into rows of a vlayout-based list, each row showing an avatar,
 * an identity badge, a nickname, a reason text and a follow-state button, and can collapse a long
 * list into a capped number of rows plus one trailing "more" row. When the cap is active,
 * getItemCount and getItemViewType together report the capped count plus one extra position, and
 * onCreateViewHolder picks the "more" holder for that extra view type. Tapping "more" clears the
 * cap and refreshes, so the full list is drawn. dataProvider supplies the source tag passed to
 * follow calls, tracking and the profile screen.
 */
package com.rentevio.android.ui.module.user.view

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
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.module.base.BaseAdapter4VLayout
import com.rentevio.android.ui.module.base.BaseViewHolder4VLayout
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

class UserList4RecommendAdapter(layoutHelper: LayoutHelper) :
    BaseAdapter4VLayout<UserProfile>(layoutHelper) {
    companion object {
        //推荐页面的用户列表item
        const val VIEW_TYPE = R.id.view_user_profile_list_item
    }

    var dataProvider: DataProvider? = null
    /**
     * Row cap. Zero or below turns truncation off, and -1 is also the value the "more" button
     * restores.
     */
    var maxSize = -1

    /**
     * True only when a positive cap is set and the real data count exceeds it. For example,
     * maxSize 3 with 5 profiles gives true, while maxSize 3 with 3 profiles gives false.
     */
    val isMaxSizeMode get() = maxSize > 0 && super.getItemCount() > maxSize

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        return if (isMaxSizeMode) {
            // Capped rows plus one "more" row. For example, maxSize 3 with 5 profiles gives 4
            // positions.
            maxSize + 1
        } else itemCount
    }

    override fun getItemViewType(position: Int): Int {
        // In truncated mode the position at index maxSize, which is the last one, becomes the
        // "more" row. For example, maxSize 3 puts it at position 3.
        if (isMaxSizeMode && position >= maxSize) {
            return R.id.view_user_profile_list_more
        }
        return VIEW_TYPE
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): BaseViewHolder4VLayout<UserProfile> {
        return if (viewType == R.id.view_user_profile_list_more) {
            // This inflates the layout for the trailing row, chosen by the view type that
            // getItemViewType returned for that position.
            MoreViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.view_user_list_4_recommend_more_item, viewGroup, false
                )
            )
        } else {
            ViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.view_user_list_4_recommend_item, viewGroup, false
                )
            )
        }
    }

    inner class MoreViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {
        override fun initViewData(position: Int, data: UserProfile) {
            itemView.findViewById<TextView>(R.id.btn_more)?.click {
                // Resetting the cap makes isMaxSizeMode false, so after the refresh every profile
                // gets its own row and the "more" row disappears.
                maxSize = -1
                notifyDataSetChanged()
            }
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<UserProfile>(itemView) {
        /**
         * Kept so that refreshPart can recompute the follow buttons from the bound profile without
         * being passed it again.
         */
        var userProfile: UserProfile? = null
        override fun initViewData(position: Int, data: UserProfile) {
            userProfile = data
            itemView.visibility = View.VISIBLE

            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(
                data.info.startColorStr, data.info.endColorStr, data.info.avatarBePng
            )

            itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.apply {
                val identityIcon = data.identity.icon
                // A missing or empty identity icon hides the badge, so a recycled row does not
                // keep showing the previous user's image.
                if (identityIcon.isNullOrEmpty()) {
                    visibility = View.GONE
                    return@apply
                }
                visibility = View.VISIBLE
                Glide.with(this).load(identityIcon).centerCrop().into(this)
            }
            itemView.findViewById<TextView>(R.id.tv_nickname)?.text = data.info.nickname
            itemView.findViewById<TextView>(R.id.tv_info)?.text = data.reason
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.radius(12)
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.click {
                UserFollowUtils.follow(
                    it.context,
                    data,
                    from = dataProvider?.from() ?: "",
                    success = {

                    }
                )

            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.radius(12)
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.click {
                UserFollowUtils.cancelFollow(it.context, data, dataProvider?.from() ?: "", {


                })

            }
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.radius(12)
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.click {
                UserFollowUtils.cancelFollow(it.context, data, dataProvider?.from() ?: "", {


                })
            }
            // Must run after userProfile is assigned above, because refreshPart returns early
            // while it is null.
            refreshPart()


            itemView.click {
                GrowingIOTrackHelper.recommend_avatar_click(data, dataProvider?.from() ?: "")
                UserActivity.newInstance(it.context, UserActivity.Params().apply {
                    userProfile = data
                    from = dataProvider?.from() ?: ""
                })
            }
        }

        fun refreshPart() {
            // Does nothing if no profile has been bound yet.
            val data = userProfile ?: return
            // All three buttons are hidden first, so a recycled row never shows more than one at a
            // time. btn_follow_both is never made visible here.
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.visibility = View.GONE
            // A user's own profile shows no follow button at all.
            if (data.isMyself) {
                return
            }
            // Followed users get the "following" button, and everyone else gets the follow button.
            if (data.visitor.isFollowed) {
                itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.VISIBLE
            }
        }


    }

    abstract class DataProvider() {
        /**
         * Set once, when the provider object is created.
         */
        var timeMillis = System.currentTimeMillis()
        abstract fun from(): String
    }
}
