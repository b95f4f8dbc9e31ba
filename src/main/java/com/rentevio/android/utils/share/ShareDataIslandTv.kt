/*
 * Share payload carrying a TV feed model, null until the caller sets it.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.data.model.IslandTvFeedModel

class ShareDataIslandTv : ShareData {
    // 岛屿TV
    var tvFeedModel: IslandTvFeedModel? = null
}
