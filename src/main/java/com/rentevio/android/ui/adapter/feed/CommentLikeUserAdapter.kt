/*
 * Shows the users who liked a comment, one avatar and nickname per row, plus a footer row for any
 * item whose myId is "end". getItemViewType picks the holder type, onCreateViewHolder inflates the
 * matching layout, and taps on user rows are passed to onClickListener.
 */
package com.rentevio.android.ui.adapter.feed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.CommentLikeUser
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ImageThumbnailUtils

class CommentLikeUserAdapter : BaseAdapter4RecyclerView<CommentLikeUser>() {
    /**
     * Type 1 is the footer and type 0 a normal user row; the "end" check is the only rule.
     */
    override fun getItemViewType(position: Int): Int {
        if (getItem(position).myId == "end") {
            return 1
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<CommentLikeUser> {
        if (viewType == 1) {
            return EndViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_endtext, parent, false))
        } else {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.activity_comment_like_user_item, parent, false
                )
            )
        }

    }

    inner class EndViewHolder(itemView: View) :
        BaseViewHolder4RecyclerView<CommentLikeUser>(itemView) {
        /**
         * The footer layout is shown as inflated, so there is nothing to bind.
         */
        override fun initViewData(position: Int, data: CommentLikeUser) {

        }

    }

    inner class ViewHolder(itemView: View) :
        BaseViewHolder4RecyclerView<CommentLikeUser>(itemView) {
        /**
         * Set on every bind so the tap handler reports the item this holder shows now, not the one
         * from an earlier bind.
         */
        private lateinit var commentLikeUser: CommentLikeUser

        @SuppressLint("SetTextI18n")
        override fun initViewData(position: Int, data: CommentLikeUser) {
            commentLikeUser = data
            // The avatar URL goes through passportAvatar, and default_avatar is used both while
            // loading and on failure.
            itemView.findViewById<ImageView>(R.id.iv_avatar)?.setImage(
                ImageThumbnailUtils.passportAvatar(data.avatar),
                true,
                0,
                ImageView.ScaleType.CENTER_CROP,
                R.drawable.default_avatar,
                R.drawable.default_avatar,
                false,
                0,
                0
            )
            itemView.findViewById<TextView>(R.id.tv_nickname)?.text = data.nickname
            itemView.click {
                onClickListener?.onSelect(commentLikeUser)
            }
        }

    }

    /**
     * When null, taps on user rows do nothing.
     */
    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onSelect(commentLikeUser: CommentLikeUser)
    }
}
