/*
 * Opens a URL in a screen built on BaseWebViewActivity. newInstance puts the URL in the intent as
 * an extra, the named shortcuts build app page URLs from the gateway host, and onCreate reads the
 * extra once the base class has set up the web view.
 */
package com.rentevio.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.base.BaseWebViewActivity
import com.rentevio.android.ui.view.webview.WebInterface

/**
 * Shows one web page in BaseWebViewActivity's web view, with its default JavaScript interface.
 * The app's own pages (terms, privacy, FAQ, community rules, account deletion) are served under
 * web/ on the gateway host.
 */
class BrowserActivity : BaseWebViewActivity() {

    companion object {
        private const val KEY_URL = "url"

        /** Opens url; nothing happens without a context or a url. */
        fun newInstance(context: Context?, url: String?) {
            // A null or empty url starts nothing, so callers need no check of their own.
            if (context == null || url.isNullOrEmpty()) return
            val intent = Intent(context, BrowserActivity::class.java).putExtra(KEY_URL, url)
            // Starting an activity from a context that is not an activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * The host is joined straight to "web/", so it must end in a slash. For the name faq, the
         * page is web/faq under that host.
         */
        private fun appPage(name: String) = "${HttpStandard.instance.config.host_gateway}web/$name"

        fun newInstanceService(context: Context?) = newInstance(context, appPage("service"))

        fun newInstancePrivacy(context: Context?) = newInstance(context, appPage("privacy"))

        fun newInstanceFaq(context: Context?) = newInstance(context, appPage("faq"))

        fun newInstanceCommunity(context: Context?) = newInstance(context, appPage("community"))

        fun newInstanceUserdelete(context: Context?) = newInstance(context, appPage("userdelete"))
    }

    override fun getWebInterface(): WebInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The web view is set up by now (BaseWebViewActivity.onCreate), so the page loads with it.
        loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    override fun initViewData() {
    }
}
