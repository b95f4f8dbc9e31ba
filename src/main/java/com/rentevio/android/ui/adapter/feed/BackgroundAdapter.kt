/*
 * Lists background choices for a feed being created, with a fixed custom-background entry placed
 * before the data items, so every data position is shifted by one. Selection lives in each item's
 * selected flag: the set methods and row clicks clear the other flags, mark one item and redraw
 * the whole list. Clicks on the first row go to selectCustomBgCallBack, and clicks on any other
 * row go to callback before the selection moves there.
 */
package com.rentevio.android.ui.adapter.feed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.isVisible

import com.rentevio.android.R
import com.rentevio.android.data.model.ComplexImage
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.extensions.setComplexImage
import com.rentevio.android.utils.ViewUtils

class BackgroundAdapter : BaseAdapter4RecyclerView<ComplexImage>() {
    /**
     * Shared entry shown at position 0; itemFlag 1 marks it, and setSelectedBackground stores the
     * chosen picture in its local field.
     */
    private val addBackgroundItem = ComplexImage().apply {
        itemFlag = 1
    } as ComplexImage

    /**
     * Holds the two colors passed to the last setSelectColor call, replaced as a pair each time.
     */
    private val colorlist = arrayListOf<Int>()
    var nowColorBrightness: Float = 0.5f

    /**
     * One more than the data count for the extra first row, so three data items give a count of 4.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    // Position 0 is the custom background entry, the data items follow it
    override fun getItem(position: Int): ComplexImage {
        return if (position == 0) {
            addBackgroundItem
        } else {
            super.getItem(position - 1)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<ComplexImage> {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_background_option,
                parent,
                false
            )
        )
    }

    var callback: (ComplexImage) -> Unit = {}
    var selectCustomBgCallBack: (ComplexImage) -> Unit = {}
    var selectColorBgCallBack: (ComplexImage) -> Unit = {}

    /** The input panel the create-feed screen last selected; -1 means none. */
    var selectInputType = -1

    /**
     * Clears every flag, then selects position 2, which is the data item at index 1; with three
     * data items the loop clears positions 0 to 3. Any exception in the block is caught and
     * dropped, so the steps after the failing one, such as storing the colors and redrawing, do
     * not run.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectColor(color1: Int, color2: Int, brightness: Float) {
        try {
            for (index in 0 until itemCount) {
                getItem(index).selected = false
            }
            getItem(2).selected = true
            colorlist.clear()
            colorlist.add(color1)
            colorlist.add(color2)
            nowColorBrightness = brightness
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Clears all flags, puts the uri on the position-0 entry and marks it, so the next bind loads
     * that uri into the first row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedBackground(uri: String) {
        for (index in 0 until itemCount) {
            getItem(index).selected = false
        }
        getItem(0).local = uri
        getItem(0).selected = true
        notifyDataSetChanged()
    }

    /**
     * Marks the first data item (position 1) without clearing other flags and returns it; with no
     * data items itemCount is 1, so a new empty ComplexImage is returned and nothing is marked.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onClickFirstBg(): ComplexImage {
        return if (itemCount > 1) {
            val bg = getItem(1)
            bg.selected = true
            notifyDataSetChanged()
            bg
        } else {
            ComplexImage()
        }
    }

    inner class ViewHolder(itemView: View) :
        BaseViewHolder4RecyclerView<ComplexImage>(itemView) {
        /**
         * All three overlays are reset first because holders are recycled; the position-0 branch
         * then hides the selection mark and shows the add overlay.
         */
        override fun initViewData(position: Int, data: ComplexImage) {
            itemView.findViewById<FrameLayout>(R.id.addImage)?.isVisible = false
            itemView.findViewById<View>(R.id.colorView)?.isVisible = false
            itemView.findViewById<FrameLayout>(R.id.colorSelected)?.isVisible = data.selected
            ViewUtils.setClipViewCornerRadius(itemView.findViewById<ImageView>(R.id.image), 8)
            if (position == 0) {
                itemView.findViewById<FrameLayout>(R.id.colorSelected)?.isVisible = false
                itemView.findViewById<FrameLayout>(R.id.addImage)?.isVisible = true
                itemView.findViewById<ImageView>(R.id.image)
                    .setBackgroundDrawable(null)
                itemView.findViewById<ImageView>(R.id.image)
                    ?.setComplexImage(
                        data,
                        8,
                        resId = R.drawable.createfeed_slelectcustomitem_bg,
                        errorResId = R.drawable.createfeed_slelectcustomitem_bg
                    )
            } else {
                itemView.findViewById<ImageView>(R.id.image)
                    ?.setComplexImage(
                        data, 8,
                        resId = R.drawable.createfeed_slelectcustomitem_bg,
                        errorResId = R.drawable.createfeed_slelectcustomitem_bg
                    )
            }

            // The handler keeps this bind's position and item, and callback runs before the
            // selection moves, so the listener still sees the old flags on other items.
            clicks(itemView) {
                if (position == 0) {
                    selectCustomBgCallBack.invoke(data)
                } else {
                    callback.invoke(data)

                    for (k in 0 until itemCount) {
                        if (getItem(k) != data && getItem(k).selected) {
                            getItem(k).selected = false
                        }
                    }
                    data.selected = true
                    notifyDataSetChanged()
                }
            }
        }
    }
}
