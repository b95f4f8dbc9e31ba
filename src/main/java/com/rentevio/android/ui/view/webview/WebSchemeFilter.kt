/*
 * Base class for URL handlers built from a list of strings. Subclasses implement action and test a
 * URL with a prefix, substring or exact check. Each check returns false for a null URL or an empty
 * list.
 */
package com.rentevio.android.ui.view.webview

abstract class  WebSchemeFilter(actions: ArrayList<String>) {
	/**
	 * The list is copied into an array when the object is built, so later changes to the caller's
	 * list have no effect here.
	 */
	private val actions: Array<String> = actions.toTypedArray()

	protected fun filter(url: String?): Boolean {
		url ?: return false
		for (action in actions) {
			if (url.startsWith(action)) {
				return true
			}
		}
		return false
	}
	protected fun contains(url: String?): Boolean {
		url ?: return false
		for (action in actions) {
			if (url.contains(action)) {
				return true
			}
		}
		return false
	}
	protected fun match(url: String?): Boolean {
		url ?: return false
		for (action in actions) {
			if (url == action) {
				return true
			}
		}
		return false
	}

	abstract fun action(url: String): Boolean
}
