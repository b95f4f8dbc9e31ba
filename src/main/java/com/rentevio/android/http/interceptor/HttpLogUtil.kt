/*
 * Writes logcat messages under the "http_log" tag only while DbHelper.http_log is on. Each text
 * message is prefixed with the calling class, method, file and line, read from the current
 * thread's stack. The public text methods pick a level code and hand off to log, which splits long
 * text into chunks and recurses until nothing is left. The Throwable overloads bypass this and
 * call android.util.Log directly, with no caller prefix or chunking.
 */
package com.rentevio.android.http.interceptor

import android.text.TextUtils
import android.util.Log
import com.rentevio.android.data.db.DbHelper

object HttpLogUtil {

    private const val TAG = "http_log"

    /**
     * Private level codes; log maps each one to the matching android.util.Log method, and any
     * other value prints nothing.
     */
    private const val LOG_I = 0
    private const val LOG_V = 1
    private const val LOG_D = 2
    private const val LOG_W = 3
    private const val LOG_E = 4
    private const val LOG_WTF = 5

    /**
     * Upper bound for one chunk: a combined prefix and text longer than this is cut after 2999
     * characters.
     */
    private const val MaxNewLine: Int = 3 * 1000


    /**
     * Read from DbHelper on every call, so switching http_log takes effect from the next message
     * on.
     */
    private val isShowLog: Boolean
        get() = DbHelper.http_log

    /** Send a VERBOSE log message.   */
    fun v(content: String?) {
        var content = content
        // Null becomes empty here, and log returns at once on empty text, so null or empty
        // messages print nothing.
        if (TextUtils.isEmpty(content)) {
            content = ""
        }
        if (!isShowLog) return
        // Failures from the stack lookup or from logging are printed to stderr instead of reaching
        // the caller.
        try {
            log(LOG_V, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun v(tr: Throwable) {
        if (!isShowLog) return
        Log.v(TAG, null, tr)
    }


    /** Send a DEBUG log message.  */
    fun d(content: String?) {
        var content = content
        if (TextUtils.isEmpty(content)) {
            content = ""
        }

        if (!isShowLog) return
        try {
            log(LOG_D, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun d(tr: Throwable) {
        if (!isShowLog) return
        Log.d(TAG, null, tr)
    }

    /** Send an INFO log message.  */
    fun i(content: String?) {
        var content = content
        if (TextUtils.isEmpty(content)) {
            content = ""
        }
        if (!isShowLog) return
        try {
            log(LOG_I, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun i(tr: Throwable) {
        if (!isShowLog) return
        Log.i(TAG, null, tr)
    }

    /** Send a WARN log message.   */
    fun w(content: String?) {
        var content = content
        if (TextUtils.isEmpty(content)) {
            content = ""
        }

        if (!isShowLog) return
        try {
            log(LOG_W, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun w(tr: Throwable) {
        if (!isShowLog) return
        Log.w(TAG, tr)
    }

    /** Send an ERROR log message.   */
    fun e(content: String?) {
        var content = content
        if (TextUtils.isEmpty(content)) {
            content = ""
        }
        if (!isShowLog) return
        try {
            log(LOG_E, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun e(tr: Throwable) {
        if (!isShowLog) return
        Log.e(TAG, null, tr)
    }

    fun wtf(content: String?) {
        var content = content
        if (TextUtils.isEmpty(content)) {
            content = ""
        }
        if (!isShowLog) return
        try {
            log(LOG_WTF, callMethodAndLine(), content)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun wtf(tr: Throwable) {
        if (!isShowLog) return
        Log.wtf(TAG, tr)

    }


    /**
     * 控制台分行打印长日志
     *
     * @param type    日志级别: [.LOG_V]
     * @param content 日志内容
     */
    private fun log(type: Int, methodLine: String, content: String?) {
        var content = content
        if (content == null) {
            content = ""
        }
        val length = content.length
        if (length == 0) {
            return
        }
        // Each pass re-adds the caller prefix. With a 40-character prefix and 5000-character text,
        // sub is 5040, so 2999 characters are logged and the remaining 2041 recurse. The next pass
        // logs 40 + 2041 = 2081 characters and recurses with empty text, which stops at the length
        // check.
        var sub: String = methodLine + content
        if (sub.length > MaxNewLine) {
            content = sub.substring(MaxNewLine - 1)
            sub = sub.substring(0, MaxNewLine - 1)
        } else {
            content = ""
        }
        if (sub.isEmpty()) return
        if (type == LOG_I)
            Log.i(TAG, sub)
        else if (type == LOG_V)
            Log.v(TAG, sub)
        else if (type == LOG_D)
            Log.d(TAG, sub)
        else if (type == LOG_W)
            Log.w(TAG, sub)
        else if (type == LOG_E)
            Log.e(TAG, sub)
        else if (type == LOG_WTF)
            Log.wtf(TAG, sub)
        log(type, methodLine, content)
    }

    /* 调用方法与行号 */
    private fun callMethodAndLine(): String {
        // Frame 5 is taken to be the code that called the public log method; any extra wrapper
        // between a public method and this call shifts which frame is reported.
        val sTackTraceElement = stackTrace
        val className = sTackTraceElement.className
        val frmName = handlerString(className)
        // Produces for example "MainActivity.onCreate(MainActivity.kt:42)\n", so the message
        // itself starts on the line after the caller location.
        return frmName +
                "." +
                sTackTraceElement.methodName +
                "(" +
                sTackTraceElement.fileName +
                ":" +
                sTackTraceElement.lineNumber +
                ")" +
                "\n"
    }

    /* 获取方法名和行号的位置,一般是调用日志就输出调用他的方法和行号，如果他的上一层是log的类，那应该取上一层的方法 */
    private val stackTrace: StackTraceElement
        get() {
            val traces =
                Thread.currentThread().stackTrace
            // A stack shorter than six frames throws ArrayIndexOutOfBoundsException here, which
            // the try blocks in the public methods catch.
            return traces[5]
        }

    /* 处理类名 */
    private fun handlerString(values: String): String {
        // Drops the package: "com.rentevio.android.ui.MainActivity" becomes "MainActivity", and a
        // name without dots is returned unchanged.
        var temp = values
        if (temp.contains(".")) {
            temp = temp.substring(temp.lastIndexOf(".") + 1)
        }
        return temp
    }

}
