/*
 * Shows a list of avatar images, where each Item carries a path and a url. A non-empty path is
 * shown in preference to the url. An item with neither hides its image and clears the drawable, so
 * a recycled holder never keeps the previous avatar. Taps pass the bound item to
 * onItemClickListener when one is set.
 */
package com.rentevio.android.ui.module.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.isVisible

import com.rentevio.android.R
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setImage

import java.io.Serializable

class UserAvatarsAdapter : BaseAdapter4RecyclerView<UserAvatarsAdapter.Item>() {
    /**
     * Serializable lets items be put into an Intent or Bundle.
     */
    class Item : Serializable {
        /**
         * 用于直接设置 setImage 方法 value;
         */
        var path: String = ""

        /**
         * 用于直接设置 setImage 方法 value;
         */
        var url: String = ""
    }

    /**
     * When this is null, taps do nothing; it is read at tap time, so it can be set after binding.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<Item> = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_user_avatars_item, parent, false)
    )

    interface OnItemClickListener {
        fun click(data: Item)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<Item>(itemView) {
        override fun initViewData(position: Int, data: Item) {
            // Example: path "" and url "u" gives "u"; path "p" gives "p" whatever url holds. Both
            // fields are non-null, so orEmpty never changes the result.
            val value = data.path.isNullOrEmpty().let {
                // 默认头像是有可能为空对;
                if (it) {
                    data.url
                } else {
                    data.path
                }
            }.orEmpty()

            if (value.isEmpty()) {
                // Clearing the drawable as well as hiding the view stops a recycled holder from
                // showing an old image if it is made visible again.
                itemView.findViewById<ImageView>(R.id.iv_avatar)?.apply { isVisible = false }
                itemView.findViewById<ImageView>(R.id.iv_avatar)?.apply {
                    setImageDrawable(
                        null
                    )
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_avatar)?.apply { isVisible = true }
                itemView.findViewById<ImageView>(R.id.iv_avatar)?.apply {
                    // The image is drawn with 12 dp rounded corners.
                    setImage(
                        value,
                        radiusDp = 12
                    )
                }
            }

            itemView.click {
                onItemClickListener?.click(data)
            }
        }
    }
}
