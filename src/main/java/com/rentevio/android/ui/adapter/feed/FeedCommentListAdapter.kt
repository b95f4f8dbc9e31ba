/*
 * Shows a list of FeedLikeList entries as rows with each entry's passport avatar and nickname, and
 * passes row taps to an optional listener. onCreateViewHolder inflates the same row layout for
 * every viewType, and the inner ViewHolder fills it in initViewData. The holder keeps the entry it
 * last bound, so a recycled row's click reports the entry it shows now. While onClickListener is
 * null, taps do nothing.
 */
package com.rentevio.android.ui.adapter.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.FeedLikeList
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ImageThumbnailUtils

class FeedCommentListAdapter : BaseAdapter4RecyclerView<FeedLikeList>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<FeedLikeList> {
        // The parent is passed only for layout parameters; attachToRoot is false because
        // RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.activity_feed_comment_list_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder : BaseViewHolder4RecyclerView<FeedLikeList> {
        private lateinit var feedLikeList: FeedLikeList

        constructor(itemView: View) : super(itemView)

        override fun initViewData(position: Int, data: FeedLikeList) {
            feedLikeList = data

            // Avatar thumbnail, center-cropped, with the default avatar as placeholder and error image
            itemView.findViewById<ImageView>(R.id.iv_avatar)?.setImage(
                ImageThumbnailUtils.passportAvatar(data.passport.avatar),
                true,
                0,
                ImageView.ScaleType.CENTER_CROP,
                R.drawable.default_avatar,
                R.drawable.default_avatar,
                false,
                0,
                0
            )
            itemView.findViewById<TextView>(R.id.tv_nickname)?.text = data.passport.nickname

            itemView.click {
                onClickListener?.onSelect(feedLikeList)
            }
        }
    }

    interface OnClickListener {
        fun onSelect(feedLikeList: FeedLikeList)
    }

    /**
     * Read when a tap happens, so a listener set after rows are bound still takes effect.
     */
    var onClickListener: OnClickListener? = null
}
