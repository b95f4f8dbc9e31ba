/*
 * Hosts a full-screen WebView and bridges it to native code: a JavaScript object registered under
 * webInterfaceName() lets pages ask for signed parameters, the user's passport and quiz progress,
 * while the WebViewClient and WebChromeClient feed titles, back-button visibility and file uploads
 * back into the activity. Each navigation passes through schemeFilters in insertion order: listed
 * external schemes go to other apps via ACTION_VIEW, the rentevio scheme goes to RouterActivity,
 * and anything unmatched loads in place. Sign and passport replies are only injected when the
 * current page shares scheme and host with the gateway. initWebViews and addJsFunction act only
 * through web_view?, so the view must already exist when onCreate reaches them.
 */
package com.rentevio.android.ui.base

import com.rentevio.android.ui.extensions.islandPath
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.rentevio.android.R
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.ui.activity.RouterActivity
import com.rentevio.android.ui.dialog.ConfirmDialog
import com.rentevio.android.ui.extensions.md5Hex
import com.rentevio.android.ui.extensions.click
import com.rentevio.android.ui.view.webview.WebInterface
import com.rentevio.android.ui.view.webview.WebSchemeFilter
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.PermissionUtils
import com.rentevio.android.utils.StringUtils
import com.rentevio.android.utils.glide.GlideEngine
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File
import java.util.TreeMap

import org.json.JSONException
import org.json.JSONObject

/**
 * WebView 基础类
 */
abstract class BaseWebViewActivity : BaseActivity() {

    private lateinit var webInterface: WebInterface
    protected var web_view: WebView? = null

    /**
     * Reset to false when a page starts loading and set to true in onPageFinished.
     */
    private var loadFinish = false
    /**
     * Quiz progress last reported by the page through quizStep(); onBackPressed uses it to decide
     * whether to confirm leaving.
     */
    private var quizStep: JSONObject? = null

    /**
     * Holds the first URL passed to loadUrl so that loadFirstUrl can return to it later.
     */
    var firstUrl = ""
        private set

    /**
     * Consulted in insertion order by shouldOverrideUrlLoading, and the first filter whose action
     * returns true consumes the navigation.
     */
    private val schemeFilters: MutableList<WebSchemeFilter> = mutableListOf()
    private val webListeners: MutableList<IWebListener> = mutableListOf()

    /**
     * A subclass may return null, and onCreate then installs the default bridge with sign,
     * passport and quizStep.
     */
    abstract fun getWebInterface(): WebInterface?

    override fun layoutContentResID(): Int = R.layout.layout_webview

    /**
     * Name of the JavaScript global that pages use to call the bridge methods.
     */
    open fun webInterfaceName(): String = "rentevio"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
// ================================================================================================================
        initWebViews()

        // The fallback bridge; its @JavascriptInterface methods are called from the WebView's
        // JavaScript thread, not the UI thread.
        webInterface = getWebInterface() ?: object : WebInterface() {

            @JavascriptInterface
            fun sign(params: String) {
                try {
                    val map = mutableMapOf<String, Any>()
                    // If params is not a JSON object, map stays empty and the reply carries only
                    // the signed data.
                    try {
                        @Suppress("UNCHECKED_CAST")
                        map.putAll(GsonUtils.instance.fromJson(params, HashMap::class.java) as Map<String, Any>)
                    } catch (e: Throwable) {
                    }
                    // TreeMap keeps keys in natural string order, which fixes the order of the
                    // signed string; for data {b, a} the order is a, b, token, ts, userId.
                    val data = TreeMap<String, Any>()
                    // 本地新增参数
                    ((runCatching { GsonUtils.instance.fromJson(params, JsonObject::class.java) }.getOrNull()?.get("data") as? JsonObject)?.entrySet() ?: emptySet()).forEach { (key, value) ->
                        data[key] = value
                    }
                    data["ts"] = "${System.currentTimeMillis() / 1000}" // 返回为秒级即可
                    data["userId"] = AppToken.instance.uid
                    data["token"] = AppToken.instance.token
                    // 排序
                    buildString {
                        data.entries.forEach { (key, value) ->
                            append(key)
                            append("=")
                            // JSON primitives are unwrapped, so a string is signed as x rather
                            // than "x"; other values use their toString form.
                            append((value as? JsonPrimitive)?.asString ?: value)
                            append(HttpStandard.instance.config.delimiter)
                        }
                        append("key").append("=").append(HttpStandard.instance.config.key)
                    }.also {
                        // Only the sorted pairs and the config key are hashed, and the sign entry
                        // itself is added after the string is built.
                        data["sign"] = it.md5Hex()
                    }
                    // The page's original data object is replaced by the sorted map that now
                    // includes the sign entry.
                    map.remove("data")
                    map["data"] = data
                    val newParams = GsonUtils.instance.toJson(map)

                    // WebView calls must run on the UI thread, and the page URL is checked there
                    // just before injecting.
                    runOnUiThread {
                        // 只有本应用的页面能拿到签名
                        if (isAppPage(web_view?.url)) web_view?.loadUrl("javascript:getSign($newParams)")
                    }
                } catch (e: Throwable) {

                }
            }

            @JavascriptInterface
            fun passport() {
                // Sends id, nickname, avatar and token to the page's getPassport function.
                runOnUiThread {
                    // 只有本应用的页面能拿到登录信息
                    if (!isAppPage(web_view?.url)) return@runOnUiThread
                    val map = mutableMapOf<String, Any?>()
                    // If reading the profile fails, the fields already put stay in the map and
                    // token is still sent.
                    try {
                        val profile = AppToken.instance.getUserProfile()
                        map["id"] = profile.uid
                        map["nickname"] = profile.info.nickname
                        map["avatar"] = profile.info.avatarBePng
                    } catch (ignore: Throwable) {}
                    map["token"] = AppToken.instance.token
                    web_view?.loadUrl("javascript:getPassport(${GsonUtils.instance.toJson(map)})")
                }
            }

            @JavascriptInterface
            fun quizStep(params: String) {
                try {
                    // Invalid JSON is ignored and leaves the previous quizStep in place.
                    this@BaseWebViewActivity.quizStep = JSONObject(params)
                } catch (e: Throwable) { }
            }

            override fun onDestroyView() {

            }
        }
        // Registration happens after the bridge is chosen, so a subclass interface replaces the
        // default entirely.
        webInterface.setFragment(this)
// ================================================================================================================
        addJsFunction(webInterface, webInterfaceName())
// ================================================================================================================
        setIWebListener(object : IWebListener {
            /**
             * WebView 获取 标题
             *
             * @param title
             */
            override fun onReceivedTitle(title: String) {
                // Keeps only the text before the first hyphen, so "Orders-Rentevio" shows as
                // "Orders".
                var newTitle = title
                if (StringUtils.isNotEmpty(title)) {
                    val titles = title.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    newTitle = titles[0]
                }
                findViewById<TextView>(R.id.titleText)?.apply {
                    text = newTitle
                }
            }

            override fun onWebLoad() {

            }

        })
    }

    override fun initViewBindClick() {
// ================================================================================================================
        findViewById<ImageView>(R.id.btn_back)?.apply {
            // Steps back in the WebView's own history rather than finishing the activity.
            setOnClickListener {
                web_view?.goBack()
            }
        }

        findViewById<ImageView>(R.id.btn_close)?.apply {
            // The close button goes through onBackPressed so that the quiz confirmation still
            // applies.
            click {
                    onBackPressed()
            }
        }
// ================================================================================================================
        WebView(applicationContext).apply {
            // Created with the application context, filling the parent, and stored in web_view
            // before being added to webViewParentLayout.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            web_view = this
        }.also {
            findViewById<FrameLayout>(R.id.webViewParentLayout).addView(it)
        }
    }

    override fun onBackPressed() {
        // Records the current page URL in the quiz data once, so the close event reports where the
        // user left.
        quizStep?.let {
            if (!it.has("browserUrl")) {
                val browserUrl = (web_view?.url)?:""
                it.put("browserUrl", browserUrl)
            }
        }
        // A missing or empty questionId skips the dialog; otherwise the activity only closes when
        // the positive button is pressed.
        if((quizStep?.opt("questionId")?.toString()?:"").isNotEmpty()) {
            ConfirmDialog.Builder(this)
                .setTitle("离开不会保存当前的答题进度，确定离开吗？")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定") { _, _ ->
                    GrowingIOTrackHelper.examBrowserClose(quizStep)
                    super.onBackPressed()
                }
                .create()
                .show()

            return
        }
        GrowingIOTrackHelper.examBrowserClose(quizStep)
        super.onBackPressed()
    }

// ================================================================================================================
    override fun onDestroy() {
        web_view?.run {
            // Loads an empty document and clears history before the view is detached and
            // destroyed.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
        }
// ================================================================================================================
        findViewById<FrameLayout>(R.id.webViewParentLayout).removeAllViews()
        web_view?.destroy()
        web_view = null
        // The bridge is notified last, after web_view is already null.
        webInterface.onDestroyView()
// ================================================================================================================
        super.onDestroy()
    }

    private fun initWebViews() {
        web_view?.run {
            // A transparent background, so the parent layout shows through until content is drawn.
            setBackgroundColor(0)
            background?.alpha = 0
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.defaultTextEncodingName = "UTF-8"
            // This later assignment leaves builtInZoomControls false, overriding the earlier true.
            settings.builtInZoomControls = false
            settings.useWideViewPort = true
            settings.setSupportMultipleWindows(true)
            settings.allowContentAccess = true // 是否可访问Content Provider的资源，默认值 true

            settings.databaseEnabled = true // 开启 database storage API 功能
            settings.domStorageEnabled = true // 开启 DOM storage API 功能

            //设置自适应屏幕，两者合用
            settings.useWideViewPort = true //将图片调整到适合webview的大小
            settings.loadWithOverviewMode = true // 缩放至屏幕的大小

            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // Pages are always fetched from the network unless setCacheMode changes this later.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            dealJavascriptLeak()
        }

        // 让 webview debuggable
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            // Remote inspection is enabled only when the app is built with the debuggable flag.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        web_view?.run {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, webViewUrl: String): Boolean {
                    // Returning false lets the WebView load the URL itself.
                    if (schemeFilters.isNotEmpty()) {
                        schemeFilters.forEach {
                            if (it.action(webViewUrl)) {
                                return true
                            }
                        }
                    }
                    return false
                }

                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? {
                    // shouldInterceptRequest runs off the UI thread, so the back-button visibility
                    // is updated through runOnUiThread.
                    runOnUiThread {
                        findViewById<ImageView>(R.id.btn_back)?.apply {
                            visibility = if (web_view?.canGoBack() == true) View.VISIBLE else View.GONE
                        }
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                //页面开始加载时回调
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // showLoadView hides the view and clears loadFinish, then showWebView shows it
                    // again, so it ends up visible.
                    showLoadView()
                    showWebView()
                    for (listener in webListeners) {
                        listener.onWebLoad()
                    }
                    super.onPageStarted(view, url, favicon)
                }

                //页面加载完成时回调
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Titles are pushed to every listener here as well as in
                    // WebChromeClient.onReceivedTitle, so a listener may get the same title twice.
                    loadFinish = true

                    for (listener in webListeners) {
                        view?.title?.let {
                            listener.onReceivedTitle(it)
                        }
                    }

                    if (web_view != null) {
                        // The back button is shown only while the WebView has history to return
                        // to.
                        if (web_view?.canGoBack() == true) {
                            findViewById<ImageView>(R.id.btn_back)?.apply {
                                visibility = View.VISIBLE
                            }
                        } else {
                            findViewById<ImageView>(R.id.btn_back)?.apply {
                                visibility = View.GONE
                            }
                        }
                    }
                }

                // API 23 起使用
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) { //网络异常
                    super.onReceivedError(view, request, error)
                }
            }
        }
// ================================================================================================================
        web_view?.webChromeClient = object : WebChromeClient() {
            // 旧版 WebView 的文件选择回调
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                // Legacy chooser callbacks pass a single-Uri callback and never request the
                // camera.
                fileCHooser(uploadMsg, null, false)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                fileCHooser(uploadMsg, null, false)
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                fileCHooser(uploadMsg, null, false)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true commits to calling filePathCallback, which handleImages does even
                // on cancel.
                fileCHooser(null, filePathCallback, fileChooserParams.isCaptureEnabled())
                return true
            }

            private fun fileCHooser(
                uploadMsg: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                isCamera: Boolean
            ) {
                // Only one of the two callbacks is non-null per request; handleImages answers
                // whichever is set.
                uploadMessage = uploadMsg
                this@BaseWebViewActivity.filePathCallback = filePathCallback
                selectImage(isCamera)
            }

            // 屏蔽错误的OpenXXWindow
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // Returns true without attaching a WebView to resultMsg, so pages cannot open a
                // new window.
                return true
            }

            // Grants geolocation to every origin that asks and retains that choice.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // 强制定位权限 true false
                callback.invoke(origin, true, true)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Each registered listener receives the title as soon as the page reports it.
                for (listener in webListeners) {
                    listener.onReceivedTitle(title)
                }
            }
        }
// ================================================================================================================
        //处理scheme链接
        val schemes = ArrayList<String>()
        // These schemes and the whitelists below are handed to other apps by externalFilter.
        schemes.add("mailto:")
        schemes.add("geo:")
        schemes.add("tel:")
        // 白名单中的 scheme 交给外部应用打开
        schemes += DbHelper.getAppConfig().schemeUrlWhitelist.filter { it != "rentevio" }
        // "rentevio" is removed from both whitelists so that it reaches internalFilter instead of
        // being sent outside.
        schemes += DbHelper.getAppConfig().universalUrlWhitelist.filter { it != "rentevio" }
        // Matching URLs are always consumed, even when no activity can open them and startActivity
        // throws.
        val externalFilter: WebSchemeFilter = object : WebSchemeFilter(schemes) {
            override fun action(url: String): Boolean {
                if (filter(url)) {
                    // 打开其他客户端
                    try {
                        var intent: Intent?
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
                return false
            }
        }
        // Added before internalFilter, so external schemes are checked first.
        schemeFilters.add(externalFilter)
        val internalSchemes = ArrayList<String>()
        internalSchemes.add("rentevio")
        val internalFilter: WebSchemeFilter = object : WebSchemeFilter(internalSchemes) {
            override fun action(url: String): Boolean {
                if (filter(url)) {
                    // Hands rentevio scheme URLs to RouterActivity, and the WebView does not load
                    // them.
                    RouterActivity.newInstance(this@BaseWebViewActivity, url, "其他")
                    return true
                }
                return false
            }
        }
        schemeFilters.add(internalFilter)

    }


    // 移除系统注入的 js 对象，规避漏洞
    private fun dealJavascriptLeak() {
        // Removes the interfaces named searchBoxJavaBridge_, accessibility and
        // accessibilityTraversal from the WebView.
        web_view?.removeJavascriptInterface("searchBoxJavaBridge_")
        web_view?.removeJavascriptInterface("accessibility")
        web_view?.removeJavascriptInterface("accessibilityTraversal")
    }

    /** Pages on the gateway's scheme and host are the app's own; others get no passport or sign. */
    private fun isAppPage(url: String?): Boolean {
        // A null URL parses as an empty Uri with no scheme, so it does not match a gateway that
        // has a scheme.
        val page = Uri.parse(url ?: "")
        val gateway = Uri.parse(HttpStandard.instance.config.host_gateway)
        // The path and port are not compared; any page on the gateway's scheme and host matches.
        return page.scheme == gateway.scheme && page.host == gateway.host
    }

    fun addJsFunction(any: Any, name: String) {
        // Does nothing while web_view is null.
        web_view?.addJavascriptInterface(any, name)
    }

    private fun setIWebListener(webListener: IWebListener) {
        webListeners.add(webListener)
    }

    @Throws(JSONException::class)
    fun loadUrl(url: String) {
        var u = url
        // Only the first call while firstUrl is empty sets it; later calls leave it unchanged.
        if (StringUtils.isEmpty(firstUrl)) {
            firstUrl = url
        }
        GrowingIOTrackHelper.browserOpen(u)
        if (web_view != null) {
            if (StringUtils.isNotEmpty(url) && !url.startsWith("http") && !url.startsWith("javascript") && !url.startsWith("file:///")) {
                u = "http://$url"
            }
            web_view?.loadUrl(u)
        }
    }

    @Throws(JSONException::class)
    fun loadFirstUrl() {
        loadUrl(firstUrl)
    }

    /**
     * True when there is no back history or no WebView at all.
     */
    val isFirstUrl: Boolean
        get() = !(web_view?.canGoBack() ?: false)


    fun setCacheMode(mode: Int) {
        // Overrides the LOAD_NO_CACHE mode that initWebViews sets.
        web_view?.settings?.cacheMode = mode
    }

    private fun reloadData() {
        // Hides the WebView until the reload's onPageStarted shows it again.
        showLoadView()
        web_view?.reload()
    }
// ================================================================================================================
    interface IWebListener {
        fun onReceivedTitle(title: String)

        fun onWebLoad()
    }

    /**
     * Pending file chooser callbacks set by fileCHooser and answered by handleImages.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null
// ================================================================================================================
    /**
     * 显示加载
     */
    private fun showLoadView() {
        // Clears loadFinish and hides the WebView while a page loads.
        loadFinish = false
        web_view?.visibility = View.GONE
    }

    /**
     * 显示webview
     */
    private fun showWebView() {
        web_view?.visibility = View.VISIBLE
    }
// ================================================================================================================
    private fun selectImage(isCamera: Boolean) {
        // isCamera comes from the page's capture flag; the camera path asks for camera permission,
        // the gallery path for gallery permission.
        if (isCamera) {
            PermissionUtils.cameraPermission(this, {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 请参考Demo GlideEngine.java
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        //结果回调
                        override fun onResult(result: List<LocalMedia?>) {
                            val medias = ArrayList<LocalMedia>()
                            // Null entries from the selector are dropped before handling.
                            for (localMedia in result) {
                                if (localMedia == null) continue
                                medias.add(localMedia)
                            }
                            handleImages(medias)
                        }

                        //取消
                        override fun onCancel() {
                            // Cancelling answers the chooser with an empty result.
                            handleImages(ArrayList())
                        }
                    })
            }, PermissionUtils.cameraPermissionError(this))
        } else {
            PermissionUtils.galleryPermission(this, {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
                    .isGif(true)
                    .isCamera(false)
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 请参考Demo GlideEngine.java
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        //结果回调
                        override fun onResult(result: List<LocalMedia?>) {
                            val medias = ArrayList<LocalMedia>()
                            for (localMedia in result) {
                                if (localMedia == null) continue
                                medias.add(localMedia)
                            }
                            handleImages(medias)
                        }

                        //取消
                        override fun onCancel() {
                            handleImages(ArrayList())
                        }
                    })
            }, PermissionUtils.galleryPermissionError(this))
        }
    }

    private fun handleImages(images: ArrayList<LocalMedia>?) {
        // Both null and an empty list answer the pending callbacks with no file.
        if (images.isNullOrEmpty()) {
            uploadMessage?.onReceiveValue(null)
            filePathCallback?.onReceiveValue(arrayOf())
            return
        }
        // Only the first selected image is used, read from its islandPath.
        val file =  File(images[0].islandPath)
        if (!file.exists()) {
            uploadMessage?.onReceiveValue(null)
            filePathCallback?.onReceiveValue(arrayOf())
            return
        }
        // Each callback that is set receives the same file Uri: a single Uri for the legacy
        // callback and a one-element array for the other.
        uploadMessage?.onReceiveValue(Uri.fromFile(file))
        filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(file)))
    }
}
