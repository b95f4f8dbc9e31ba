/*
 * Shows a piece of text behind an activity icon and sets up the expand button and its container
 * around it. When invoked with the text, it prefixes the activity key, swaps the key's characters
 * for a 22x16 dp icon span and puts the result in the text view. Whether the expand controls show,
 * and whether the container is clickable, depends on whether the text is non-empty and differs
 * from the stored activity word.
 */
package com.rentevio.android.ui.module.island.activity

import android.text.SpannableString
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.rentevio.android.R
import com.rentevio.android.ui.view.widget.CenterAlignImageSpan
import com.rentevio.android.ui.view.widget.EllipsizeTextView
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

internal class ActivityWordTextAction(
        private val activityKey: String,
        private val textView: EllipsizeTextView,
        private val activityWord: String?,
        private val activity: IslandActivity
) : (CharSequence?) -> Unit {
    override fun invoke(t: CharSequence?) {
        val text = "$activityKey $t"
        // The text starts with activityKey, so this is 0 and the icon covers the first
        // activityKey.length characters.
        val index = text.indexOf(activityKey)
        val ss = SpannableString(text)
        if (index > -1) {
            ResourceUtils.getDrawable(R.drawable.icon_activity).apply {
                setBounds(0, 0, ScreenUtils.dpToPx(22), ScreenUtils.dpToPx(16))
            }.also {
                ss.setSpan(CenterAlignImageSpan(it), index, index + activityKey.length, 1)
            }
        }
        textView.setText(ss, TextView.BufferType.SPANNABLE)
        // An empty text, or one equal to activityWord, takes the else branch and turns the expand
        // controls off.
        if (!t.isNullOrEmpty() && activityWord != t) {
            val list = t.split("\n")
            if (list.isNotEmpty()) {
                // 显示[展开全文]在句尾
                activity.findViewById<TextView>(R.id.btn_activity_word_more)
                        ?.also { v ->
                            (v.layoutParams as FrameLayout.LayoutParams?)?.also {
                                // The button's left margin is the pixel width of the last line
                                // measured with the text view's paint. For "line1\nabc" it sits
                                // just past the width of "abc".
                                val marginLeft = textView.paint.measureText(list.last()).toInt()
                                it.leftMargin = marginLeft
                                v.layoutParams = it
                            }
                        }
            }

            // The expand button is shown only while the small text view is visible. Otherwise its
            // visibility is left as it was.
            if (activity.findViewById<EllipsizeTextView>(R.id.tv_activity_word_small)?.visibility == View.VISIBLE) {
                activity.findViewById<TextView>(R.id.btn_activity_word_more)?.visibility = View.VISIBLE
            }
            activity.findViewById<FrameLayout>(R.id.layout_activity_word)?.isEnabled = true
        } else {
            activity.findViewById<TextView>(R.id.btn_activity_word_more)?.visibility = View.GONE
            activity.findViewById<TextView>(R.id.btn_activity_word_small)?.visibility = View.GONE
            activity.findViewById<FrameLayout>(R.id.layout_activity_word)?.isEnabled = false
        }
    }
}
