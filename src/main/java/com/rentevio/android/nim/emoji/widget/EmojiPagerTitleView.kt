/*
 * Renders one tab of the emoji picker's indicator strip from an EmojiPagerTitle and acts as a
 * MagicIndicator title view. The indicator calls onSelected or onDeselected. Each call rewrites
 * the label's color and visibility, the icon and the tab background from the matching set of
 * fields on tab, so the view keeps no selection state of its own. The swipe-progress callbacks are
 * left empty, so the look switches at once instead of blending during a swipe.
 */
package com.rentevio.android.nim.emoji.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.extensions.setImage
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class EmojiPagerTitleView(context: Context, var tab: EmojiPagerTitle) :
    LinearLayout(context),
    IPagerTitleView {
    init {
        // Inflates the tab layout into this view. Every lookup below searches it by id, and if an
        // id is missing, the safe call just skips that step.
        inflate(context, R.layout.im_item_emoji_tab, this)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        // An empty label hides the text view, so an icon-only tab gives the label no space.
        if (tab.text.isEmpty()) {
            findViewById<TextView>(R.id.text)?.visibility = GONE
        } else {
            findViewById<TextView>(R.id.text)?.setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.text)?.visibility = VISIBLE
        }
        // Icon choice has a set order: a nonzero resource id wins over a URL, and with neither the
        // image is hidden. For example, a tab with selectedDrawableId set shows that resource even
        // when selectedIconUrl is also filled.
        if (tab.selectedDrawableId != 0) {
            findViewById<ImageView>(R.id.image)?.setImageResource(tab.selectedDrawableId)
            findViewById<ImageView>(R.id.image)?.visibility = VISIBLE
        } else if (tab.selectedIconUrl.isNotEmpty()) {
            findViewById<ImageView>(R.id.image)?.setImage(tab.selectedIconUrl)
            findViewById<ImageView>(R.id.image)?.visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.image)?.visibility = GONE
        }

        // A null selected background falls back to a transparent drawable, so the background that
        // onDeselected set does not carry over.
        if (tab.selectedBackgroundDrawable != null) {
            findViewById<LinearLayout>(R.id.emojiTabLayout)?.background =
                tab.selectedBackgroundDrawable
        } else {
            findViewById<LinearLayout>(R.id.emojiTabLayout)?.background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        if (tab.text.isEmpty()) {
            findViewById<TextView>(R.id.text)?.visibility = GONE
        } else {
            // The deselected label gets a different color from the white set on selection.
            findViewById<TextView>(R.id.text)?.setTextColor(Color.parseColor("#8fffffff"))
            findViewById<TextView>(R.id.text)?.visibility = VISIBLE
        }
        // This uses the same order as onSelected, but reads the unselected fields drawableId and
        // iconUrl.
        if (tab.drawableId != 0) {
            findViewById<ImageView>(R.id.image)?.setImageResource(tab.drawableId)
            findViewById<ImageView>(R.id.image)?.visibility = VISIBLE
        } else if (tab.iconUrl.isNotEmpty()) {
            findViewById<ImageView>(R.id.image)?.setImage(tab.iconUrl)
            findViewById<ImageView>(R.id.image)?.visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.image)?.visibility = GONE
        }

        if (tab.backgroundDrawable != null) {
            findViewById<LinearLayout>(R.id.emojiTabLayout)?.background = tab.backgroundDrawable
        } else {
            findViewById<LinearLayout>(R.id.emojiTabLayout)?.background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    /**
     * No in-between styling while the pager is dragged; only the two selection callbacks change
     * the tab.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }
}
