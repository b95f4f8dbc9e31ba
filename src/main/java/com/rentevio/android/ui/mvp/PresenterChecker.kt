/*
 * Limits how often each action can run on the client, using a sliding time window per action key,
 * before any request goes beyond the API gateway. Each named method calls check with its own key,
 * limit and window length. Check drops that key's stored timestamps that are older than the window
 * and refuses the call when the remaining count has reached the limit. Otherwise it records the
 * current time and allows the call. All keys share one history map on a singleton created on first
 * use.
 */
package com.rentevio.android.ui.mvp

import com.rentevio.android.R
import com.rentevio.android.utils.ToastUtil

/**
 * 频繁请求API网关之外的简单校验
 */
class PresenterChecker private constructor() {
    companion object {
        /** Callers reach the instance both as instance and as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance() = instance

        /**
         * Created once, on first access, under a lock, so both accessors return the same object
         * and share one history.
         */
        val instance: PresenterChecker by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PresenterChecker() }
    }

    /**
     * Maps each action key to the times, in epoch milliseconds, of calls that were allowed and are
     * still inside that key's window. Refused calls are never added.
     */
    private val history: HashMap<String, ArrayList<Long>> = hashMapOf()
    val seconds = 1000L
    val minute = seconds * 60
    val hour = minute * 60
    val day = hour * 24
    /**
     * 密签
     */
    @Synchronized
    fun createPassport(): Boolean {
        return check("createPassport", 1, minute)
    }
    /**
     * 更改密签
     */
    @Synchronized
    fun updatePassport(): Boolean {
        return check("updatePassport", 1, seconds*3)
    }
    /**
     * 更改密签
     */
    @Synchronized
    fun updatePassport4Banner(): Boolean {
        return check("updatePassport4Banner", 5, minute)
    }
    /**
     * 加入岛屿
     */
    @Synchronized
    fun joinIsland(): Boolean {
        return check("joinIsland", 10, minute)
    }
    /**
     * 退出岛屿
     */
    @Synchronized
    fun leaveIsland(): Boolean {
        return check("leaveIsland", 5, minute)
    }
    /**
     * 创建岛屿
     */
    @Synchronized
    fun createIsland(): Boolean {
        return check(key = "createIsland", number = 5, interval = minute)
    }
    /**
     * 屏蔽岛屿
     */
    @Synchronized
    fun shieldIsland(): Boolean {
        return check("shieldIsland", 5, minute)
    }
    /**
     * 屏蔽某人
     */
    @Synchronized
    fun blacklist(): Boolean {
        return check("blacklist", 5, minute)
    }
    /**
     * 关注某人
     */
    @Synchronized
    fun follow(): Boolean {
        return check("follow", 30, minute)
    }
    /**
     * 取消关注某人
     */
    @Synchronized
    fun cancelFollow(): Boolean {
        return check("cancelFollow", 30, minute)
    }
    /**
     * 举报某人
     */
    @Synchronized
    fun reportPassport(): Boolean {
        return check("reportPassport", 5, minute)
    }
    /**
     * 举报Feed
     */
    @Synchronized
    fun reportFeed(): Boolean {
        return check("reportFeed", 5, minute)
    }
    /**
     * 发结怨志
     */
    @Synchronized
    fun createFeed(): Boolean {
        return check("createFeed", 5, minute)
    }
    /**
     * 赞Feed
     */
    @Synchronized
    fun likeFeed(): Boolean {
        return check("likeFeed", 10, 10*seconds)
    }
    /**
     * 评Feed
     */
    @Synchronized
    fun createComment(): Boolean {
        return check("createComment", 3, 10*seconds)
    }
    /**
     * 发布心声
     */
    @Synchronized
    fun sendDrift(): Boolean {
        return check("sendDrift", 3, 10*seconds)
    }
    /**
     * 申请连麦
     */
    @Synchronized
    fun clubRoomRequestTalk(): Boolean {
        // Passes false for isToast, so a refusal here returns false without showing the toast.
        return check("clubRoomRequestTalk", 1, 3*seconds, false)
    }

    /**
     * Example with number 1 and interval 3000: a call at t=0 is allowed and stored. A call at
     * t=2000 keeps 0 because 0 > -1000, so the size of 1 reaches the limit and the call is
     * refused. A call at t=3000 drops 0 because 0 is not greater than 0, so it is allowed.
     */
    fun check(key: String, number: Int, interval: Long, isToast: Boolean = true): Boolean {
        val value = getValue(key)
        val currentTimeMillis = System.currentTimeMillis()
        if (value.isNotEmpty()) {
            // keep only the timestamps still inside the interval
            val ac = ArrayList<Long>()
            value.forEach {
                if (it > currentTimeMillis - interval) {
                    ac.add(it)
                }
            }
            // The list is pruned in place because value may be the same list that history holds,
            // so the cleanup stays even when the call is refused.
            value.clear()
            value.addAll(ac)
            if (value.size >= number) {
                return sayNo(isToast)
            }
        }
        value.add(currentTimeMillis)
        // Needed for a key's first call, when getValue returned a new list that the map does not
        // yet hold.
        putValue(key, value)
        return sayYes()
    }

    private fun getValue(key: String): ArrayList<Long> {
        return history[key] ?: arrayListOf()
    }
    private fun putValue(key: String, value: ArrayList<Long>) {
        history[key] = value
    }
    private fun sayNo(isToast: Boolean): Boolean {
        if (isToast) ToastUtil.toast(R.string.presenterCheckerError)
        return false
    }
    private fun sayYes(): Boolean {
        return true
    }
}
