package com.rentevio.android.ui.activity.drift

import android.graphics.Color
import android.util.Xml
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream

/**
 * Reads a danmaku file in the Bilibili XML format, as DanmakuLoaderFactory's TAG_BILI loader hands
 * it over (load(loader.dataSource)): each `<d p="time,mode,size,color,...">text</d>` becomes a
 * danmaku shown at `time` seconds, in `size` scaled to the screen like the app's own danmaku, in
 * the decimal RGB `color`. Modes 1 to 3 scroll from right to left, modes 4 and 5 stay at the top;
 * other modes and malformed entries are skipped. A file cut short keeps what was read before the
 * fault.
 */
class BiliDanmukuParser : BaseDanmakuParser() {

    /**
     * A factory taken from a fresh DanmakuContext, used here only to create items of the right
     * type.
     */
    private val factory = DanmakuContext.create().mDanmakuFactory

    override fun parse(): Danmakus {
        val danmakus = Danmakus()
        // A missing data source, or one whose data is not an InputStream, gives an empty
        // collection.
        val stream = mDataSource?.data() as? InputStream ?: return danmakus
        val parser = Xml.newPullParser()
        try {
            parser.setInput(stream, "UTF-8")
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.name == "d") {
                    val attributes = parser.getAttributeValue(null, "p")
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the next call to next moves past that tag.
                    val text = parser.nextText()
                    createDanmaku(attributes, text)?.let { danmakus.addItem(it) }
                }
                event = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return danmakus
    }

    private fun createDanmaku(attributes: String?, text: String?): BaseDanmaku? {
        if (attributes == null || text.isNullOrEmpty()) {
            return null
        }
        val values = attributes.split(",")
        // Fewer than four fields cannot hold time, mode, size and color. Any fields beyond the
        // fourth are ignored.
        if (values.size < 4) {
            return null
        }
        val seconds = values[0].toFloatOrNull() ?: return null
        val type = when (values[1].trim()) {
            "1", "2", "3" -> BaseDanmaku.TYPE_SCROLL_RL
            "4", "5" -> BaseDanmaku.TYPE_FIX_TOP
            else -> return null
        }
        val size = values[2].toFloatOrNull() ?: return null
        val rgb = values[3].trim().toLongOrNull() ?: return null

        val danmaku = factory.createDanmaku(type)
        // Converts seconds to milliseconds, so 12.5 becomes 12500.
        danmaku.time = (seconds * 1000).toLong()
        danmaku.text = text
        // Example: size 25 at density 3 gives 25 × 2.4 = 60.
        danmaku.textSize = size * (displayer.density - 0.6f)
        // Keeps only the low 24 bits and forces full opacity, so 16777215 becomes opaque white.
        danmaku.textColor = (rgb.toInt() and 0xFFFFFF) or 0xFF000000.toInt()
        // Black text gets a white outline, anything else a black one.
        danmaku.textShadowColor = if (rgb.toInt() and 0xFFFFFF == 0) Color.WHITE else Color.BLACK
        return danmaku
    }
}
