/*
 * Declares an empty class with no members, and its backquoted name is used as it stands.
 */
package com.rentevio.android.http.response.model

class `IslandRankModel$$ExternalSyntheticBackport0`
