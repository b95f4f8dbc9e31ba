/*
 * Shows a toast with the result's message only when a share-message result reports failure, and
 * ignores a null result.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.CouldDirectMessage
import com.rentevio.android.utils.ToastUtil

/**
 * 分享消息回调处理（默认回调）
 */
object EventReceiveHandler : Function1<CouldDirectMessage?, kotlin.Unit> {
    override fun invoke(message: CouldDirectMessage?) {
        val event = message ?: return
        if (!event.result) {
            ToastUtil.toast(event.message)
        }
    }
}
