/*
 * Builds a modal progress box entirely in code when the dialog is created: a vertical LinearLayout
 * holding a ProgressBar and a hidden TextView, drawn on a transparent, undimmed window. The
 * TextView exists from construction, so setContent may be called before or after show, and its
 * visibility follows the text alone.
 */
package com.rentevio.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.utils.ResourceUtils
import com.rentevio.android.utils.ScreenUtils

/**
 * A spinner in a small dark box at the screen centre, with an optional line of text under it.
 * Touching outside does not close it; the back key does.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    /**
     * Built with the dialog rather than in onCreate, so setContent works even before the first
     * show. It starts GONE, so a dialog with no text shows only the spinner.
     */
    private val contentView = TextView(context).apply {
        setTextColor(ResourceUtils.getColor(R.color.white_85))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = ScreenUtils.dpToPx(20)
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = ScreenUtils.dpToPx(100)
            minimumHeight = ScreenUtils.dpToPx(100)
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(ResourceUtils.getColor(R.color._1A1A1A_80))
                cornerRadius = ScreenUtils.dpToPx(8).toFloat()
            }
            addView(ProgressBar(context))
            addView(contentView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = ScreenUtils.dpToPx(10) })
        }
        setContentView(box)
        // The window's own background is replaced by a transparent one and its dim is set to zero,
        // so only the rounded box shows and the screen behind is not darkened.
        window?.setBackgroundDrawable(ColorDrawable(ResourceUtils.getColor(R.color.transparent)))
        window?.setDimAmount(0f)
        setCanceledOnTouchOutside(false)
    }

    /** The text under the spinner; empty hides the line. */
    fun setContent(content: String?) {
        contentView.text = content
        // Both null and "" hide the line; any other text, even a single space, shows it.
        contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
