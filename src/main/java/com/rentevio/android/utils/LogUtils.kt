/*
 * Writes messages and throwables to Android's Log at six levels. Nothing is logged until
 * init(true) is called. Each String overload builds a caller prefix from a stack frame and passes
 * it with the text to log, which prints in chunks and recurses until no text remains. Throwable
 * overloads go straight to Log. Tags come from generateTag: the tag given to init if it is
 * non-empty, otherwise one built from another stack frame.
 */
package com.rentevio.android.utils

import android.text.TextUtils
import android.util.Log

object LogUtils {

    // Log 管理
    private var showLog = false // 是否显示log
    /**
     * When non-empty, this is the tag for every line; only the two-argument init sets it.
     */
    private var globalTag: String? = null // 自定义标签
    private const val customTagPrefix = "" // 自定义标签前缀

    /**
     * Leaves globalTag unchanged, so a tag set by an earlier call stays in use.
     */
    fun init(isShowLog: Boolean) {
        showLog = isShowLog
    }

    fun init(isShowLog: Boolean, tag: String) {
        showLog = isShowLog
        globalTag = tag
    }

    /**
     * Frame index 4 is a fixed depth counted from this call. It names a different frame when
     * reached from a Throwable overload than when reached through log, and it shifts if calls are
     * wrapped differently.
     */
    private fun generateTag(): String? {
        if (globalTag.isNullOrEmpty()) {
            val caller = Thread.currentThread().stackTrace[4]
            val callerClazzName = caller.className
            val className = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1)
            val tag = String.format(
                "%s.%s(L:%d)",
                className,
                caller.methodName,
                caller.lineNumber
            )
            // The prefix, joined by a colon, is added only when customTagPrefix is non-empty.
            return if (TextUtils.isEmpty(customTagPrefix)) {
                tag
            } else {
                "${customTagPrefix}:$tag"
            }
        }
        return globalTag
    }

    /**
     * debug 级别日志
     *
     * @param content 打印的消息内容
     */
    fun d(content: String?) {
        // Null or empty content becomes "", which log then drops, so nothing is printed for it.
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }

        // Any Throwable from the frame lookup or from Log is printed to standard error instead of
        // reaching the caller.
        try {
            log(LOG_D, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * debug 级别日志
     *
     * @param tr 打印的异常内容
     */
    fun d(tr: Throwable) {
        if (!showLog) {
            return
        }
        // Throwable overloads pass a null message and are never split into chunks.
        Log.d(generateTag(), null, tr)
    }

    /**
     * error 级别的日志
     *
     * @param content 打印的消息内容
     */
    fun e(content: String?) {
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }
        try {
            log(LOG_E, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * error 级别的日志
     *
     * @param tr 打印的异常内容
     */
    fun e(tr: Throwable) {
        if (!showLog) {
            return
        }
        Log.e(generateTag(), null, tr)
    }


    /**
     * info 级别日志
     *
     * @param content 打印的消息内容
     */
    fun i(content: String?) {
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }
        try {
            log(LOG_I, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * info 级别日志
     *
     * @param tr 打印的异常内容
     */
    fun i(tr: Throwable) {
        if (!showLog) {
            return
        }
        Log.i(generateTag(), null, tr)
    }

    /**
     * verbose 级别的日志
     *
     * @param content 打印的消息内容
     */
    fun v(content: String?) {
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }
        try {
            log(LOG_V, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * verbose 级别的日志
     *
     * @param tr 打印的异常内容
     */
    fun v(tr: Throwable) {
        if (!showLog) {
            return
        }
        Log.v(generateTag(), null, tr)
    }

    /**
     * warning 级别的日志
     *
     * @param content 打印的消息内容
     */
    fun w(content: String?) {
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }
        try {
            log(LOG_W, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * warning 级别的日志
     *
     * @param tr 打印的异常内容
     */
    fun w(tr: Throwable) {
        if (!showLog) {
            return
        }
        Log.w(generateTag(), tr)
    }

    /**
     * assert 级别的日志
     *
     * @param content 打印的消息内容
     */
    fun wtf(content: String?) {
        val msg = if (TextUtils.isEmpty(content)) "" else content
        if (!showLog) {
            return
        }
        try {
            log(LOG_WTF, callMethodAndLine(), msg!!)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * assert 级别的日志
     *
     * @param tr 打印的异常内容
     */
    fun wtf(tr: Throwable) {
        if (!showLog) {
            return
        }
        Log.wtf(generateTag(), tr)
    }

    /**
     * For a combined string of 5000 characters, the first 2999 are printed. The rest, from index
     * 2999, is passed back in with the same methodLine, so every chunk repeats the caller prefix.
     * Recursion stops when the remnant is empty.
     */
    private fun log(type: Int, methodLine: String, content: String) {
        var remnant = ""
        val msg = content ?: ""
        if (msg.isEmpty()) {
            return
        }
        var printMsg: String = methodLine + msg
        // Only lengths above MaxNewLine are split, so exactly 3000 characters print as one line.
        if (printMsg.length > MaxNewLine) {
            remnant = printMsg.substring(MaxNewLine - 1)
            printMsg = printMsg.substring(0, MaxNewLine - 1)
        }
        if (printMsg.isEmpty()) {
            return
        }
        // A type with no branch prints nothing but still recurses on the remnant.
        when (type) {
            LOG_E -> Log.e(generateTag(), printMsg)
            LOG_D -> Log.d(generateTag(), printMsg)
            LOG_I -> Log.i(generateTag(), printMsg)
            LOG_V -> Log.v(generateTag(), printMsg)
            LOG_W -> Log.w(generateTag(), printMsg)
            LOG_WTF -> Log.wtf(generateTag(), printMsg)
            else -> {
            }
        }

        log(type, methodLine, remnant)
    }

    private const val LOG_V = 0x1
    private const val LOG_D = 0x2
    private const val LOG_I = 0x0
    private const val LOG_W = 0x3
    private const val LOG_E = 0x4
    private const val LOG_WTF = 0x5

    private const val MaxNewLine = 3000

    /**
     * Gives e.g. "Foo.bar(Foo.kt:42)" plus a newline, which puts the message on the line below the
     * prefix.
     */
    private fun callMethodAndLine(): String {
        val element = getStackTrace()
        val className = element.className
        return handlerString(className!!) + "." + element.methodName + "(" + element.fileName + ":" + element.lineNumber + ")" + "\n"
    }

    private fun getStackTrace(): StackTraceElement {
        // Index 5 assumes a call chain of public String overload, then callMethodAndLine, then
        // here. Adding a call level changes which frame is reported.
        return Thread.currentThread().stackTrace[5]
    }

    /**
     * Keeps the text after the last dot, so "com.example.Foo" becomes "Foo"; a name without a dot
     * comes back unchanged.
     */
    private fun handlerString(values: String): String {
        var str = values
        if (values.contains(".")) {
            str = values.substring(values.lastIndexOf(".") + 1)
        }
        return str
    }
}
