/*
 * Pairs a Passport with its Rank as one entry in the lists of IslandRankModel, and both default to
 * new instances.
 */
package com.rentevio.android.http.response.model

import java.io.Serializable

data class IslandRankPassportModel(
    var passport: Passport = Passport(),
    var rank: Rank = Rank()
) : Serializable
