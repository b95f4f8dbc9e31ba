/*
 * Holds four integer type codes, 0 through 3, as compile-time constants.
 */
package com.rentevio.android.utils

class BackgroundType {

    companion object {
        const val TYPE_00 = 0
        const val TYPE_01 = 1
        const val TYPE_10 = 2
        const val TYPE_11 = 3
    }
}
