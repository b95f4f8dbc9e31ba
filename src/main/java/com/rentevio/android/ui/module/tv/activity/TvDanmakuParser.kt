/*
 * Danmaku parser that always returns a new empty collection, so the danmaku view starts with no
 * parsed items.
 */
package com.rentevio.android.ui.module.tv.activity

import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class TvDanmakuParser : BaseDanmakuParser() {
    override fun parse(): Danmakus {
        return Danmakus()
    }
}
