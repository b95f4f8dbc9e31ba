package com.rentevio.android.ui.view.widget

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 *  LinkMovementMethod that hands touches no span has processed to a parent view:
 *  short taps become clicks, longer ones long clicks.
 */
class CustomLinkMovementMethod(/**
 * the parentView which will process the click event if the event has not been processed by the children views.
 */
		private val parentView4PerformClick: View?) : LinkMovementMethod() {
	/**
	 * store the last click's time to identify the click is a short or long one
	 */
	private var lastClickTime: Long = 0

	/**
	 * touches shorter than this are short clicks, longer ones long clicks
	 */
	private val CLICK_DELAY: Long = 500

	override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
		// Edit fields get no link handling, so typing and cursor placement work as usual.
		if (widget is EditText) return false
		// process its children view
		var retval = super.onTouchEvent(widget, buffer, event)

		// The press time is taken at ACTION_DOWN, so the gap measured at ACTION_UP is the length
		// of the touch: under 500 ms performs a click on the parent, longer a long click. Without
		// a parent the event counts as unhandled.
		when (event.action) {
			MotionEvent.ACTION_DOWN -> lastClickTime = System.currentTimeMillis()
			MotionEvent.ACTION_UP -> if (!retval) { // the event has not been processed by children views
				if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {// short click
					retval = parentView4PerformClick?.performClick() ?: false
				} else {// long click
					retval = parentView4PerformClick?.performLongClick() ?: false
				}
			}
		}
		return retval
	}

	companion object {

		fun getInstance(parentView4PerformClick: View? = null): LinkMovementMethod {
			return CustomLinkMovementMethod(parentView4PerformClick)
		}
	}
}
