/*
 * Share payload wrapping an IM message, null until the caller assigns it.
 */
package com.rentevio.android.utils.share

import com.netease.nimlib.sdk.msg.model.IMMessage

class ShareDataIMMessage : ShareData {
    // IM消息
    var message: IMMessage? = null
}
