/*
 * Signs outgoing POST bodies, adds a fixed set of common headers, optionally rewrites the URL, and
 * then gets the reply either from a gRPC client or from the normal OkHttp chain. Form bodies are
 * rebuilt from a sorted map and get an MD5 sign field. Multipart bodies are copied part by part
 * and get a ts part, plus a sign built from the sorted values of the non-excluded fields. One
 * StringBuffer collects the URL, headers, params and response text, and is flushed to HttpLogUtil
 * on success or before rethrowing. The reply text is parsed as a gateway envelope so API errors
 * can be recorded, then returned in a fresh body with status 200.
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
import com.rentevio.android.http.response.BaseResponse4Gateway
import com.rentevio.android.ui.extensions.urLDecode
import com.rentevio.android.utils.AppUtils
import com.rentevio.android.utils.CryptoUtils
import com.rentevio.android.utils.DeviceUtils
import com.rentevio.android.utils.GsonUtils
import com.rentevio.android.utils.NetworkMonitor
import com.rentevio.android.utils.StringUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap

/**
 * Overrides only intercept and keeps no fields, so every request builds its own buffers and maps.
 */
class SignInterceptor4Gateway : SignInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val originalRequestBody = request.body

        // Log buffer starts with three newlines to separate entries, grows through the whole
        // method, and is cleared after each write to the log.
        val string = StringBuffer("\n\n\n")
        var requestBuilder = request.newBuilder()
        // The method match ignores case; GET and other methods skip signing and keep their
        // original body.
        if (request.method.equals("post", true)) {
            if (originalRequestBody is FormBody) {
                // TreeMap keeps keys in ascending order, which fixes the order of both the rebuilt
                // body and the sign text; duplicate names from splitQuery collapse to one entry.
                val queryMap = TreeMap<String, String>()
                val bodyStr = ParamsUtils.bodyToString(originalRequestBody)
                // An empty body leaves the map empty, so the sign covers only the key pair.
                if (StringUtils.isNotEmpty(bodyStr)) {
                    queryMap.putAll(ParamsUtils.splitQuery(bodyStr))
                }
                val newRequestBodyBuilder = FormBody.Builder()
                val md5s = StringBuilder()
                queryMap.forEach {
                    val key = it.key
                    val value = it.value
                    newRequestBodyBuilder.add(key, value)
                    // With a=1, b=2 and the delimiter written as D, md5s becomes a=1Db=2D, and the
                    // next step makes it a=1Db=2Dkey=K.
                    md5s.append(key).append("=").append(value)
                        .append(HttpStandard.getInstance().config.delimiter)
                }
                val signStr = md5s.append("key").append("=").append(HttpStandard.getInstance().config.key)
                val newRequestBody =
                    newRequestBodyBuilder.add("sign", CryptoUtils.getStringMD5(signStr.toString())).build()
                // Headers are copied explicitly and the original body is replaced by the signed
                // one.
                requestBuilder = request.newBuilder().headers(request.headers)
                    .post(newRequestBody)
            }
            else if (originalRequestBody is MultipartBody) {
                //验签需要对参数按照字母正序排序
                val builder = MultipartBody.Builder().setType(originalRequestBody.type)
                // HashMap order does not matter here because the keys are sorted before joining.
                val paramMap = HashMap<String, String>()
                val size = originalRequestBody.size
                for (i in 0 until size) {
                    //读取
                    val body = originalRequestBody.part(i).body
                    val buff = Buffer()
                    // Each part body is written fully into memory to read its text; the part
                    // itself is re-added unchanged below.
                    body.writeTo(buff)
                    val contentDisposition =
                        originalRequestBody.part(i).headers!!.values("Content-Disposition")[0]
                    // The field name is the text between the first pair of double quotes, e.g.
                    // form-data; name="city" gives city; a part with no headers or no quoted name
                    // throws here.
                    val contentDispositionLen = contentDisposition.split("\"")
                    val pName = contentDispositionLen[1]
                    //排除验签字段
                    if (!Config.SIGN_EXCLUDER.contains(pName)) {
                        // A repeated field name keeps only its last value in the sign, while every
                        // part is still sent.
                        paramMap[pName] = buff.readString(Charsets.UTF_8)
                    }
                    builder.addPart(originalRequestBody.part(i))
                }
                //添加时间戳
                val currentTimeMillis = System.currentTimeMillis().toString()
                // ts goes into both the signed map and the body with the same value.
                paramMap["ts"] = currentTimeMillis
                //添加时间戳
                builder.addFormDataPart("ts", currentTimeMillis)
                val keys: MutableList<String> = ArrayList()
                keys.addAll(paramMap.keys)
                //参数的名字升序排序
                keys.sort()

                val paramJoinList = ArrayList<String>()
                for (i in 0 until keys.size) {
                    paramJoinList.add(keys[i] + "=" + paramMap[keys[i]])
                }

                // The delimiter goes only between entries, and the key pair follows one more
                // delimiter, so a=1 and ts=123 give a=1Dts=123Dkey=K, the same shape as the form
                // path.
                val paramJoinBuilder = StringBuilder("")
                for (i in 0 until keys.size) {
                    if (i != 0) {
                        paramJoinBuilder.append(HttpStandard.getInstance().config.delimiter)
                    }
                    paramJoinBuilder.append(paramJoinList[i])
                }
                val signText =
                    paramJoinBuilder.append(
                        HttpStandard.getInstance().config.delimiter + "key=" + HttpStandard.getInstance().config.key
                    )
                builder.addFormDataPart("sign", CryptoUtils.getStringMD5(signText.toString()))
                // Original headers carry over through newBuilder; the multipart type is taken from
                // the original body.
                requestBuilder = request.newBuilder().post(builder.build())
            }
        }
        //URL动态替换
        if (DbHelper.getHostPathReplace()) {
            val hostPathReplaceOld = DbHelper.getHostPathReplaceOld()
            val hostPathReplaceNew = DbHelper.getHostPathReplaceNew()
            // The replacement runs on the original URL string, replaces every occurrence, and is
            // skipped when the old fragment is empty.
            if (0 < hostPathReplaceOld.length) {
                requestBuilder.url(
                    url.toString().replace(hostPathReplaceOld, hostPathReplaceNew)
                )
            }
        }

        // Any failure from here on flushes the partial log before it is rethrown.
        try {
            //在此处添加公共header-每次请求都需要
            val build = requestBuilder
                .addHeader("App-Version", HttpStandard.getInstance().config.version)
                .addHeader("Os", HttpStandard.getInstance().config.os)
                .addHeader("Uid", AppToken.getInstance().uid)
                .addHeader("Token", AppToken.getInstance().token)
                .addHeader("Ts", System.currentTimeMillis().toString())
                .addHeader("Channel", AppUtils.getChannel())
                .addHeader("Mode",DbHelper.getAppConfig().mode.toString())
                .addHeader("Device-Brand",DeviceUtils.getDeviceBrand())
                .build()

            //打印请求
            string.append("Url: " + request.method + " " + build.url)
                .append("\n")
            // Token 不写入日志
            string.append("Headers: " + build.headers.toMap()
                .mapValues { if (it.key.equals("Token", true)) "***" else it.value }.toString())
                .append("\n")
            build.body?.let {
                string.append("Params: " + ParamsUtils.bodyToString(it).urLDecode())
                    .append("\n")
            }

            // Connectivity is checked after the log lines are built, so the catch block still logs
            // the request that failed.
            if(!NetworkMonitor.isConnected){
                throw NetworkException("无网络连接")
            }

            //gprc请求
            val responseBuilder = Response.Builder()
            // Placeholder response is only used when gRPC returns content; the HTTP path replaces
            // it with the real one.
            responseBuilder.code(200)
            responseBuilder.request(build)
            responseBuilder.protocol(Protocol.HTTP_2)
            responseBuilder.message("")
            var response = responseBuilder.build()

            //响应
            var mediaType = "text/plain; charset=utf-8".toMediaType()

            //响应内容
            var bodyContent = ""
            // A disabled flag, a null client, an empty reply or any thrown error leaves
            // bodyContent empty, which sends the request to the HTTP chain below.
            val isgrpc = DbHelper.getGrpc()
            if(isgrpc){
                try {
                    bodyContent = HttpStandard.getInstance().grpcClient4GW?.simpleCallByOkRequest(build) ?: ""
                }catch (t:Throwable){
                    t.printStackTrace()
                }
            }

            //http请求(当使用http请求时才会走chain)
            if(bodyContent.isEmpty()){
                // string() reads and closes the body, so a new body is built from bodyContent
                // before returning.
                response = chain.proceed(build)
                mediaType = response.body?.contentType() ?: mediaType
                bodyContent = response.body?.string() ?: ""
            }

            //打印结果
            string.append("Response: " + bodyContent).append("\n\n\n ")
            HttpLogUtil.i(string.toString())
            string.setLength(0)

            //error exception
            try {
                val type = object : TypeToken<BaseResponse4Gateway<Any>>() {}.type
                // A blank reply becomes a failure envelope with ok 0 and code -1, so it is
                // recorded like a server error.
                val response = if (bodyContent.trim().isEmpty()) {
                    val errorResponse4Gateway = BaseResponse4Gateway<Any>()
                    errorResponse4Gateway.ok = 0
                    errorResponse4Gateway.error = BaseResponse4Gateway.Error().apply {
                        this.code = -1
                        this.message = "服务端返回空串儿"
                    }
                    errorResponse4Gateway
                }else{
                    // Parse failures, including a null result caught by !!, land in the empty
                    // catch, so recording never changes the returned response.
                    GsonUtils.getInstance().fromJson<BaseResponse4Gateway<Any>>(bodyContent, type)!!
                }
                DbUtils.getInstance().saveAPIError(build.url.toString(),response)
            } catch (_:Throwable) {
            }
           // This refers to the outer response (placeholder or HTTP); the status is forced to 200
           // and the body is rebuilt from the captured text and media type.
           return response.newBuilder()
                .code(200)
                .body(bodyContent.toResponseBody(mediaType))
                .build()
        }catch (t:Throwable){
            HttpLogUtil.i(string.toString())
            string.setLength(0)
            throw t
        }

    }
}
