/*
 * Turns URL query strings into key-sorted maps and request bodies into strings. splitUrlQuery
 * takes the text after the first '?' and passes it to splitQuery, which percent-decodes each key
 * and value as UTF-8. bodyToString reads a non-multipart body whole. For a multipart body it reads
 * each named part, skipping names in Config.SIGN_EXCLUDER.
 */
package com.rentevio.android.http

import com.rentevio.android.utils.StringUtils
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.HashMap
import java.util.TreeMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer

/**
 * 路径解读工具
 */
object ParamsUtils {
    /**
     * 按?取出参数 url?query=value
     * 例如 https://www.baidu.com/s?wd=name&ie=utf-8  -> wd=name&ie=utf-8
     * @param originString
     * @return
     */
    fun splitUrlQuery(originString: String): TreeMap<String, String> {
        val resultString: String
        var paramsMap = TreeMap<String, String>()// 按key排序
        if (StringUtils.isEmpty(originString)) return paramsMap
        val paramsBegin = originString.indexOf('?')
        resultString = if (paramsBegin == -1 || paramsBegin == originString.length - 1) {// '?'下一个字符为空
            return paramsMap
        } else originString.substring(paramsBegin + 1, originString.length)
        paramsMap = splitQuery(resultString)
        return paramsMap
    }

    /**
     *
     * query=value&key=value 转至 Map=[{"query"="value"},{"key"="value"}]
     * @param originString
     * @return
     */
    fun splitQuery(originString: String): TreeMap<String, String> {
        val paramsMap = TreeMap<String, String>()// 按key排序
        if (StringUtils.isEmpty(originString)) return paramsMap
        // dropLastWhile removes only trailing empty pieces, so "a=1&" gives ["a=1"].
        val elements = originString.split("&".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        try {
            for (pair in elements) {
                // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". With a
                // repeated key, the later value replaces the earlier one.
                val idx = pair.indexOf("=")
                paramsMap.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"))
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return paramsMap
    }

    /**
     *
     * 获取请求体内内容并转换成字符串
     *
     * @param request
     * @return string
     */

    fun bodyToString(request: RequestBody?): String {
        try {
            if (request != null) {
                if (request is MultipartBody) {
                    val bodyHashMap = HashMap<String, String>()
                    val size = request.size
                    for (i in 0..size - 1) {
                        val temp = Buffer()
                        request.part(i).body.writeTo(temp)
                        val headers = request.part(i).headers
                        if (headers != null) {
                            // The key is the text between the first pair of quotes, so form-data;
                            // name="file" gives "file". Parts without headers are skipped.
                            val key = headers.values("Content-Disposition")[0].split("\"")[1]
                            if (!Config.SIGN_EXCLUDER.contains(key)) {
                                val value = temp.readString(Charsets.UTF_8)
                                bodyHashMap.put(key, value)
                            }
                        }
                    }
                    // HashMap.toString gives text such as {a=1, b=2}, in no fixed order.
                    return bodyHashMap.toString()
                } else {
                    val buffer = Buffer()
                    request.writeTo(buffer)
                    return buffer.readUtf8()
                }
            } else {
                return ""
            }
        } catch (e: IOException) {
            // On an IOException the method returns this fixed text instead of throwing.
            return "did not work"
        }

    }
}
