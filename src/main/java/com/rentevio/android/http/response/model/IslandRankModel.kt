/*
 * Carries one island's ranking: background, ids, title, rank date and three lists of
 * passport-and-rank entries. Every property has a default, and as a data class it gets equals,
 * hashCode and copy over these properties; copy shares the same list instances.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class IslandRankModel(
    var background: Background = Background(),
    var id: String = "",
    var interactionRank: ArrayList<IslandRankPassportModel> = arrayListOf(),
    var islandId: String = "",
    var rankDate: Double = 0.0,
    var title: String = "",
    var backgroundFeedId: String = "",
    var ugcRank: ArrayList<IslandRankPassportModel> = arrayListOf(),
    var newPassportList: ArrayList<IslandRankPassportModel> = arrayListOf()
) : Serializable
