/*
 * Checks that BiliDanmukuParser turns an XML danmaku stream of the TAG_BILI format into items with
 * times and texts. The stream goes through the library's loader first, and the parser then reads
 * the loader's data source.
 */
package com.rentevio.android.ui.activity.drift

import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A danmaku stream read the way the island TV player reads its built-in one comes out at its times with its texts. */
@RunWith(RobolectricTestRunner::class)
class BiliDanmukuParserTest {

    @Test
    fun danmakuAreReadWithTimesAndTexts() {
        // As TVPlayActivity.createParser loads R.raw.comments before handing the parser to the view.
        val stream = """<?xml version="1.0" encoding="utf-8"?>
            <i><d p="1.0,1,25,16777215,0,0,0,0">Hello</d><d p="2.5,1,25,2096017,0,0,0,0">Nice video</d></i>"""
        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        loader.load(stream.byteInputStream())
        val parser = BiliDanmukuParser()
        parser.load(loader.dataSource)

        // Each item becomes a pair of its time in milliseconds and its text.
        val danmakus = parser.getDanmakus().map { it.time to it.text }

        // The first field of each p attribute is in seconds, so 1.0 gives 1000 ms and 2.5 gives
        // 2500 ms.
        assertEquals(listOf(1000L to "Hello", 2500L to "Nice video"), danmakus)
    }
}
