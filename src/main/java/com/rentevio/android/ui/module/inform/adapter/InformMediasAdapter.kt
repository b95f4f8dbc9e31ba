/*
 * Backs a media-picking grid in which the picked LocalMedia items appear as thumbnails, followed
 * by an extra add cell when there is room. getItemCount decides whether that extra cell exists.
 * getItem answers for it with a blank LocalMedia. getItemViewType sends any item without an
 * islandPath to the add layout. Taps on the add cell and on each thumbnail's close button go to
 * onClickListener, which the owner must set.
 */
package com.rentevio.android.ui.module.inform.adapter

import com.rentevio.android.ui.extensions.islandPath
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setComplexImage
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DateUtils

class InformMediasAdapter : BaseAdapter4RecyclerView<LocalMedia>() {

    /**
     * Returns a new list of the stored items whose islandPath is set; items with a null or empty
     * islandPath are dropped.
     */
    fun getMedias(): ArrayList<LocalMedia> {
        val result = arrayListOf<LocalMedia>()
        if (getData().isEmpty()) return result
        val medias = ArrayList<LocalMedia>(getData())
        medias.filter { !it.islandPath.isNullOrEmpty() }.let { result.addAll(it) }
        return result
    }

    override fun getItemViewType(position: Int): Int {
        val model = getItem(position)
        // Any item without an islandPath gets type 1, which onCreateViewHolder turns into the add
        // layout; type 0 gets the thumbnail layout.
        return if (model.islandPath.isNullOrEmpty()) {
            1
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        // With nothing picked, the list shows only the add cell.
        if (getData().isNullOrEmpty()) return 1

        var isVideo = false
        run outer@{
            getData().forEach {
                if (PictureMimeType.isHasVideo(it.mimeType)) {
                    isVideo = true
                    return@outer
                }
            }
        }

        // Once any item is a video, no add cell is appended, so the count equals the stored items.
        if (isVideo) return super.getItemCount()

        // Otherwise the add cell appears only below four items: 2 images give 3 cells, and 4
        // images give 4.
        return if (getData().size >= 4) {
            super.getItemCount()
        } else {
            super.getItemCount() + 1
        }
    }

    override fun getItem(position: Int): LocalMedia {
        // Positions past the stored items, meaning the add cell, get a fresh empty LocalMedia
        // instead of an index error.
        return if (position < super.getItemCount()) {
            super.getItem(position)
        } else {
            LocalMedia()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<LocalMedia> {
        return if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_add, parent, false)
            AddViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_normal, parent, false)
            ViewHolder(view)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<LocalMedia>(itemView) {
        override fun initViewData(position: Int, media: LocalMedia) {
            itemView.findViewById<ImageView>(R.id.image)?.let {
                it.setComplexImage(ComplexImage(media.islandPath), 2)
            }
            itemView.findViewById<TextView>(R.id.tv_duration)?.let {
                // The duration label shows only for video items, though its text is set for every
                // item.
                it.visibility = if (PictureMimeType.isHasVideo(media.mimeType)) View.VISIBLE else View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_duration)?.let {
                it.text = DateUtils.formatDurationTime(media.duration)
            }
            itemView.findViewById<ImageView>(R.id.close)?.click {
                onClickListener?.delete(media)
            }
        }
    }

    inner class AddViewHolder(itemView: View) : BaseViewHolder4RecyclerView<LocalMedia>(itemView) {
        override fun initViewData(position: Int, data: LocalMedia) {
            itemView.click { onClickListener?.add() }
        }
    }


    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun add()
        fun delete(media: LocalMedia)
    }

}
