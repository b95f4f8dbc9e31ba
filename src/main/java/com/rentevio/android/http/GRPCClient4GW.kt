/*
 * Bridges the app's REST-style requests to a gRPC gateway and keeps a long-lived server stream
 * open. `simpleCallByOkRequest` turns an OkHttp request into a gateway uri plus JSON query params
 * and body text. `simpleCall` sends them over a blocking unary call, and `handleResponse4Gateway`
 * maps the reply back to a JSON string. The same header-intercepted channel carries a
 * bidirectional stream whose messages are dispatched by type. After an error or completion the
 * stream reopens five seconds later, until `shutdown()` sets `isShutdown`.
 */
package com.rentevio.android.http

import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.interceptor.HttpLogUtil
import com.rentevio.android.http.proto.HeaderClientInterceptor
import com.rentevio.android.http.proto.SimpleRequest
import com.rentevio.android.http.proto.SimpleResponse
import com.rentevio.android.http.proto.StreamRequest
import com.rentevio.android.http.proto.StreamResponse
import com.rentevio.android.http.proto.gwGrpc
import com.rentevio.android.ui.application.IslandApplication
import com.rentevio.android.ui.module.club.manager.ClubRoomManager
import com.rentevio.android.ui.module.message.MessageGender
import com.rentevio.android.ui.mvp.UserProfilePresenter
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.DeviceUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.HttpsUtils
import com.rentevio.android.utils.LogUtils
import com.rentevio.android.utils.thirdparty.GrowingIOTrackHelper

import io.grpc.ClientInterceptors
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.stub.StreamObserver

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request

class GRPCClient4GW {
    /**
     * Host and port are read from config once, when the instance is created.
     */
    private val host: String = HttpStandard.instance.config.host_grpc
    private val port: Int = HttpStandard.instance.config.port_grpc
    /**
     * A non-empty certificate asset name is passed, so `newChannelBuilder` takes its TLS branch
     * rather than plaintext.
     */
    private val channel: ManagedChannel =
            newChannelBuilder(host, port, "tls.cer").build()
    /**
     * The header map built here is handed to the interceptor, and both stubs below send their
     * calls through this intercepted channel.
     */
    private val channelWithHeader = ClientInterceptors.intercept(channel, HeaderClientInterceptor(headers()))
    private val blockingStub: gwGrpc.gwBlockingStub = gwGrpc.newBlockingStub(channelWithHeader)
    private val asyncStub: gwGrpc.gwStub = gwGrpc.newStub(channelWithHeader)
    /**
     * Request side of the current stream; `streamCall` sets it and `shutdown` completes and clears
     * it.
     */
    private var streamRequest: StreamObserver<StreamRequest>? = null

    /**
     * `reStreamCall` checks this flag before reconnecting, so once it is true no scheduled
     * reconnect opens a new stream.
     */
    var isShutdown: Boolean = false

    //====================================================


    /**
     * grpc网关
     * 网关 → {service}
     */
    fun simpleCallByOkRequest(request: Request): String {
        // Maps the HTTP verb to a gateway action prefix, and any unknown verb falls back to "get".
        val method = when (request.method.toUpperCase(Locale.getDefault())) {
            "POST" -> "create"
            "PUT" -> "update"
            "GET" -> "get"
            "DELETE" -> "delete"
            else -> "get"
        }
        val urlWithParams = request.url.toString()
        var urlPath = urlWithParams.replace(HttpStandard.instance.config.host_gateway, "")
        val paramsIndex = urlPath.indexOf("?")
        if (paramsIndex >= 0) {
            urlPath = urlPath.substring(0, paramsIndex)
        }
        val urlPaths = urlPath.split("/")
        val uri = "/" + urlPaths[1] + "/" + urlPaths[0] + "/" + method + "_" + urlPaths[2]

        // Query params are taken from the full URL and sent as a JSON object, and the request body
        // is sent as plain text.
        val params = GsonUtils.instance.toJson(ParamsUtils.splitUrlQuery(urlWithParams))
        val data = ParamsUtils.bodyToString(request.body)
        return  handleResponse4Gateway(simpleCall(uri, params, data))
    }

    /**
     * 处理网关返回的数据，component、gw
     */
    private fun handleResponse4Gateway(response: SimpleResponse?): String {
        // A null response means `simpleCall` failed or timed out, and callers then receive an
        // empty string.
        if (response == null){
            return ""
        }
        try {
            // Code 1 means success and the gateway's data passes through unchanged; any other code
            // is wrapped as a JSON error object with ok set to 0.
            return  if (response.code == 1L) {
                response.data
            } else {
                """{"ok":0,"error":{"code":${response.code},"message":"${response.msg}"}}"""
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return  ""
    }

    /**
     * grpc网关  data:gw返回原始数据，include code、msg、data
     * grpc simple  data:component返回数据，include code、msg、data
     */
    fun simpleCall(uri: String, params: String = "", data: String = ""): SimpleResponse? {
        // Collects one log entry per call, covering host, headers, request and either the response
        // or a stack trace.
        val sb = StringBuffer()
        sb.append("Host: ${HttpStandard.instance.config.host_grpc}:${HttpStandard.instance.config.port_grpc}\n")
        // `headers()` returns a fresh map, so masking the token here only affects the logged copy.
        sb.append("Headers: ${GsonUtils.instance.toJson(headers().apply { this["token"] = "***" })}\n")
        var response: SimpleResponse? = null
        try {
            val request = SimpleRequest.newBuilder()
                    .setSign("")
                    .setTs(System.currentTimeMillis())
                    .setUri(uri)
                    .setParams(params)
                    .setData(data)
                    .build()
            sb.append("Request: ${GsonUtils.instance.toJson(request)}\n")
            request.run {
                // When the five-second deadline expires, the call throws, the catch below runs,
                // and response stays null.
                response = blockingStub.withDeadlineAfter(5, TimeUnit.SECONDS) //超时
                        .simpleCall(request)
            }
            sb.append("Response: ${GsonUtils.instance.toJson(response)}\n")
        } catch (e: Throwable) {
            LogUtils.e(e)
            var stackTrace = StringWriter()
            val printWriter = PrintWriter(stackTrace)
            e.printStackTrace(printWriter)
            printWriter.flush()
            sb.append("Response: $stackTrace\n")
        }
        // The entry is written both to the database and to the HTTP log, whether the call
        // succeeded or failed.
        DbUtils.instance.saveGRPCLog(sb.toString())
        HttpLogUtil.i(sb.toString())
        sb.setLength(0)
        return response
    }

    /**
     * 通信协议：流
     */
    fun streamCall() {
        try {
            // Opens the stream and keeps the returned request observer so `shutdown` can close it;
            // nothing is sent on it here.
            streamRequest = asyncStub.streamCall(object : StreamObserver<StreamResponse> {
                override fun onNext(response: StreamResponse?) {
                    HttpLogUtil.i("\n\n\nStream Response: ${GsonUtils.instance.toJson(response)}\n\n\n ")
                    if (response == null) {
                        return
                    }
                    // A null messageType becomes an empty string, and types that match no branch
                    // are ignored.
                    when (response.messageType ?: "") {
                        "connect_success" -> { // 连接成功的回调
                            GrowingIOTrackHelper.grpc_connet("连接成功")
                        }
                        "club.room.events" -> {
                            // The message is tagged with "grpc" as its source before it reaches
                            // the club room manager.
                            val message = MessageGender.fromJsonString(response.data).apply {
                                from4Track = "grpc"
                            }
                            ClubRoomManager.instance.handleMessage(message)
                        }
                        "bothVip" -> {
                            // A "bothVip" event triggers a profile reload for the current uid.
                            val presenter = UserProfilePresenter()
                            presenter.getUserProfile(AppToken.instance.uid)
                        }
                    }

                }

                // Logs the error, tracks the failure and schedules a reconnect.
                override fun onError(e: Throwable?) {
                    val stackTrace = StringWriter()
                    val printWriter = PrintWriter(stackTrace)
                    e?.run {
                        e.printStackTrace(printWriter)
                    }
                    printWriter.flush()
                    HttpLogUtil.e("\n\n\nStream Response: $stackTrace\n\n\n ")
                    GrowingIOTrackHelper.grpc_connet("连接失败")
                    reStreamCall()
                }

                // A server-closed stream is also reopened through the same delayed reconnect.
                override fun onCompleted() {
                    HttpLogUtil.i("\n\n\nStream onCompleted.\n\n\n ")
                    reStreamCall()
                }

            })
        } catch (e: Throwable) {
            // A synchronous failure while opening the stream follows the same log, track and
            // reconnect path.
            val stackTrace = StringWriter()
            val printWriter = PrintWriter(stackTrace)
            e.printStackTrace(printWriter)
            printWriter.flush()
            HttpLogUtil.e("\n\n\nStream Response: $stackTrace\n\n\n ")
            GrowingIOTrackHelper.grpc_connet("连接失败")
            reStreamCall()
        }
    }

    /**
     * Waits 5 s in a background coroutine, then re-checks `isShutdown` on the main thread, so
     * calling `shutdown` during the wait cancels the reconnect.
     */
    private fun reStreamCall() {
        GlobalScope.launch {
            delay(5000)
            withContext(Dispatchers.Main) {
                if (isShutdown == false) {
                    streamCall()
                }
            }
        }
    }

    /**
     * The flag is set before the stream is closed, so any reconnect that fires afterwards sees it
     * and stops.
     */
    fun shutdown() {
        isShutdown = true
        HttpLogUtil.i("\n\n\nStream Shutdown.\n\n\n ")
        streamRequest?.onCompleted()
        streamRequest = null
        channel.shutdown()
    }

    /**
     * Builds a new map on every call from the current config, uid and token.
     */
    fun headers(): HashMap<String, String> {
        return hashMapOf(
                "app-version" to HttpStandard.instance.config.version, "channel" to AppUtils.getChannel(), "mode" to DbHelper.getAppConfig().mode.toString(),
                "device-brand" to DeviceUtils.getDeviceBrand(), "os" to HttpStandard.instance.config.os, "uid" to AppToken.instance.uid,
                "token" to AppToken.instance.token
        )
    }

    companion object {
        /**
         * A null or empty sslFilePath gives a plaintext channel. Otherwise the path is opened as
         * an app asset to build the SSL socket factory. Keepalive pings are sent every 3 s, and
         * each ping waits up to 5 s for a reply.
         */
        fun newChannelBuilder(host: String, port: Int, sslFilePath: String? = ""): OkHttpChannelBuilder {
            val channelBuilder: OkHttpChannelBuilder = OkHttpChannelBuilder.forAddress(host, port)
            if (sslFilePath.isNullOrEmpty()) {
                //未指定证书时使用明文连接
                channelBuilder.usePlaintext()
            } else {
                channelBuilder.sslSocketFactory(HttpsUtils.getSslSocketFactory(arrayOf(IslandApplication.instance.assets.open(sslFilePath)), null, null).sslSocketFactory)
            }

            //保活机制
            channelBuilder.keepAliveTime(3, TimeUnit.SECONDS)
            channelBuilder.keepAliveTimeout(5, TimeUnit.SECONDS)
            return channelBuilder
        }
    }

}
