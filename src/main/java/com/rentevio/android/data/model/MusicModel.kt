/*
 * Data holder tying a feed id to nullable music URL, avatar and colour-list values.
 */
package com.rentevio.android.data.model

data class MusicModel(var feedId: String = "",
                      var musicUrl: String? = "",
                      var avatar: String? = "",
                      var userBgColor: List<Int>? = null)
