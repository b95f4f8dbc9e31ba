/*
 * Wraps one mutable integer count that defaults to zero.
 */
package com.rentevio.android.data.model

data class IVideoCountModel(
        var count: Int = 0
)
