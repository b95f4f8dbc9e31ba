/*
 * Keeps one process-wide stack of activities in the order addActivity is called, and finishes them
 * by top, by instance, by class, or in bulk. An optional main class can be set so that
 * finishAllActivity keeps activities of that class alive. Every class match compares the exact
 * runtime class, so subclasses never match. All callers share the stack through the lazily created
 * single instance.
 */
package com.rentevio.android.utils

import android.app.Activity
import java.util.Stack

/**
 * 管理Activity 全局
 *
 */
class AppManager private constructor() {
    /**
     * The last element counts as the current activity, so entries must be added in the order the
     * activities start.
     */
    val activityStack = Stack<Activity>()
    /**
     * Stays null until setMainClass is called. While it is null, isMainClassRunning returns false
     * and finishAllActivity finishes everything.
     */
    private var mainClass: Class<*>? = null
    fun isMainClassRunning(): Boolean {
        var mClass = false
        for (i in activityStack.indices) {
            if (activityStack[i] != null && activityStack[i]::class.java == mainClass) {
                mClass = true
                break
            }
        }
        return mClass
    }

    fun setMainClass(mainClass: Class<*>) {
        this.mainClass = mainClass
    }

    fun isMainClass(c: Class<*>): Boolean {
        return c == mainClass
    }


    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 获取当前Activity
     */
    fun currentActivity(): Activity {
        // Stack.lastElement throws NoSuchElementException when the stack is empty, so callers must
        // have added at least one activity.
        return activityStack.lastElement()
    }

    /**
     * 结束当前Activity
     */
    fun finishActivity() {
        // Throws on an empty stack in the same way as currentActivity.
        val activity = activityStack.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity == null) return
        // Activities that were never added are left running. Removal happens before finish so the
        // stack no longer holds the instance.
        if (activityStack.contains(activity)) {
            activityStack.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，避免移除时迭代器失效
        for (activity in activityStack.toList()) {
            // Every instance of exactly this class is finished, not only the first one.
            if (activity::class.java == cls) {
                finishActivity(activity)
            }
        }
    }

    fun finishAllActivity(isAll: Boolean = false) {
        var i = 0
        while (i < activityStack.size) {
            val activity = activityStack[i]
            if (activity == null) {
                i++
                continue
            } else {
                // The index is decremented after each removal because later elements shift left.
                // For example, with [Main, A, B], mainClass Main and isAll false: index 0 keeps
                // Main, index 1 removes A so B moves to 1, the decrement keeps the index at 1,
                // then B is removed, leaving [Main].
                if (isAll || mainClass == null) {
                    activityStack.remove(activity)
                    activity.finish()
                    i--
                } else {
                    if (activity::class.java != mainClass) {
                        activityStack.remove(activity)
                        activity.finish()
                        i--
                    }
                }
            }
            i++
        }
    }

    /**
     * Compares against the fully qualified class name. Scanning continues after a match, and the
     * result is true if any entry matches.
     */
    fun containActivity(activitycon: String): Boolean {
        var activitys = false
        for (activity in activityStack) {
            if (activity != null && activity::class.java.getName() == activitycon) {
                activitys = true
            }
        }
        return activitys
    }

    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Built once, on the first access through either instance or getInstance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppManager() }
    }
}
