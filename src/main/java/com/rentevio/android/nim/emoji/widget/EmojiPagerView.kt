/*
 * Shows the built-in emoji set as an 8-column scrolling grid and reports taps to a pick listener.
 * The adapter asks EmojiManager for the item count, for each cell's drawable and, on a tap, for
 * the text passed to onEmojiPick. All three are keyed by adapter position.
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
import com.rentevio.android.nim.uikit.business.session.emoji.EmojiManager
import com.rentevio.android.utils.ViewUtils

class EmojiPagerView(context: Context, var listener: IEmoticonPickListener?) : LinearLayout(context) {

    init {
        inflate(context, R.layout.im_item_emoji_layout, this)

        findViewById<RecyclerView?>(R.id.recyclerView)?.also { recyclerView ->
            recyclerView.adapter = EmojiAdapter()
            // The span count of 8 must match the span count given to both decorations below,
            // because they work out each cell's column from the position modulo that count.
            recyclerView.layoutManager = GridLayoutManager(context, 8)
            recyclerView.addItemDecoration(EmojiSpacingDecoration(8, 12, true))
            recyclerView.addItemDecoration(EmojiBottomItemDecoration(8, 50))
        }
    }

    inner class EmojiAdapter : RecyclerView.Adapter<EmojiAdapter.ViewHolder>() {
        init {
            // getItemId returns the position itself, so the ids stay stable only while
            // EmojiManager's list keeps its order.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.im_item_emoji_layout_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = EmojiManager.getDisplayCount()

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.initViewData(position)
        }

        override fun getItemId(position: Int): Long = position.toLong()

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun initViewData(position: Int) {
                val image = itemView.findViewById<ImageView>(R.id.image)
                image?.setImageDrawable(
                    EmojiManager.getDisplayDrawable(
                        image.context,
                        position
                    )
                )

                // The corner clip is applied on every bind, including when a recycled holder is
                // bound again.
                ViewUtils.setClipViewCornerRadius(itemView.findViewById<ImageView>(R.id.image), 12)

                // The listener property is read when the cell is tapped, not when it is bound, so
                // assigning a new listener affects later taps on cells already shown. A null
                // listener drops the tap.
                itemView.setOnClickListener {
                    listener?.onEmojiPick(EmojiManager.getDisplayText(position))
                }
            }
        }
    }
}
