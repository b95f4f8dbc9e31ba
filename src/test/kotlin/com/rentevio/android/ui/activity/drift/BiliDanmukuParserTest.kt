package com.rentevio.android.ui.activity.drift

import com.rentevio.android.R
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The island TV player's built-in danmaku (res/raw/comments) come out at their times with their texts. */
@RunWith(RobolectricTestRunner::class)
class BiliDanmukuParserTest {

    @Test
    fun builtInDanmakuAreReadWithTimesAndTexts() {
        // As TVPlayActivity.createParser loads R.raw.comments before handing the parser to the view.
        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        loader.load(RuntimeEnvironment.getApplication().resources.openRawResource(R.raw.comments))
        val parser = BiliDanmukuParser()
        parser.load(loader.dataSource)

        val danmakus = parser.getDanmakus().map { it.time to it.text }

        assertEquals(listOf(1000L to "Hello", 2500L to "Nice video"), danmakus)
    }
}
