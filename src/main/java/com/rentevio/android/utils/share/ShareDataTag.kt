/*
 * Share payload carrying a tag, null until the caller sets it.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.Tag

class ShareDataTag : ShareData {
    // 标签
    var tag: Tag? = null
}
