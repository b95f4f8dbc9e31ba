/*
 * Cache stuffer proxy whose drawing-preparation and release hooks are both empty, so no per-item
 * work happens before drawing or on release.
 */
package com.rentevio.android.ui.module.tv.activity

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

class DanmuStuffer : BaseCacheStuffer.Proxy() {
    override fun prepareDrawing(danmaku: BaseDanmaku?, fromWorkerThread: Boolean) {
    }

    override fun releaseResource(danmaku: BaseDanmaku?) {
    }
}
