/*
 * Shows a tip-attachment message as a centered tip line. The regular content container is hidden,
 * and the base holder's tip views carry the text from the MiddleTipsShell.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import android.widget.RelativeLayout
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.MiddleTipsShell
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

class MsgViewHolderMiddleTipsSpam(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {
    override fun getContentResId(): Int {
        return 0
    }

    override fun inflateContentView() {
    }

    override fun isMiddleItem(): Boolean {
        return true
    }

    override fun bindContentView() {
        contentContainer!!.visibility = View.GONE
        setTipLayout()

        // Every property is set on each bind because holders are reused; the tip gets 8dp side
        // padding and 1dp top and bottom padding.
        val defaultPadding = ScreenUtils.dpToPx(8)
        val defaultPaddingTopBottom = ScreenUtils.dpToPx(1)
        /**
         * 文本消息
         */
        tipTextView?.run {
            text = "${middleTipsShell.content}"
            setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
            setPadding(
                defaultPadding,
                defaultPaddingTopBottom,
                defaultPadding,
                defaultPaddingTopBottom
            )
        }
        // The report view is hidden and emptied, and its left padding is zeroed, so nothing from a
        // previously bound message shows through.
        tipReportTextView?.run {
            visibility = View.GONE
            text = ""
            setBackgroundColor(ResourceUtils.getColor(R.color.transparent))
            setPadding(
                0,
                paddingTop,
                paddingRight,
                paddingBottom
            )
        }
        // The top margin is reset to zero. Taps on the tip go to onItemClick, which is empty in
        // this holder, so they have no effect.
        tipLayout?.run {
            (layoutParams as RelativeLayout.LayoutParams).topMargin = 0
            this.click {
                onItemClick()
            }
        }
    }

    /**
     * Precondition: the attachment must be a MiddleTipsShell, or this getter throws.
     */
    protected val middleTipsShell: MiddleTipsShell
        get() = message.attachment as MiddleTipsShell

    override fun onItemClick() {}
}
