/*
 * Plain mutable settings for one backend: the HTTPS base URL, ending in a slash, for HTTP calls;
 * the same host with its own port for gRPC; and the key, delimiter, version and os used when
 * signing.
 */
package com.rentevio.android.http

import com.rentevio.android.BuildConfig

/**
 * Where the backend gateway is and how requests to it are signed. Config.default comes from the
 * build's gateway.* setting (BuildConfig), which points at the gateway on this machine.
 */
class Config(
    var host_gateway: String,
    var host_grpc: String,
    var port_grpc: Int,
    var key: String,
    var delimiter: String = "&",
    var version: String = "1.0.0",
    var os: String = "android",
    /** The Agora app id the voice rooms (RtcManager, RtmManager) sign in with; empty unless set. */
    var agora_app_id: String = ""
) {
    companion object {
        /** Form parts that take no part in the signature: the uploaded file itself. */
        val SIGN_EXCLUDER = listOf("file")

        /**
         * Only the host, the ports and the key come from the build; every other field takes its
         * constructor default, so the Agora app id stays empty here.
         */
        val default = Config(
            host_gateway = "https://${BuildConfig.GATEWAY_HOST}:${BuildConfig.GATEWAY_PORT}/",
            host_grpc = BuildConfig.GATEWAY_HOST,
            port_grpc = BuildConfig.GATEWAY_GRPC_PORT,
            key = BuildConfig.GATEWAY_KEY
        )
    }
}
