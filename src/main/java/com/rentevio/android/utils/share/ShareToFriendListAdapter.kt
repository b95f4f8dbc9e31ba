/*
 * Binds a vertical list of share targets, each a user profile with an optional chat session. Every
 * row uses one layout. The row shows the avatar, a verification flag, the nickname, and an info
 * line that can hold a like count, an identity badge and an intro. Tapping a row passes a session
 * id, a session type and a nickname to the registered OnItemClickListener. The listener must be
 * set before rows are tapped; until then, taps do nothing.
 */
package com.rentevio.android.utils.share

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
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.Serializable

class ShareToFriendListAdapter(
    layoutHelper: LayoutHelper,
) : BaseAdapter4VLayout<ShareToFriendListAdapter.ItemData>(
    layoutHelper
) {
    /**
     * sessionTypeEnum can be null when an item carries only a user profile and no session.
     */
    interface OnItemClickListener {
        fun shareTo(sessionId: String, sessionTypeEnum: SessionTypeEnum?, nickname: String)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4VLayout<ItemData> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_share_to_friend_list_item, parent, false)

        return ViewHolder(view)
    }

    /**
     * A single item can describe either a recent session (sessionId plus type) or a bare user
     * (profile only). The click handler resolves which one applies.
     */
    class ItemData: Serializable {
        // 用户
        var userProfile: UserProfile? = null
        // 会话
        var sessionId: String? = null
        var sessionTypeEnum: SessionTypeEnum? = null
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Every row has the same type. The layout resource id doubles as the view-type constant, which
     * keeps it unique in the VLayout pool.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE
    }

    companion object {
        const val VIEW_TYPE = R.id.activity_share_to_friend_list_item
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4VLayout<ItemData>(itemView) {
        /**
         * Kept as a field so the click lambda reads the data most recently bound to this holder,
         * not a captured parameter.
         */
        private lateinit var itemData: ItemData

        override fun initViewData(position: Int, data: ItemData) {
            itemData = data

            // Rows with no profile are collapsed to GONE and left unbound.
            val userProfile: UserProfile = data.userProfile ?: run {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE

            // 展示
            itemView.visibility = View.VISIBLE
            // 头像
            val ivAvatar = itemView.findViewById<AvatarDoubleColorView>(R.id.iv_avatar)
            if (ivAvatar != null) {
                ivAvatar.setData(
                    userProfile.info.startColorStr,
                    userProfile.info.endColorStr,
                    userProfile.info.avatarBePng
                )
            }
            // 官方认证
            val identityInfo = userProfile.identity.icon
            val ivAvatarVFlag = itemView.findViewById<ImageView>(R.id.view_avatar_v_flag)
            if (ivAvatarVFlag != null) {
                if (identityInfo.isNullOrEmpty()) {
                    ivAvatarVFlag.visibility = View.GONE
                } else {
                    ivAvatarVFlag.visibility = View.VISIBLE
                    Glide.with(ivAvatarVFlag)
                        .load(identityInfo)
                        .centerCrop()
                        .into(ivAvatarVFlag)
                }
            }
            // 昵称
            val tvNickname = itemView.findViewById<TextView>(R.id.tv_nickname)
            if (tvNickname != null) {
                tvNickname.text = userProfile.info.nickname
            }
            // 重新布局昵称
            itemView.findViewById<TextView>(R.id.tv_nickname)?.requestLayout()
            // 点赞
            val energy = userProfile.energy
            // Zero or negative energy hides the like count entirely.
            val hasEnergy = energy > 0
            // 简介
            val intro = userProfile.info.intro
            val hasIntro = intro.isNullOrEmpty().not()
            // 身份：图标
            val identityIcon = userProfile.identity.icon
            val hasIdentityIcon = identityIcon.isNullOrEmpty().not()
            // 身份：称号
            val identityTitle = userProfile.identity.title
            val hasIdentityTitle = identityTitle.isNullOrEmpty().not()
            // 身份是否存在
            val hasIdentity = hasIdentityIcon || hasIdentityTitle
            // 点赞
            val tvLikeCount = itemView.findViewById<TextView>(R.id.tv_like_count)
            if (tvLikeCount != null) {
                // The "  |  " divider is added only when an identity badge or an intro follows.
                // With energy shown and neither present, the count stands alone.
                tvLikeCount.text =
                    "${energy.countFormat()} 表态${if (hasIdentity || hasIntro) "  |  " else ""}"
            }
            val tvLikeCount2 = itemView.findViewById<TextView>(R.id.tv_like_count)
            if (tvLikeCount2 != null) {
                tvLikeCount2.visibility = if (hasEnergy) View.VISIBLE else View.GONE
            }
            // 身份
            val layoutIdentityTitle = itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
            if (layoutIdentityTitle != null) {
                layoutIdentityTitle.radius(2)
            }
            // 官方认证
            val ivIdentityTitleVFlag = itemView.findViewById<ImageView>(R.id.iv_identity_title_v_flag)
            if (ivIdentityTitleVFlag != null) {
                // The flag's visibility tracks the icon, and Glide is asked to load identityIcon
                // whether or not the view is visible.
                ivIdentityTitleVFlag.visibility = if (hasIdentityIcon) View.VISIBLE else View.GONE
                //加载图片
                Glide.with(ivIdentityTitleVFlag)
                    .load(identityIcon)
                    .centerCrop()
                    .into(ivIdentityTitleVFlag)
            }
            // 身份称号
            val tvIdentityTitle = itemView.findViewById<TextView>(R.id.tv_identity_title)
            if (tvIdentityTitle != null) {
                tvIdentityTitle.visibility = if (hasIdentityTitle) View.VISIBLE else View.GONE
                tvIdentityTitle.text = identityTitle
            }
            // 身份
            val layoutIdentityTitle2 = itemView.findViewById<LinearLayout>(R.id.layout_identity_title)
            if (layoutIdentityTitle2 != null) {
                // The identity block is shown when either its icon or its title exists. The title
                // alone is enough to show it without the flag.
                layoutIdentityTitle2.visibility = if (hasIdentity) View.VISIBLE else View.GONE
            }
            // 简介
            val tvIntro = itemView.findViewById<TextView>(R.id.tv_intro)
            if (tvIntro != null) {
                // The intro shows only when there is no identity, so the two never appear
                // together. A profile with both shows the identity and hides the intro.
                tvIntro.visibility = if (hasIdentity.not() && hasIntro) View.VISIBLE else View.GONE
            }
            val tvIntro2 = itemView.findViewById<TextView>(R.id.tv_intro)
            if (tvIntro2 != null) {
                tvIntro2.text = intro
            }
            // 信息
            val layoutInfo = itemView.findViewById<LinearLayout>(R.id.layout_info)
            if (layoutInfo != null) {
                // If there is no energy, no identity and no intro, the whole info line collapses,
                // leaving just the avatar and the nickname.
                layoutInfo.visibility = if (hasEnergy || hasIdentity || hasIntro) View.VISIBLE else View.GONE
            }

            // 点击发送
            itemView.click {
                // The target id falls back from sessionId to the profile's yunxin accid, then to
                // an empty string. For example, sessionId null and accid "a1" produces
                // shareTo("a1", sessionTypeEnum, nickname).
                onItemClickListener?.shareTo(itemData.sessionId
                    ?: itemData.userProfile?.yunxin?.accid
                    ?: "",
                    itemData.sessionTypeEnum,
                    itemData.userProfile?.info?.nickname ?: ""
                )
            }
        }
    }
}
