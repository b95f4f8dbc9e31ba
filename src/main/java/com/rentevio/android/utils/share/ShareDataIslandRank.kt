/*
 * Share payload pairing an island with its rank list. Both fields start null and are set
 * independently.
 */
package com.rentevio.android.utils.share

import com.rentevio.android.http.response.model.Island
import com.rentevio.android.http.response.model.IslandRankModel

class ShareDataIslandRank : ShareData {
    // 岛屿
    var island: Island? = null

    // 岛屿的排行榜
    var islandRank: IslandRankModel? = null
}
