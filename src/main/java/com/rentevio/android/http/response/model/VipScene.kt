/*
 * Groups the allowed scene strings as constants in the companion of a source-retained annotation,
 * which is dropped from compiled classes.
 */
package com.rentevio.android.http.response.model

/**
 * vip场景
 */
@Retention(AnnotationRetention.SOURCE)
annotation class VipScene {
    companion object {
        const val SUPER_ACQUAINT = "超想认识"
        const val MY_RIGHT = "社区特权"
        const val WHO_WANT_ACQUAINT_ME = "谁想认识我"
        const val MORE_COOL_FRIEND = "更多酷朋友"

        const val VIP_IDENTITY = "合伙人专属"
        const val NONE = "none"
    }
}
