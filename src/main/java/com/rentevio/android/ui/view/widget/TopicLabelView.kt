/*
 * Shows a topic's name in a tinted pill label and hides the whole view when the topic or its name
 * is missing.
 */
package com.rentevio.android.ui.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.rentevio.android.R
import com.rentevio.android.http.response.model.Topic
import com.rentevio.android.utils.ColorUtils
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ViewUtils

class TopicLabelView: FrameLayout {
	constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)
	
	init {
		LayoutInflater.from(context).inflate(R.layout.layout_topic_label_view, this)
	}
	
	fun setTopic(topic: Topic?, from: String) {
		if (topic == null || topic.name.isNullOrEmpty()) {
			visibility = View.GONE
			return
		}
		isSelected = true
		findViewById<MarqueeTextView>(R.id.tv_topic_name)?.showMarqueeText(topic.name!!)
		// mutate() gives this view its own drawable state, so the tint does not spread to other
		// users of the same background resource.
		background = DrawableCompat.wrap(ResourceUtils.getDrawable(R.drawable.layout_topic_label_view_bg)).mutate().apply {
			var colors = topic.foregroundColor ?: arrayListOf()
			// Only the first color is used. A missing or empty list falls back to a fixed value,
			// so setTint always gets a color.
			if (colors.isEmpty()) colors.add(0xB8FE)
			colors[0].let { DrawableCompat.setTint(this, Color.parseColor(ColorUtils.longToColorString(it))) }
		}
		visibility = View.VISIBLE
		ViewUtils.clicks(this) {
		}
	}
}
