/*
 * Signs outgoing POST requests before they reach the network, and logs each exchange. For
 * URL-encoded forms, it merges the existing fields with timestamp, user id, token, channel and
 * mode. It sorts them by key and adds an MD5 "sign" field computed over the joined pairs plus a
 * configured key. Multipart bodies get a timestamp and a sign computed over their non-excluded
 * parts. Other requests keep their body unsigned. Every request then gains fixed client headers
 * and is refused when the network monitor reports no connection. Its response body is read once,
 * logged, recorded through the database utility, and rebuilt so callers can still read it.
 */
package com.rentevio.android.http.interceptor

import com.google.gson.reflect.TypeToken
import com.rentevio.android.data.db.DbHelper
import com.rentevio.android.data.db.DbUtils
import com.rentevio.android.http.AppToken
import com.rentevio.android.http.Config
import com.rentevio.android.http.HttpStandard
import com.rentevio.android.http.ParamsUtils
import com.rentevio.android.http.exception.NetworkException
import com.rentevio.android.http.response.BaseResponse
import com.rentevio.android.ui.extensions.urLDecode
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.DeviceUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.StringUtils
import java.io.IOException
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 *  API接口 Sign 校验器
 */
class SignInterceptor4Api : SignInterceptor() {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val originHttpUrl = originRequest.url
        val originRequestBody = originRequest.body
        // Collects the log text for this one call (URL, headers, params and response), and is
        // written out and cleared on success or failure.
        val sb = StringBuffer("\n\n\n")
        // Non-POST requests, and POST bodies that are neither form nor multipart, keep their body
        // and only receive the headers below.
        val builder =
            if (!originRequest.method.equals("post", true)) originRequest.newBuilder()
            else when (originRequestBody) {
                is FormBody -> {
                    // The TreeMap keeps keys sorted, so pairs enter the new body and the signing
                    // string in ascending key order. The added entries overwrite any same-named
                    // field from the original body.
                    val fields: TreeMap<String, String> = TreeMap()
                    val oldBody: String = ParamsUtils.bodyToString(originRequestBody)
                    if (StringUtils.isNotEmpty(oldBody)) {
                        fields.putAll(ParamsUtils.splitQuery(oldBody))
                    }
                    // Whole seconds, with the remainder dropped, e.g. 5500 ms becomes "5".
                    fields["ts"] = (System.currentTimeMillis() / 1000).toString()
                    fields["userId"] = AppToken.getInstance().uid
                    fields["token"] = AppToken.getInstance().token
                    fields["channel"] = AppUtils.getChannel()
                    fields["mode"] = DbHelper.appConfig.mode.toString()
                    val fieldBuilder = FormBody.Builder()
                    val stringBuilder = StringBuilder()
                    for (entry in fields.entries) {
                        val key: String = entry.key
                        val value: String = entry.value
                        fieldBuilder.add(key, value)
                        // Every pair is followed by the delimiter. With fields a=1, b=2, delimiter
                        // "&" and key K, the final string is "a=1&b=2&key=K".
                        stringBuilder.append(key).append("=").append(value)
                            .append(HttpStandard.getInstance().config.delimiter)
                    }
                    stringBuilder.append("key").append("=")
                        .append(HttpStandard.getInstance().config.key)
                    // The sign field is added only after the string is built, so it never takes
                    // part in its own hash.
                    val formBody = fieldBuilder.add(
                        "sign",
                        CryptoUtils.getStringMD5(stringBuilder.toString())
                    ).build()
                    // A fresh builder copies the original headers and URL, then posts the signed
                    // body.
                    Request.Builder().headers(originRequest.headers).url(originHttpUrl)
                        .post(formBody)
                }
                is MultipartBody -> {
                    val filedBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    val fields = HashMap<String, String>()
                    // Every part is copied unchanged into the new body. Only parts whose name is
                    // not in the excluder list contribute to the signature.
                    for (index in 0 until (originRequestBody as MultipartBody).size) {
                        val buffer = okio.Buffer()
                        (originRequestBody as MultipartBody).part(index).body
                            .writeTo(buffer)
                        // The field name is the first quoted value in Content-Disposition, e.g.
                        // form-data; name="avatar" gives avatar.
                        val headersKeys: String = (originRequestBody as MultipartBody).part(
                            index
                        )
                            .headers!!.values(
                                "Content-Disposition"
                            )[0].split("\"")[1]
                        if (!Config.SIGN_EXCLUDER.contains(headersKeys)) {
                            // The part body was written into the buffer above, so its bytes can be
                            // read back here as UTF-8 text for signing.
                            val value: String = buffer.readString(
                                Charsets.UTF_8
                            )
                            fields[headersKeys] = value
                        }
                        filedBuilder.addPart((originRequestBody as MultipartBody).part(index))
                    }
                    // This timestamp is in milliseconds, and it is both sent as a part and
                    // included in the signature.
                    val ts = System.currentTimeMillis().toString()
                    fields["ts"] = ts
                    filedBuilder.addFormDataPart("ts", ts)
                    val keys: MutableList<String> = ArrayList<String>()
                    keys.addAll(fields.keys)
                    keys.sort()
                    val products: MutableList<String> = ArrayList<String>()
                    for (i in keys.indices) {
                        products.add(keys[i] + "=" + fields[keys[i]])
                    }
                    val sb2 = StringBuilder("")
                    // The delimiter goes only between pairs and once before "key=", giving e.g.
                    // "a=1&ts=9&key=K", the same shape as the form string.
                    for (i in keys.indices) {
                        if (i != 0) sb2.append(HttpStandard.getInstance().config.delimiter)
                        sb2.append(products[i])
                    }
                    sb2.append(
                        HttpStandard.getInstance().config.delimiter + "key=" + HttpStandard.getInstance().config.key
                    )
                    filedBuilder.addFormDataPart("sign", CryptoUtils.getStringMD5(sb2.toString()))
                    originRequest.newBuilder().post(filedBuilder.build())
                }
                else -> originRequest.newBuilder()
            }
        // addHeader appends rather than replaces, so any same-named header already on the request
        // stays alongside these.
        val request = builder
            .addHeader("Os", HttpStandard.getInstance().config.os)
            .addHeader("App-Version", HttpStandard.getInstance().config.version + ".317")
            .addHeader("Channel", AppUtils.getChannel())
            .addHeader("Mode", DbHelper.appConfig.mode.toString())
            .addHeader("Device-Brand", DeviceUtils.getDeviceBrand())
            .build()


        sb
            .append("Url: " + originRequest.method + " " + request.url + "\n")
            .append("Headers: " + request.headers.toMap().toString() + "\n")
        // Logs the signed body, URL-decoded for readability.
        request.body?.let { requestBody ->
            sb.append("Params: " + ParamsUtils.bodyToString(requestBody).urLDecode() + "\n")
        }
        return try {
            // The check runs after the log text is built, so the catch block still writes the URL
            // and headers when offline.
            if (!NetworkMonitor.isConnected()) {
                throw NetworkException("无网络连接")
            } else {
                val response = chain.proceed(request)
                // The content type is kept before string() consumes the body, so the rebuilt body
                // below can reuse it.
                val mt = response.body?.contentType()
                (response.body?.string() ?: "").let { content ->
                    sb.append("Response: $content\n\n\n ")
                    HttpLogUtil.i(sb.toString())
                    sb.setLength(0)

                    // runCatching keeps a parse or save failure from affecting the response. A
                    // blank body is recorded as code -1 instead of being parsed.
                    runCatching {
                        DbUtils.getInstance().saveAPIError(
                            request.url.toString(),
                            if (content.trim().isEmpty()) {
                                BaseResponse<Any>().apply {
                                    code = -1
                                    desc = "服务端返回空串儿"
                                }
                            } else {
                                GsonUtils.getInstance()
                                    .fromJson<BaseResponse<Any>>(content,
                                        object : TypeToken<BaseResponse<Any>>() {}.type)!!
                            }

                        )
                    }
                    // The original body can be read only once, so a new body is built from the
                    // same string and type for downstream consumers.
                    response.newBuilder()
                        .body(content.toResponseBody(mt))
                        .build()
                }
            }
        } catch (throwable: Throwable) {
            // On any failure, including the offline exception, the collected text is logged and
            // the same throwable is rethrown.
            HttpLogUtil.i(sb.toString())
            sb.setLength(0)
            throw throwable
        }

    }

}
