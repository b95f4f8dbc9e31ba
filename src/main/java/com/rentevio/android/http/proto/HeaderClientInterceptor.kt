/*
 * Builds a gRPC client interceptor that copies a map of string pairs into the metadata of each
 * call it starts. The map is read on every start, so entries changed after construction apply to
 * later calls. Response headers are passed on unchanged to the caller's listener.
 */
package com.rentevio.android.http.proto

import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ForwardingClientCall
import io.grpc.ForwardingClientCallListener
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import java.util.HashMap

/**
 * 头部参数拦截器
 * @param headerMap 头部参数
 */
class HeaderClientInterceptor(val headerMap: HashMap<String, String>) : ClientInterceptor {

    override fun <ReqT, RespT> interceptCall(
        method: MethodDescriptor<ReqT, RespT>, callOptions: CallOptions, next: Channel
    ): ClientCall<ReqT, RespT> {
        // The wrapped call is created on the next channel; only start is overridden, so other
        // methods forward as they are.
        val clientCall: ClientCall<ReqT, RespT> = next.newCall(method, callOptions)
        return object :
            ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT>(clientCall) {
            override fun start(responseListener: ClientCall.Listener<RespT>, headers: Metadata) {
                // 请求参数转换
                for (key in headerMap.keys) {
                    // Each key becomes an ASCII metadata key, and Key.of rejects names ending in
                    // -bin; put appends, so a header that is already present gets a second value.
                    headers.put(
                        Metadata.Key.of(
                            key, Metadata.ASCII_STRING_MARSHALLER
                        ), headerMap[key]
                    )
                }

                // 响应返回头部处理
                super.start(object :
                    ForwardingClientCallListener.SimpleForwardingClientCallListener<RespT>(
                        responseListener
                    ) {
                    // Only forwards, so the caller's listener sees the same response headers.
                    override fun onHeaders(headers: Metadata) {
                        super.onHeaders(headers)

                    }
                }, headers)
            }
        }
    }
}
