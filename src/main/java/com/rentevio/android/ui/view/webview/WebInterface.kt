/*
 * Abstract base that holds the host Activity for JavaScript bridge objects. host stays null until
 * setFragment is called, so subclasses must allow for that.
 */
package com.rentevio.android.ui.view.webview

import android.app.Activity

/**
 * Base of the object a web screen hands its page as a JavaScript interface
 * (WebView.addJavascriptInterface): subclasses add the @JavascriptInterface methods the page
 * calls. It knows its host screen, which it may act on, and is told when that screen goes away.
 */
abstract class WebInterface {

    /** The screen showing the page, once setFragment has been called. */
    protected var host: Activity? = null
        /**
         * Only this class assigns host: subclasses can read it but not replace it.
         */
        private set

    fun setFragment(host: Activity) {
        this.host = host
    }

    /** The host screen is being destroyed; drop anything that refers to it. */
    abstract fun onDestroyView()
}
