/*
 * Shows the user's collected emoticons in a four-column grid whose first cell is an add button,
 * and passes picks and add taps to an IEmoticonPickListener. The inner adapter reads
 * PassportEmoticonManager.getEmoticons() on every count and bind, shifting positions by one for
 * the add cell, so it keeps no copy of the list. An EventBus subscription rebinds the whole grid
 * on EmojiCollectChange, and re-attaching refreshes it as well.
 */
package com.rentevio.android.nim.emoji.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.UserEmoticon
import com.rentevio.android.nim.emoji.PassportEmoticonManager
import com.rentevio.android.ui.event.EventCode
import com.rentevio.android.ui.event.EventModel
import com.rentevio.android.ui.extensions.setImage
import com.rentevio.android.utils.ViewUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PassportEmoticonPagerView(context: Context, listener: IEmoticonPickListener?) : LinearLayout(context) {

    /**
     * Read at click time through the outer-class reference, so a newly assigned listener also
     * serves cells already bound; null makes taps do nothing.
     */
    var listener: IEmoticonPickListener? = null
    /**
     * Set only when the inflated layout contains a recyclerView; reading it otherwise throws.
     */
    private lateinit var passportEmoticonAdapter: PassportEmoticonAdapter

    init {
        this.listener = listener

        // Registered here and on attach if needed, unregistered on detach, so a view that is
        // detached and then re-attached still gets refresh events.
        EventBus.getDefault().register(this)
        inflate(context, R.layout.im_item_emoji_layout, this)
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            passportEmoticonAdapter = PassportEmoticonAdapter()
            adapter = passportEmoticonAdapter
            // Four spans, matching the first argument of both decorations below.
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(EmojiSpacingDecoration(4, 24, true))
            addItemDecoration(EmojiBottomItemDecoration(4, 38))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventReceive(eventModel:EventModel){
        // Other event codes are ignored; a full notifyDataSetChanged fits because item ids are
        // positions and shift when the list changes.
        when(eventModel.eventCode){
            EventCode.EmojiCollectChange -> {
                passportEmoticonAdapter.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The refresh runs only on a re-attach, since events sent while unregistered were never
        // received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
            passportEmoticonAdapter.notifyDataSetChanged()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    inner class PassportEmoticonAdapter() :
        androidx.recyclerview.widget.RecyclerView.Adapter<PassportEmoticonAdapter.ViewHolder>() {

        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // View type 0 is an emoticon cell; any other type, here only 1 for the add cell, gets
            // the add layout and AddViewHolder.
            return if(viewType == 0){
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.im_item_emoji_layout_item, parent, false)
                ViewHolder(view)
            }else {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.im_item_emoji_layout_item_add, parent, false)
                AddViewHolder(view)
            }
        }

        fun getItem(position: Int): UserEmoticon {
            // Position 0 maps to an empty placeholder and position n to emoticon n-1; with three
            // emoticons, positions 1 to 3 read indexes 0 to 2.
            return if (position == 0) {
                UserEmoticon()
            } else {
                PassportEmoticonManager.getEmoticons()[position - 1] as UserEmoticon
            }
        }

        override fun getItemCount(): Int {
            // Plus one for the add cell, so an empty list still shows a single add button.
            return PassportEmoticonManager.getEmoticons().size +1
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.initViewData(position)
        }

        /**
         * Ids equal positions, so an emoticon's id changes whenever an earlier one is added or
         * removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        // The first cell is the "add" button, the rest are emoticons
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                1
            } else {
                0
            }
        }

        open inner class ViewHolder(itemView: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            open fun initViewData(position: Int) {
                val item = getItem(position)
                itemView.findViewById<ImageView>(R.id.image)?.apply {
                    setBackgroundResource(R.drawable.im_emoji_layout_item_background)
                    setImage(item.emoticon, false, 0, ImageView.ScaleType.CENTER_INSIDE, 0, 0)
                }
                ViewUtils.setClipViewCornerRadius(itemView.findViewById<ImageView>(R.id.image),12)
                // The item is captured at bind time, while the listener is looked up on each tap.
                itemView.setOnClickListener {
                    this@PassportEmoticonPagerView.listener?.onEmoticonPick(item)
                }
            }
        }

        inner class AddViewHolder(itemView: View) : ViewHolder(itemView) {

            /**
             * Overrides without calling super, so the add cell never calls getItem or loads an
             * image and only reports onEmoticonAdd.
             */
            override fun initViewData(position: Int) {
                itemView.setOnClickListener {
                    this@PassportEmoticonPagerView.listener?.onEmoticonAdd()
                }
            }
        }
    }
}
