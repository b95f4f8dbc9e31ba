/*
 * Puts the received text on the EllipsizeTextView and then sets the view to GONE, so the text is
 * kept but not displayed.
 */
package com.rentevio.android.ui.module.user.view

import android.view.View
import com.rentevio.android.ui.view.widget.EllipsizeTextView

private class SetTextAndHideCallback(
    private val view: EllipsizeTextView
) : (CharSequence?) -> Unit {
    override fun invoke(sequence: CharSequence?) {
        view.text = sequence
        view.visibility = View.GONE
    }
}
