/*
 * Describes the viewing passport's relation to an island through membership, role, sharing and
 * shielding flags.
 */
package com.rentevio.android.http.response.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class IslandVisitor(
    @SerializedName("islandId")
    var islandId: String = "",
    @SerializedName("visitPassportId")
    var visitPassportId: String = "",
    @SerializedName("creator")
    var creator: Boolean = false,
    @SerializedName("leader")
    var leader: Boolean = false,
    @SerializedName("admin")
    var admin: Boolean = false,
    @SerializedName("joined")
    var joined: Boolean = false,
    @SerializedName("canShared")
    var canShared: Boolean = false,  //是否可被分享
    @SerializedName("shielded")
    var shielded: Boolean = false  //是否被屏蔽
) : Serializable
