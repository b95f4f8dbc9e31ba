/*
 * Adapter for a horizontal recommendation list that mixes user profile cards with a "find friends"
 * card. getItemViewType maps each item's type string to view type 1 (find friends) or 0 (anything
 * else), and onCreateViewHolder inflates the matching layout. Both holders show or hide top,
 * middle and bottom separators from the row's position relative to itemCount. The profile holder
 * keeps its bound profile in a field so that refreshPart can recompute which follow button is
 * visible. The optional dataProvider supplies the "from" tag passed to follow calls and click
 * tracking.
 */
package com.rentevio.android.ui.module.user.view.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserProfile
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.ui.module.user.activity.UserActivity
import com.rentevio.android.ui.module.user.activity.UserVisitingCardActivity
import com.rentevio.android.ui.module.user.utils.UserFollowUtils
import com.rentevio.android.ui.module.user.view.UserHorizontalList4RecommendView
import com.rentevio.android.ui.activity.SharePopupActivity
import com.rentevio.android.ui.view.widget.AvatarDoubleColorView
import com.rentevio.android.utils.ImageThumbnailUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserHorizontal4RecommendAdapter : BaseAdapter4RecyclerView<UserHorizontal4RecommendAdapter.ItemData>() {

    /**
     * Read at click time, not bind time; when null, an empty string is passed as the source tag.
     */
    var dataProvider: UserHorizontalList4RecommendView.DataProvider? = null

    /**
     * One list entry: type picks the holder, and userProfile is read only by profile rows.
     */
    class ItemData : Serializable {

        var type: String = ""
        /**
         * type defaults to empty, so a fresh ItemData is neither kind; it still gets view type 0
         * and the profile holder.
         */
        val isUserProfile get() = type == TYPE_USER_PROFILE
        val isFindFriends get() = type == TYPE_FIND_FRIENDS

        var userProfile: UserProfile? = null

        companion object {
            const val TYPE_USER_PROFILE = "userProfile"
            const val TYPE_FIND_FRIENDS = "findFriends"
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only find-friends items map to 1; every other type, including an empty one, maps to 0.
        return if (getItem(position).isFindFriends) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ItemData> {
        // Must agree with getItemViewType: 1 selects the find-friends layout, any other value the
        // profile layout.
        return if (viewType == 1) {
            FindFriendsViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_user_horizontal_list_4_recommend_find_friends_item,
                    parent,
                    false
                )
            )
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_user_horizontal_list_4_recommend_item, parent, false))
        }
    }

    inner class FindFriendsViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ItemData>(itemView) {

        override fun initViewData(position: Int, data: ItemData) {

            // Separator rule, e.g. with itemCount 3: position 0 shows top and middle, position 1
            // middle only, position 2 bottom only. A single-row list shows top and bottom but no
            // middle.
            itemView.findViewById<View>(R.id.view_find_friends_split_top)?.visibility = if (position == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.findViewById<View>(R.id.view_find_friends_split_middle)?.visibility = if (position + 1 == itemCount) {
                View.GONE
            } else {
                View.VISIBLE
            }

            itemView.findViewById<View>(R.id.view_find_friends_split_bottom)?.visibility = if (position + 1 == itemCount) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.findViewById<TextView>(R.id.btn_find_friends)?.radius(14)

            // Opens the visiting card screen for a result. Its callback gets a file path, then a
            // coroutine on the main thread waits 300 ms and opens the share popup with that image
            // and download enabled.
            itemView.click { view ->

                val params = UserVisitingCardActivity.Params()
                params.forResult = true
                UserVisitingCardActivity.newInstance(view.context, params) { filePath ->
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(300)
                        val p = SharePopupActivity.Params()
                        p.image = filePath
                        p.download = true
                        SharePopupActivity.newInstance(view.context, p)
                    }
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ItemData>(itemView) {

        /**
         * Holds the last bound profile so refreshPart can run without arguments.
         */
        private var userProfile: UserProfile? = null

        override fun initViewData(position: Int, data: ItemData) {

            // A row without a profile returns before touching any view and leaves the stored
            // profile unchanged.
            val userProfile = data.userProfile ?: return
            // Must be set before refreshPart below, which reads this field rather than the local.
            this.userProfile = userProfile

            itemView.findViewById<View>(R.id.view_split_top)?.visibility = if (position == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.findViewById<View>(R.id.view_split_middle)?.visibility = if (position + 1 == itemCount) {
                View.GONE
            } else {
                View.VISIBLE
            }

            itemView.findViewById<View>(R.id.view_split_bottom)?.visibility = if (position + 1 == itemCount) {
                View.VISIBLE
            } else {
                View.GONE
            }

            itemView.findViewById<FrameLayout>(R.id.layout_banner)?.radius(8)

            itemView.findViewById<ImageView>(R.id.iv_banner)?.setImage(
                ImageThumbnailUtils.passportBanner(userProfile.info.banner),
                placeholderResId = R.drawable.shape_drawable_black
            )
            itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)?.setData(userProfile.info.startColorStr, userProfile.info.endColorStr, userProfile.info.avatarBePng)

            // The badge is shown only for a non-empty icon URL, which Glide then loads
            // center-cropped into it.
            val iconUrl: String? = userProfile.identity.icon
            if (iconUrl.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)?.visibility = View.VISIBLE
                Glide.with(itemView.findViewById<ImageView>(R.id.view_avatar_v_flag))
                    .load(iconUrl)
                    .centerCrop()
                    .into(itemView.findViewById(R.id.view_avatar_v_flag))
            }

            val nickname = userProfile.info.nickname
            // An empty or null nickname is shown as a single space rather than empty text; the
            // reason line below does the same.
            itemView.findViewById<TextView>(R.id.tv_nickname)?.text = if (nickname.isNullOrEmpty()) {
                " "
            } else {
                nickname
            }

            val reason = userProfile.reason
            itemView.findViewById<TextView>(R.id.tv_introduction)?.text = if (reason.isNullOrEmpty()) {
                " "
            } else {
                reason
            }

            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.radius(14)
            // The completion lambdas here and below are empty, so these handlers do not switch
            // button visibility; refreshPart has to be called again to show a new follow state.
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.click {
                UserFollowUtils.follow(it.context, userProfile, from = dataProvider?.from ?: "") {
                }
            }

            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.radius(14)
            // Both followed-state buttons cancel the follow; only btn_follow starts one.
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.click {
                UserFollowUtils.cancelFollow(it.context, userProfile, from = dataProvider?.from ?: "") {
                }
            }

            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.radius(14)
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.click {
                UserFollowUtils.cancelFollow(it.context, userProfile, from = dataProvider?.from ?: "") {
                }
            }

            // Sets the follow buttons for the profile just stored.
            refreshPart()

            // Tapping the card logs the click with the provider's source tag and opens the user's
            // page.
            itemView.click {
                GrowingIOTrackHelper.recommend_avatar_click(userProfile, dataProvider?.from ?: "")
                UserActivity.newInstance(
                    it.context,
                    UserActivity.Params().also { p ->
                        p.userProfile = userProfile
                        // The page is always given this fixed literal as its source, not
                        // dataProvider's from.
                        p.from = "其他"
                    },
                )
            }
        }

        /**
         * Hides all three follow buttons, then shows one at most: btn_follow_ed when the visitor
         * already follows, otherwise btn_follow. btn_follow_both is never made visible here.
         */
        fun refreshPart() {
            val userProfile = this@ViewHolder.userProfile ?: return
            itemView.findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.btn_follow_both)?.visibility = View.GONE

            // On the user's own profile no follow button is shown.
            if (userProfile.isMyself) {
                return
            }
            if (userProfile.visitor.isFollowed) {
                itemView.findViewById<LinearLayout>(R.id.btn_follow_ed)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.btn_follow)?.visibility = View.VISIBLE
            }
        }
    }
}
