/*
 * Renders a template card with an optional image, a title, a body and an icon label, all read from
 * the message attachment. Empty image, title or body hides its own view. The image ratio is
 * clamped to a range. Both the whole item and the icon row open the content URL through
 * RouterActivity. The class is open and `content` is protected so subclasses can reuse the same
 * attachment access.
 */
package com.rentevio.android.nim.session.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.nim.message.model.CustomMessageShell
import com.rentevio.android.nim.message.model.TemplateContent
import com.rentevio.android.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.rentevio.android.nim.uikit.common.ui.widget.MaxLayout
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.extensions.radius
import com.rentevio.android.ui.extensions.regexRN
import com.rentevio.android.ui.view.widget.FixedRatioFrameLayout
import com.rentevio.android.ui.view.widget.HotImageView
import com.rentevio.android.utils.ResourceUtils

/**
 * 自定义消息ViewHolder：模板消息
 */
open class MsgViewHolderTemplate(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    override fun inflateContentView() {}

    override fun bindContentView() {
        contentContainer?.background = null

        // The content box gets 16 rounded corners and a translucent dark background on every bind.
        view.findViewById<MaxLayout>(R.id.layout_message_item_template_content)?.run {
            radius(16)
            setBackgroundColor(ResourceUtils.getColor(R.color._1A1A1A_80))
        }

        view.findViewById<FixedRatioFrameLayout>(R.id.layout_message_item_template_image)?.run {
            visibility = if (content.image.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The image ratio is clamped to between 3:4 and 6:1. For example, 1200x100 gives 12,
            // which becomes 6:1; 300x600 gives 0.5, which becomes 3:4; 800x600 gives 1.33 and is
            // kept. A zero height with a positive width gives infinity, which maps to 6:1.
            var ratioW = content.imageWidth
            var ratioH = content.imageHeight
            val ratio = ratioW.toFloat() / ratioH
            if (ratio > 6f) {
                ratioW = 6
                ratioH = 1
            } else if (ratio < 0.75f) {
                ratioW = 3
                ratioH = 4
            }
            setRatio(ratioW, ratioH)
        }
        view.findViewById<HotImageView>(R.id.iv_message_item_template_image)?.setData(content.image, 4)
        view.findViewById<TextView>(R.id.tv_message_item_template_title)?.run {
            // Visibility is tested on the raw title, while the shown text is the regexRN result.
            visibility = if (content.title.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            text = content.title.regexRN()
        }
        view.findViewById<TextView>(R.id.tv_message_item_template_content)?.run {
            visibility = if (content.content.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            text = content.content.regexRN()
        }
        // The icon text has no visibility check and is always set.
        view.findViewById<TextView>(R.id.tv_message_item_template_icon)?.run {
            text = content.icon.regexRN()
        }
        // The icon row reuses onItemClick, so tapping it behaves like tapping the item.
        view.findViewById<LinearLayout>(R.id.layout_message_item_template_icon)?.click { onItemClick() }
    }

    override fun onItemClick() {
        // Nothing opens if the activity can't be reached; "模板消息" is passed to the router alongside
        // the URL.
        val activity = msgAdapter?.container?.activity ?: return
        RouterActivity.newInstance(activity, content.url, "模板消息")
    }

    override fun getContentResId() = R.layout.im_message_item_template

    /**
     * This cast throws when the attachment is null or not a CustomMessageShell.
     */
    protected val content: TemplateContent
        get() {
            val attachment = message.attachment
            val customMessageShell = attachment as CustomMessageShell<TemplateContent>
            return customMessageShell.content
        }
}
