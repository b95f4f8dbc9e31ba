/*
 * Renders VIP purchase instructions as RecyclerView rows, each with a plain-text title and content
 * parsed from HTML. Links inside the content are made tappable, and their URL spans are restyled
 * once the text has been set. Every row except the last shows a bottom divider.
 */
package com.rentevio.android.ui.module.user.adapter

import android.graphics.Typeface
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.http.response.model.VipPurchaseInstruction
import com.rentevio.android.ui.base.BaseAdapter4RecyclerView
import com.rentevio.android.ui.base.BaseViewHolder4RecyclerView
import com.rentevio.android.ui.view.widget.AutolinkSpan
import com.rentevio.android.utils.ResourceUtils

class VipPurchaseInstructionsAdapter : BaseAdapter4RecyclerView<VipPurchaseInstruction>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder4RecyclerView<VipPurchaseInstruction> {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_vip_purchase_instructions_item, parent, false)
        )
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder4RecyclerView<VipPurchaseInstruction>(itemView) {
        override fun initViewData(position: Int, data: VipPurchaseInstruction) {
            itemView.findViewById<TextView>(R.id.tv_title)?.text = data.title
            val content = data.content
            itemView.findViewById<TextView>(R.id.tv_content)?.let {
                // The content is treated as HTML markup, so tags such as anchors become spans
                // rather than literal text.
                it.text = Html.fromHtml(content)
                // Without this movement method, the link spans would still be drawn but tapping
                // them would not follow the link.
                it.movementMethod = LinkMovementMethod.getInstance()
                // Runs after the HTML text is set, since it restyles the URL spans already in the
                // text, here in white, in the regular (not bold) typeface.
                AutolinkSpan.replaceURLSpan(
                    it, ResourceUtils.getColor(R.color.white), Typeface.DEFAULT,
                    true
                )
            }
            // Same rule as the other lists: with 4 rows, only position 3 hides its divider,
            // because 3 + 1 == 4.
            itemView.findViewById<View>(R.id.view_split_bottom)
                ?.setVisibility(if (position + 1 == itemCount) View.GONE else View.VISIBLE)
        }
    }
}
