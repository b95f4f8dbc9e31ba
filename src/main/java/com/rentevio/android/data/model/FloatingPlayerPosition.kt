/*
 * Holds four mutable edge coordinates and a side flag, which default to zero and true.
 */
package com.rentevio.android.data.model

data class FloatingPlayerPosition(
    var left: Int = 0,
    var top: Int = 0,
    var right: Int = 0,
    var bottom: Int = 0,
    var isleft: Boolean = true
)
