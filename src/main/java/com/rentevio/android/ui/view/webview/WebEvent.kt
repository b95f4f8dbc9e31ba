/*
 * Holds an integer event code; CLOSE is the only code defined.
 */
package com.rentevio.android.ui.view.webview

class WebEvent(val event: Int) {
	interface Event {
		companion object {
			val CLOSE = 0x0001
		}
	}
}
