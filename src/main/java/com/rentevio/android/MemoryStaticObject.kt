/*
 * Plain mutable properties on one singleton: nothing is saved, so each value returns to its
 * default whenever the process starts again.
 */
package com.rentevio.android

/**
 * App-wide values kept in memory only: where a chat was opened from, the TV play position that
 * comments carry, and the feed being published (its cover and progress for the floating view).
 */
object MemoryStaticObject {
    var chatPageFrom = ""
    var videoNowTime = 0
    var isOpenCreateing = false
    var createingAvatar = ""
    var createProgressPosition = 0
}
