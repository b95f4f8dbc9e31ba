/*
 * Share payload carrying a feed post, null until the caller sets it.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.Feed

class ShareDataFeed : ShareData {
    // 帖子/动态
    var feed: Feed? = null
}
