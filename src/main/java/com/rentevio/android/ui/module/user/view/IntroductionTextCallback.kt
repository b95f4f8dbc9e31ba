/*
 * Puts the shown introduction text on an EllipsizeTextView and decides whether a "more" label and
 * a clickable introduction container appear. If the text is empty or equals the full introduction,
 * both are turned off. Otherwise the label is moved right by the pixel width of the text's last
 * line.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.view.widget.EllipsizeTextView

internal class IntroductionTextCallback(
    private val view: EllipsizeTextView,
    private val introduction: String?,
    private val userView: UserView
) : (CharSequence?) -> Unit {
    override fun invoke(sequence: CharSequence?) {
        view.text = sequence
        if (sequence.isNullOrEmpty() || introduction == sequence) {
            userView.findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.GONE
            userView.findViewById<FrameLayout>(R.id.layout_introduction)?.isEnabled = false
        } else {
            // For a text whose last line is "de", the label's left margin becomes the measured
            // pixel width of "de".
            val lines = sequence.split("\n")
            if (lines.isNotEmpty()) {
                val width = view.paint.measureText(lines.last()).toInt()
                userView.findViewById<TextView>(R.id.tv_introduction_more)?.run {
                    layoutParams?.let {
                        // This cast assumes the label's params are FrameLayout params; any other
                        // type throws.
                        val params = it as FrameLayout.LayoutParams
                        params.leftMargin = width
                        layoutParams = params
                    }
                }
            }
            userView.findViewById<TextView>(R.id.tv_introduction_more)?.visibility = View.VISIBLE
            userView.findViewById<FrameLayout>(R.id.layout_introduction)?.isEnabled = true
        }
    }
}
