/*
 * A callback that displays the given, possibly shortened, introduction text and toggles the "more"
 * link based on whether that text matches the full introduction.
 */
package com.rentevio.android.ui.module.tv.activity

import android.view.View
import android.widget.TextView
import com.rentevio.android.R
import com.rentevio.android.ui.view.widget.EllipsizeTextView

internal class UserProInfoIntroLambda(
    private val textView: EllipsizeTextView,
    private val activity: TVPlayActivity,
    private val introduction: String
) :
        (CharSequence?) -> Unit {
    override fun invoke(text: CharSequence?) {
        textView.text = text
        // The ?. skips the update if tv_introduction_more is absent. The link is hidden only when
        // the text equals the introduction; null or any other text keeps it visible.
        activity.tvInfoView.findViewById<TextView>(
                R.id.tv_introduction_more
        )?.let { moreTextView ->
            moreTextView.visibility =
                    if (introduction == text) View.GONE else View.VISIBLE
        }
    }
}
