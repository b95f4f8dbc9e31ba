/*
 * Shows a cover picker whose first cell is a built-in "add" item, followed by the adapter's data
 * covers. Getting an item at position n returns data item n-1. Tapping the first cell reports add.
 * Tapping a cover reports select, clears every selection and marks that cover. The host then
 * passes the chosen local image to setAddCover, which fills the add item and selects it.
 */
package com.rentevio.android.ui.module.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.setComplexImage

/**
 * 创建房间 -> 选择封面界面 封面列表适配器
 */
class CreateClubNoticeCoversAdapter : BaseAdapter4RecyclerView<ComplexImage>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<ComplexImage> {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.activity_create_club_notice_covers_item,
                parent,
                false
        )
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // One extra slot for the add item. For example, three covers give four cells, and
        // getItem(2) returns data item 1.
        return super.getItemCount() + 1
    }

    /**
     * The same instance is returned for position 0 throughout the adapter's life, so the image set
     * by setAddCover stays until it is replaced. itemFlag 1 marks this item as the add entry.
     */
    private val addBackgroundItem: ComplexImage = ComplexImage().apply {
        itemFlag = 1
    }

    override fun getItem(position: Int): ComplexImage {
        return if (position == 0) {
            addBackgroundItem
        } else {
            super.getItem(position - 1)
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<ComplexImage>(itemView) {
        override fun initViewData(position: Int, complexImage: ComplexImage) {
            itemView.findViewById<ImageView>(R.id.iv_image)?.setComplexImage(complexImage, 8, false,
                    R.drawable.createfeed_slelectcustomitem_bg, R.drawable.createfeed_slelectcustomitem_bg)

            // The selected overlay is never shown at position 0. A custom cover is shown there
            // through its image, not through the overlay.
            itemView.findViewById<FrameLayout>(R.id.layout_selected)?.visibility = if (position != 0 && complexImage.selected) {
                View.VISIBLE
            } else {
                View.GONE
            }
            itemView.findViewById<FrameLayout>(R.id.layout_add)?.visibility = if (position != 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The bottom divider is hidden on the last cell only.
            itemView.findViewById<View>(R.id.view_split_bottom)?.visibility =
                    if (position < itemCount - 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

            itemView.click {
                if (position == 0) {
                    onItemClickListener?.add(complexImage)
                } else {
                    onItemClickListener?.select(complexImage)
                    // The loop runs over itemCount, so the add item's selection is cleared as
                    // well, and only one cell stays selected.
                    for (index in 0 until itemCount) {
                        getItem(index).selected = false
                    }
                    complexImage.selected = true
                    // Every cell is redrawn, because the previously selected cell may be anywhere
                    // in the list.
                    notifyDataSetChanged()
                }
            }
        }
    }

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun add(complexImage: ComplexImage)
        fun select(complexImage: ComplexImage)
    }

    /**
     * Expects a local image path and its size. It clears all other selections and makes the add
     * cell the selected cover.
     */
    fun setAddCover(
            local: String,
            width: Int,
            height: Int
    ) {
        for (index in 0 until itemCount) {
            getItem(index).selected = false
        }
        getItem(0).apply {
            this.local = local
            this.width = width
            this.height = height
            selected = true
        }
        notifyDataSetChanged()
    }

}
