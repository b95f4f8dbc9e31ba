/*
 * Binds the emoticon grid, which always has one more position than the shared list in
 * PassportEmoticonManager. Outside edit mode, the extra position is an add tile at position 0 and
 * the emoticons shift one place to the right. In edit mode, the emoticons start at position 0 and
 * the extra position is left blank at the end. The activity supplies clickItem and selectPicture
 * to react to taps.
 */
package com.rentevio.android.nim.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.utils.ViewUtils

class PassportEmoticonAdapter : BaseAdapter4RecyclerView<UserEmoticon>() {

    /**
     * Any change rebinds every tile, because the add tile appears or disappears and every emoticon
     * moves by one position.
     */
    var edit: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Called after an edit-mode tap has flipped the item's isSelected flag.
     */
    var clickItem = { item: UserEmoticon -> }
    var selectPicture = {}

    /**
     * Adds one for the add tile or the blank tail, so three emoticons give four positions.
     */
    override fun getItemCount() = PassportEmoticonManager.getEmoticons().size + 1

    /**
     * Unshifted lookup used in edit mode. An out-of-range position, such as the last one, gets a
     * fresh empty UserEmoticon instead of throwing.
     */
    override fun getItem(position: Int): UserEmoticon {
        return if (position >= 0 && position < PassportEmoticonManager.getEmoticons().size) {
            PassportEmoticonManager.getEmoticons()[position]
        } else {
            UserEmoticon()
        }
    }

    /**
     * Shifted lookup used in normal mode: position 0 gets an empty placeholder, position 1 the
     * first emoticon, and itemCount-1 the last one.
     */
    fun getOriginItem(position: Int): UserEmoticon {
        return if (position == 0) {
            UserEmoticon()
        } else {
            PassportEmoticonManager.getEmoticons()[position - 1]
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4RecyclerView<UserEmoticon> {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_passport_emoticon_item, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<UserEmoticon>(itemView) {

        override fun initViewData(position: Int, data: UserEmoticon) {

            // Views are recycled, so every part is hidden and the click handler is reset before
            // the tile takes its new role.
            itemView.findViewById<ImageView>(R.id.image)?.visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.image_edit)?.visibility = View.INVISIBLE
            itemView.findViewById<ImageView>(R.id.iv_selected)?.visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.layout_add)?.visibility = View.INVISIBLE
            itemView.setOnClickListener {  }

            // With three emoticons, normal mode shows the add tile at 0 and emoticons 0 to 2 at
            // positions 1 to 3. Edit mode shows emoticons 0 to 2 at positions 0 to 2 and leaves
            // position 3 fully hidden and inert.
            if (!edit && position == 0) {
                itemView.findViewById<View>(R.id.layout_add)?.visibility = View.VISIBLE
                itemView.setOnClickListener {
                    selectPicture()
                }
                return
            } else {
                if (edit && position == itemCount - 1) {
                    return
                }
            }

            // The normal-mode image uses the shifted lookup, while image_edit below uses the bound
            // data. Only one of the two is visible for a given mode.
            itemView.findViewById<ImageView>(R.id.image)?.apply {
                setBackgroundResource(R.drawable.im_emoji_layout_item_background)
                Glide.with(context).load(getOriginItem(position).emoticon).centerInside().into(this)
                ViewUtils.setClipViewCornerRadius(this, 12)
                visibility = if (edit) View.INVISIBLE else View.VISIBLE
            }


            itemView.findViewById<ImageView>(R.id.image_edit)?.apply {
                setBackgroundResource(R.drawable.im_emoji_layout_item_background)
                Glide.with(context).load(data.emoticon).centerInside().into(this)
                ViewUtils.setClipViewCornerRadius(this, 12)
                visibility = if (edit) View.VISIBLE else View.INVISIBLE
            }

            // Taps only act in edit mode. Each one toggles the selection and redraws all tiles so
            // the markers update.
            itemView.setOnClickListener {
                if (edit) {
                    data.isSelected = !data.isSelected
                    clickItem(data)
                    notifyDataSetChanged()
                }
            }

            // The marker is shown only in edit mode. The next block picks the selected or
            // unselected drawable from the item's flag.
            itemView.findViewById<ImageView>(R.id.iv_selected)?.apply {
                visibility = if (edit) View.VISIBLE else View.INVISIBLE
            }

            itemView.findViewById<ImageView>(R.id.iv_selected)?.apply {
                setImageResource(if (data.isSelected) R.drawable.im_select_ed else R.drawable.im_select_nor)
            }
        }
    }

}
